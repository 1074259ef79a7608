/*
 * Holds a homework answer's resource id, status and text, plus an optional oral evaluation.
 */
package com.dralatro.live.education.data

data class NewHomeWorkAnswerBean(val F_resource_id: Int,
                                 val F_status: Int,
                                 val F_answer: String,
                                 val F_oral_evaluation: Oralevaluation? = null)
