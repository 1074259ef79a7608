/*
 * Immutable record of one class's correct rate, with its ids and an order number.
 */
package com.dralatro.live.education.data

data class ExamClassRank(
    val class_id: String,
    val class_name: String,
    val correct_rate: String,
    val lesson_id: String,
    val order: Int,
    val student_id: String
){
    /**
     * Builds a record from only name and rate, with empty ids and order 0.
     */
    constructor(class_name: String, correct_rate: String) : this(
        "", class_name, correct_rate,"",
        0, "",
    )
}
