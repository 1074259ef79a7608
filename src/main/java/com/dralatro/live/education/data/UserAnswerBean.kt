/*
 * Holds one answer to a resource; the first four fields are mutable, while range and oral
 * evaluation default to null.
 */
package com.dralatro.live.education.data

data class UserAnswerBean(var F_resource_id: String,
                          var F_answer: String,
                          var F_order: String,
                          var F_correct_status: Int,
                          val F_range: Int? = null,
                          val F_oral_evaluation: Oralevaluation? = null)
