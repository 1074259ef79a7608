package com.dralatro.live.education.module.pay.api

import com.dralatro.live.education.data.BaseResponse
import com.dralatro.live.education.module.pay.data.OrderCheck
import com.dralatro.live.education.module.pay.data.OrderDetail
import com.dralatro.live.education.module.pay.data.OrderList
import com.dralatro.live.education.module.pay.data.OrderStatus
import com.dralatro.live.education.module.pay.data.PayBean
import com.dralatro.live.education.module.pay.data.PayCancel

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 支付宝支付接口
 */
interface AlipayServer {

    /**
     * 获取支付二维码
     * @param ucid 账号id
     * @param courseid 课程id
     * @param method 支付方式
     */
    @FormUrlEncoded
    @POST("v1/live/liveAPI/order/pay")
    fun getQRCode(@Field("ucid") ucid: Int, @Field("courseid") courseid: String, @Field("method") method: String): Observable<BaseResponse<PayBean>>

    /**
     * 获取指定订单支付状态
     * @param order_id
     */
    @GET("v1/live/liveAPI/order/status")
    fun getPayStatus(@Query("order_id") order_id: String): Observable<BaseResponse<OrderStatus>>

    /**
     * 取消订单支付
     * @param order_id 订单id
     */
    @FormUrlEncoded
    @POST("v1/live/liveAPI/order/cancel")
    fun cancelPay(@Field("order_id") order_id: String) : Observable<BaseResponse<PayCancel>>

    /**
     * 订单查询
     * @param ucid 账号id
     * @param courseId 课程id
     */
    @POST("v1/live/liveAPI/order")
    fun checkOrder(@Query("ucid") ucid: Int, @Query("courseid") courseId: String) : Observable<BaseResponse<OrderCheck>>

    /**
     * 获取我的订单列表
     * @param ucid
     */
    @GET("v1/live/liveAPI/orders")
    fun getOrders(@Query("ucid") ucid: Int) : Observable<BaseResponse<OrderList>>

    /**
     * 获取我的订单详情
     * @param ucid
     * @param courseId
     * @param order_id
     */
    @GET("v1/live/liveAPI/order")
    fun getOrder(
        @Query("ucid") ucid: Int,
        @Query("courseid") courseId: String,
        @Query("order_id") order_id: String?) : Observable<BaseResponse<OrderDetail>>
}
