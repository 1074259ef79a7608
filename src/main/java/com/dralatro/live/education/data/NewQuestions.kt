/*
 * Groups a question set's type, preset and realtime questions with the submitted answers, their
 * status, timing, responder and order.
 */
package com.dralatro.live.education.data

import cn.dorvemex.exerciseanalysis.bean.AnswerBean
import cn.dorvemex.exerciseanalysis.entity.EBagQuestion

data class NewQuestions(var type: Int,
                        var question_preset: List<EBagQuestion>,
                        var questions_realtime: Array<String>,
                        var answer: ArrayList<AnswerBean>,
                        var answer_status: Int,
                        var elapsed_time: String,
                        var responder_id: String,
                        var order: Int,
                        var F_responseNo: Int,
                        var F_responseMsg: String)
