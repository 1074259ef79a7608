/*
 * Integer codes that CreditDialog.showView compares to choose detail or strategy.
 */
package com.dralatro.live.education.module.credit.wedget

object CreditViewState {
    val STATE_DETAIL = 1
    val STATE_STRATEGY = 2
}
