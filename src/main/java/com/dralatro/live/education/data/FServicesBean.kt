package com.dralatro.live.education.data

//直播课程服务
data class FServicesBean(
    var F_before:List<String>           //直播开始前
    ,var F_middle: List<String>          //直播课程中
    ,var F_after:List<String>            //直播课程后
)
