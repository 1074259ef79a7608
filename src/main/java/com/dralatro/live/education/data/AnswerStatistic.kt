package com.dralatro.live.education.data

data class AnswerStatistic(
        var F_avg_score:Int,//班级平均分
        var F_comment:String,//评语
        var F_finish_num:Int,//班级完成人数
        var F_rank: Int,//学生名次
        var F_score: Int,//学生得分（测试只有）
        var F_title:String,//试卷名称
        var F_finish_time:String,//完成时间
        var F_status:Int,//完成状态
        var F_correct_rate:Int//正确率
){
    /**
     * Returns Any's form (class name and hash code), not the field list a data class would
     * otherwise print.
     */
    override fun toString(): String {
        return super.toString()
    }
}
