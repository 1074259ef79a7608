package com.dralatro.live.education.module.pay.data

/**
 *   订单网络查询
 *  *  F_confirm_order - 是否需要订单确认【0 无需删除订单，1表示需删除】
 *  *  F_price - 商品价格【单位 分】
 *
 *
 *
 */

data class OrderCheck(
    val F_confirm_order: Int,
    val F_price: Float
)
