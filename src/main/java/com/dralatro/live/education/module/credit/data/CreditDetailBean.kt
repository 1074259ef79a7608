/*
 * Response wrapper pairing a message and numeric code with a list of CreditDetail records.
 */
package com.dralatro.live.education.module.credit.data

import java.util.ArrayList

data class CreditDetailBean(
    val F_responseMsg: String,
    val F_responseNo: Int,
    val items: ArrayList<CreditDetail>
)
