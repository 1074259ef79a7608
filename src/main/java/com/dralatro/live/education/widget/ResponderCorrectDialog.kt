/*
 * Shows a result dialog after a user answers. Its background marks a correct or wrong answer, and
 * its text shows the user's finishing order. Builder holds the settings: build creates the dialog
 * with a style that defaults to R.style.Dialog, and show builds it and displays it at once. The
 * shown constructor reads only isCorrect and userOrder from the Builder. The confirm button closes
 * the dialog.
 */
package com.dralatro.live.education.widget

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import androidx.annotation.StyleRes
import com.dralatro.live.education.R
import com.dralatro.live.education.extension.hideSystemUI
import kotlinx.android.synthetic.main.dialog_live_divider_group_answer.*
import org.jetbrains.anko.backgroundResource

class ResponderCorrectDialog private constructor(private val mBuilder: Builder, @StyleRes val style: Int)
    : Dialog(mBuilder.context, style) {

    init {
        setContentView(R.layout.dialog_live_divider_group_answer)
        if (mBuilder.isCorrect) {
            dialog_divide_group_correct.backgroundResource = R.drawable.bg_live_correct_answer
        } else {
            dialog_divide_group_correct.backgroundResource = R.drawable.bg_live_error_answer
        }
        // For example, userOrder 3 gives "你是第3个完成答题的". Because userOrder defaults to 0, it should
        // be set before building.
        order_count.text = "你是第${mBuilder.userOrder}个完成答题的"
        confirm_button_correct.setOnClickListener {
            dismiss()
        }
    }

    /**
     * Changes the background after the dialog is built, using the same two drawables that init
     * chooses between.
     */
    fun setIsCorrect(isCorrect: Boolean) {
        if (isCorrect) {
            dialog_divide_group_correct.backgroundResource = R.drawable.bg_live_correct_answer
        } else {
            dialog_divide_group_correct.backgroundResource = R.drawable.bg_live_error_answer
        }
    }

    /**
     * Create a builder which contains all the params to build the dialog.
     */
    class Builder(val context: Context) {
        var hideSystemUI: Boolean = false
        var message: CharSequence? = null
        var positiveText: CharSequence? = null
        var negativeText: CharSequence? = null
        var neutralText: CharSequence? = null
        var isCorrect: Boolean = true

        /**
         * Rank of this user among those who finished answering, shown in the message text.
         */
        var userOrder: Int = 0
        var onPositive: ((GroupPkDialog) -> Unit)? = null
        var onNegative: ((GroupPkDialog) -> Unit)? = null
        var onNeutral: ((GroupPkDialog) -> Unit)? = null
        var cancelable: Boolean = false
        var cancelableTouchOutside: Boolean = false
        var onCancel: DialogInterface.OnCancelListener? = null

        fun build(@StyleRes style: Int = R.style.Dialog): ResponderCorrectDialog {
            return ResponderCorrectDialog(this, style)
        }

        fun show(): ResponderCorrectDialog {
            val dialog = build()
            dialog.show()
            return dialog
        }

    }

    override fun show() {
        super.show()
        // Runs after super.show() so that the window's system UI is hidden while the dialog is on
        // screen.
        window?.hideSystemUI()
    }
}
