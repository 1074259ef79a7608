/*
 * Holds one entry of an order list: course, order and timing fields, price and payment status.
 */
package com.dralatro.live.education.module.pay.data

data class OrderItem(
    val F_course_id: String,
    val F_title: String,
    val F_order_id: String,
    val F_order_time: String,
    val F_start_time: String,
    val F_end_time: String,
    val F_interval: String,
    val F_price: Float,
    val F_status: Int,
    val F_payment_method: String,
    val F_remaining_time: String
)
