/*
 * Holds a custom message body whose JSON keys "Desc" and "Data" Gson maps onto two string fields.
 */
package com.dralatro.live.education.im.replay

import com.google.gson.annotations.SerializedName

/**
 * The type Custom content.
 * */
data class CustomContent(

        @SerializedName("Desc")
        var desc : String,

        @SerializedName("Data")
        var data : String) : MsgContent(){
    override fun toString(): String {
        return "desc: $desc\ndata: $data"
    }
}
