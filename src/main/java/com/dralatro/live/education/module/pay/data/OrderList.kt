/*
 * Wraps the array of entries that makes up an order list.
 */
package com.dralatro.live.education.module.pay.data

data class OrderList(val F_order_list: Array<OrderItem>)
