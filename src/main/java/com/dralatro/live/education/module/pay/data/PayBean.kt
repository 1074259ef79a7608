package com.dralatro.live.education.module.pay.data

/**
 *   支付网络返回
 *  *  F_qr_code - qr字符串
 *  *  F_price - 商品价格【单位 分】
 *  *  F_order_id - 订单ID【直播ID】
 *
 *
 */

data class PayBean(
    val F_order_id: String,
    val F_price: Float,
    val F_qr_code: String
)
