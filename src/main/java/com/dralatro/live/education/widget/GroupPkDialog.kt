/*
 * Shows a list of groups in a two-column grid with a countdown that closes the dialog by itself.
 * The Builder collects the options, and the private constructor applies them while building the
 * content. A Handler message loop starts during construction and ticks once a second until the
 * count reaches zero. Pending ticks are dropped when the window detaches, and show can hide the
 * system UI.
 */
package com.dralatro.live.education.widget

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.widget.ImageButton
import android.widget.TextView
import androidx.annotation.StyleRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dralatro.live.education.R
import com.dralatro.live.education.data.Group
import com.dralatro.live.education.extension.hideSystemUI

class GroupPkDialog private constructor(private val mBuilder: Builder, @StyleRes val style: Int)  : Dialog(mBuilder.context, style) {
    companion object {
        /**
         * Delay between countdown ticks, in milliseconds.
         */
        const val FALG_TIMER = 1000L
        /**
         * The message what code that marks a countdown tick.
         */
        const val FALG_TIMER_FLAG  = 0x00000100
    }

    /**
     * Seconds still to display, counted down by each tick.
     */
    private var count = 5
    private val handle: Handler
    private var hideSystemUI: Boolean = false

    /**
     * This block must stay above the next one, because Kotlin runs init blocks in order and the
     * next block posts to handle.
     */
    init {
        val callback = Handler.Callback {
            when(it.what) {
                FALG_TIMER_FLAG -> dealwith()
            }
            true
        }
        // A Handler built without a Looper binds to the constructing thread's looper, so the
        // dialog must be created on a thread that has one.
        handle = Handler(callback)
    }

    init {
        window?.setWindowAnimations(R.style.Dialog_EducationAlert)
        setContentView(R.layout.dialog_live_group_pk)
        with(findViewById(R.id.dialog_group_recyer) as RecyclerView) {
            adapter = GroupkAdapter(context).apply {
                // Null groups become an empty list and a null groupid becomes an empty string
                // before the adapter receives them.
                datas = mBuilder.groups ?: emptyList()
                groupid = mBuilder.groupid ?: ""
            }
            layoutManager = GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false)
        }
        count = 5
        findViewById<ImageButton>(R.id.dialog_group_pk_exit)
            .setOnClickListener {
                dismiss()
            }
        // The first tick runs at once, so the countdown starts at construction and not at show. It
        // shows 5 right away, drops to 0 about five seconds later, and then the dialog dismisses.
        handle.sendEmptyMessage(FALG_TIMER_FLAG)
        setCancelable(mBuilder.cancelable)
        setCanceledOnTouchOutside(mBuilder.cancelableTouchOutside)
        setOnCancelListener(mBuilder.onCancel)
        hideSystemUI = mBuilder.hideSystemUI
    }

    private fun dealwith() {
        val text = findViewById<TextView>(R.id.dialog_countdown)
        text.text = count.toString()
        // The tick that shows 0 closes the dialog and schedules nothing more.
        if (count <= 0){
            dismiss()
            return
        }
        count--
        handle.sendEmptyMessageDelayed(FALG_TIMER_FLAG, FALG_TIMER)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // This clears any queued tick so none runs after the window is gone.
        handle.removeCallbacksAndMessages(null)
    }

    override fun show() {
        super.show()
        // System UI is hidden after super.show, once the window has been shown.
        if (hideSystemUI) window?.hideSystemUI()
    }

    class Builder (val context: Context) {
        /** message的文本内容  */
        var message: CharSequence? = null

        /** positive的文本内容  */
        var positiveText: CharSequence? = null

        /** negative的文本内容  */
        var negativeText: CharSequence? = null

        /** neutral的文本内容  */
        var neutralText: CharSequence? = null

        /** 触发cancel事件时的回调  */
        var onCancel: DialogInterface.OnCancelListener? = null

        /** 设置Dialog是否可以被取消（true为可取消，false为不可取消）  */
        var cancelable = false

        /** 设置Dialog是否可以通过点击对话框之外的区域关闭对话框  */
        var cancelableTouchOutside = false

        /** 控制是否调用show()时隐藏SystemUI  */
        var hideSystemUI = false

        var groups : List<Group>? = null

        var groupid : String? = null

        /** 触发某一onclick事件时的回调  */
        var onNegative: ((GroupPkDialog) -> Unit)? = null
        var onNeutral: ((GroupPkDialog) -> Unit)? = null
        var onPositive: (((GroupPkDialog) -> Unit)?)? = null

        /**
         * Uses R.style.Dialog unless a different style resource is given.
         */
        fun build(@StyleRes styleRes: Int = R.style.Dialog): GroupPkDialog {
            return GroupPkDialog(this, styleRes)
        }
        fun show(): GroupPkDialog {
            val dialog = build()
            dialog.show()
            return dialog
        }
    }
}
