package com.dralatro.live.education.module.pay.data

/**
 *   订单网络查询
 *  *  F_status - 支付状态
 *  *  0 等待支付 1 支付成功，2支付失败，3 订单删除
 *
 *
 */

data class OrderStatus (
    val F_status: Int
)
