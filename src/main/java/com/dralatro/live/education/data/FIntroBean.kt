package com.dralatro.live.education.data

//直播课简介
data class FIntroBean(
    var F_intro:String                  //简介
    ,var F_target:String                //培养目标
    ,var F_features:String              //课程特色
    ,var F_suitable:String            //适合人群

)
