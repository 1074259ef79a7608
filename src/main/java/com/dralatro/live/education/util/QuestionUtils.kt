package com.dralatro.live.education.util

import cn.dorvemex.exerciseanalysis.entity.EBagQuestion

object QuestionUtils {

    /**
     * Turns a question list into one entry per page: a question with related (child) questions
     * becomes one copy per child, with myRelationData set to that child; the others stay as they
     * are. Null gives an empty list.
     */
    @JvmStatic
    fun dealWithQuestion(questions: List<EBagQuestion>?): List<EBagQuestion> {
        val pages = ArrayList<EBagQuestion>()
        questions?.forEach { question ->
            val children = question.relationData?.values?.filterNotNull()
            if (children.isNullOrEmpty()) {
                pages.add(question)
            } else {
                children.forEach { child ->
                    val page = gson.fromJson(gson.toJson(question), EBagQuestion::class.java)
                    page.myRelationData = child
                    pages.add(page)
                }
            }
        }
        return pages
    }
}
