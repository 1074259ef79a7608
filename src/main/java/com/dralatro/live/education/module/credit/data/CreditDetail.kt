/*
 * Immutable record of one credit history entry, with generated equality and copy.
 */
package com.dralatro.live.education.module.credit.data

data class CreditDetail(
    val history_id: String,
    val timestamp: Long,
    val history: String,
    val add_credit: Int,
    val credit_type: Int
)
