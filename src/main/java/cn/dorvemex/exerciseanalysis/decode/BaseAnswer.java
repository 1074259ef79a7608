/*
 * Deprecated answer base that keeps a time-consumed value, serialized under the key timeConsuming,
 * and turns itself into JSON through GsonUtil.
 */
package cn.dorvemex.exerciseanalysis.decode;

import cn.dorvemex.exerciseanalysis.common.GsonUtil;

import com.google.gson.annotations.SerializedName;

@Deprecated

class BaseAnswer {

    @SerializedName("timeConsuming")
    protected int mTiming;

    protected void setTiming(int mTiming) {
        this.mTiming = mTiming;
    }


    protected String toJson() {
        return GsonUtil.toJson(this);
    }

}
