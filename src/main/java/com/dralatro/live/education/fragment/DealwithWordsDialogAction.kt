/*
 * Invoked with a dialog that it ignores, it calls Helper.toAppInfoView with the context of the
 * Builder it was constructed with.
 */
package com.dralatro.live.education.fragment

import com.dralatro.live.education.util.Helper
import com.dralatro.live.education.widget.OpenRadioPremissionDialog

class DealwithWordsDialogAction(val builder: OpenRadioPremissionDialog.Builder):(OpenRadioPremissionDialog) -> Unit {
    override fun invoke(it: OpenRadioPremissionDialog) {
        Helper.toAppInfoView(builder.context)
    }
}
