package com.dralatro.live.education.data

import cn.dorvemex.exerciseanalysis.bean.AnswerBean
import cn.dorvemex.exerciseanalysis.entity.EBagQuestion

/**
 * @FileName:PracticesBean
 */
data class PracticesBean(
    val F_answer_list: List<AnswerBean>?,
    val F_practice_list: List<EBagQuestion>?
)
