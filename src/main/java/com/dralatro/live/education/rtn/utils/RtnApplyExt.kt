/*
 * Gson-mapped apply record pairing an ID with a state string, with OPENED and CLOSED constants.
 */
package com.dralatro.live.education.rtn.utils

import com.google.gson.annotations.SerializedName

class RtnApplyExt(
  @SerializedName("apply_id") val applyId: String,
  @SerializedName("apply_state") val applyState: String
) {
  companion object {
    const val OPENED = "OPENED"
    const val CLOSED = "CLOSED"
  }
}
