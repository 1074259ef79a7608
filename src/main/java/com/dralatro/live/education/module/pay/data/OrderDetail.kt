/*
 * Holds one order's details as a Parcelable: writeToParcel writes title, price, expiry date and
 * live start, and CREATOR reads them back in that order through the parcel constructor, which
 * delegates to the four-argument constructor.
 */
package com.dralatro.live.education.module.pay.data

import android.os.Parcel
import android.os.Parcelable

/**
 *   订单网络查询
 *  *  F_status - 支付状态-1,0 等待支付 1 支付成功，2支付失败
 *  *  F_price - 商品价格【单位 分】
 *  *  F_expiry_date 到期时间
 *  *  F_title - 服务名称
 *  *  F_livestart - 直播开始时间
 *
 *
 */

data class OrderDetail(
    val F_title: String,
    val F_price: Float,
    val F_status: Int,
    val F_expiry_date: String,
    val F_livestart: String,
    val F_payment_method: String,
    val F_remaining_time: String,
    val F_payment_time: String
): Parcelable {
    /**
     * Fills the other fields with defaults (status 0, empty payment method, remaining time and
     * payment time), so an unparcelled order carries those values.
     */
    constructor(
        F_title: String,
        F_price: Float,
        F_expiry_date: String,
        F_livestart: String
    ) : this(F_title, F_price, 0, F_expiry_date, F_livestart, "", "", "")

    // Only title, price, expiry date and live start travel through the parcel
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readFloat(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * Writes must follow the read order in the parcel constructor, or strings would swap.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(F_title)
        parcel.writeFloat(F_price)
        parcel.writeString(F_expiry_date)
        parcel.writeString(F_livestart)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OrderDetail> {
        override fun createFromParcel(parcel: Parcel): OrderDetail {
            return OrderDetail(parcel)
        }

        override fun newArray(size: Int): Array<OrderDetail?> {
            return arrayOfNulls(size)
        }
    }

}
