package com.dralatro.live.education.data

import java.util.ArrayList

/**
 * Holds cn.dorvemex.exerciseanalysis.bean.AnswerBean, not this package's same-named AnswerBean.
 */
data class AnswerListBean(
        var F_answer_list:ArrayList<cn.dorvemex.exerciseanalysis.bean.AnswerBean>
)
