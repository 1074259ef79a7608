package com.dralatro.live.education.data

//直播课课程列表
data class FLessonListBean(
    var F_id:String                     //id
    ,var F_name:String                  //课程标题
    ,var F_livestart:String             //直播开始时间
    ,var F_liveend:String               //直播结束时间
    ,var F_order_num:Int                //课节解锁权重
    ,var F_is_end:Int                    //是否结束 1已结束 0直播中/未开始
)
