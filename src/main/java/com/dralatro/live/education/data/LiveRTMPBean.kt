/*
 * Holds RTMP and HLS stream addresses at three bitrate tiers, along with a stream count and a push
 * flag. It implements Parcelable so it can be passed between Android components. writeToParcel and
 * the Parcel constructor must handle the same fields in the same order.
 */
package com.dralatro.live.education.data

import android.os.Parcel
import android.os.Parcelable

/**
 * @param RtmpLiveUrls RTMP流地址
 * @param SmoothRtmpLiveUrls RTMP流地址(省流)
 * @param SdRtmpLiveUrls RTMP流地址(极省流)
 * @param HlsLiveUrls HLS流地址
 * @param SmoothHlsLiveUrls HLS流地址(省流)
 * @param SdHlsLiveUrls HLS流地址(极省流)
 * @param Count 推流数量
 * @param IsPush 是否推流，0表示未在推流状态，1表示在推流状态
 */
data class LiveRTMPBean(
    val RtmpLiveUrls: String,
    val SmoothRtmpLiveUrls: String,
    val SdRtmpLiveUrls: String,
    val HlsLiveUrls: String,
    val SmoothHlsLiveUrls: String,
    val SdHlsLiveUrls: String,
    val Count: Int,
    val IsPush: Int
) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side puts
     * values into the wrong fields. The !! throws only on a parcel this class did not write, since
     * every field is non-null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(RtmpLiveUrls)
        parcel.writeString(SmoothRtmpLiveUrls)
        parcel.writeString(SdRtmpLiveUrls)
        parcel.writeString(HlsLiveUrls)
        parcel.writeString(SmoothHlsLiveUrls)
        parcel.writeString(SdHlsLiveUrls)
        parcel.writeInt(Count)
        parcel.writeInt(IsPush)
    }

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this object by the name CREATOR to rebuild instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<LiveRTMPBean> {
        override fun createFromParcel(parcel: Parcel): LiveRTMPBean {
            return LiveRTMPBean(parcel)
        }

        override fun newArray(size: Int): Array<LiveRTMPBean?> {
            return arrayOfNulls(size)
        }
    }
}
