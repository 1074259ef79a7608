package com.dralatro.live.education.data

//直播课教师信息
data class FTeacherBean(
    var F_id:String                     //id
    ,var F_name:String                  //教师姓名
    ,var F_avatar:String                //头像
    ,var F_avatar_rect:String             //高清头像
    ,var F_teaching_time:Int             //教龄
    ,var F_intro:String               //简介
    ,var F_subject:Int                   //学科
    ,var F_grade:Int                     //适用年级
    ,var F_prizes:String                //指导奖项
    ,var F_feature:String                //教学特色
    ,var F_achievement:String             //教育成就
)
