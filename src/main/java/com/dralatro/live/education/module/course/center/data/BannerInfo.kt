/*
 * Banner response holding a message, response number and ad list.
 */
package com.dralatro.live.education.module.course.center.data

import java.util.ArrayList

data class BannerInfo(
    val F_responseMsg: String,
    val F_responseNo: Int,
    val F_ad_list: ArrayList<FAdListBean>
)
