/*
 * Callback for an OpenRadioPremissionDialog that calls Helper.toAppInfoView with the builder's
 * context, ignoring the dialog argument.
 */
package com.dralatro.live.education.module.homework

import com.dralatro.live.education.util.Helper
import com.dralatro.live.education.widget.OpenRadioPremissionDialog

internal class StartClickAppInfoAction(
    private val builder: OpenRadioPremissionDialog.Builder
) : (OpenRadioPremissionDialog) -> Unit  {

    override fun invoke(it: OpenRadioPremissionDialog) {
        Helper.toAppInfoView(builder.context)
    }
}
