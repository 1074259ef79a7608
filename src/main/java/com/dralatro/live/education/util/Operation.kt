package com.dralatro.live.education.util

/** Compares an actual value with an expected one by an operator such as ">=". */
object Operation {

    fun operate(actual: Float, expect: Float, operator: String): Boolean {
        return when (operator.trim()) {
            ">" -> actual > expect
            ">=" -> actual >= expect
            "<" -> actual < expect
            "<=" -> actual <= expect
            "=", "==" -> actual == expect
            "!=", "<>" -> actual != expect
            else -> false
        }
    }
}
