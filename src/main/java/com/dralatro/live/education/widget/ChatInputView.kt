/*
 * Chat input bar made of an edit field, a send button, an emoticon toggle button and an emoticon
 * panel that fades in and out. Typed or pasted text that would exceed MAX_INPUT_CHAR_LIMIT is cut
 * back, and chatInputListener is told. The send button and the keyboard's send action both go
 * through performSend, which passes the text to the listener, clears the field if the listener
 * returns true, and hides the panel. Panel visibility is driven by two lazily built alpha
 * animators that share one listener: the panel becomes visible when the enter fade starts and
 * invisible when the exit fade ends. Every view lookup depends on the layout already being
 * inflated in init.
 */
package com.dralatro.live.education.widget

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.debug

import timber.log.Timber

import com.dralatro.live.education.R

/**
 * Only a (Context, AttributeSet) constructor is declared, so the view can be created from XML but
 * not from code with a Context alone.
 */
class ChatInputView(context: Context, attributeSet: AttributeSet): ConstraintLayout(context, attributeSet), AnkoLogger {

    companion object {
        /**
         * The limit counts characters in the field. An emoticon is inserted as the digits of its
         * index, so emoticon 12 uses 2 of the 30 characters.
         */
        val MAX_INPUT_CHAR_LIMIT = 30
        val EMOTICON_PANEL_ANIMATION_DURATION = 200L
    }

    /**
     * The single listener tells the animators apart by identity. Because the panel becomes
     * INVISIBLE only when the exit fade ends, the visibility checks elsewhere still treat it as
     * shown for the whole 200 ms fade-out.
     */
    private val mAnimatorListener =
        object: Animator.AnimatorListener {
            override fun onAnimationEnd(animator: Animator?) {
                debug("onAnimationEnd: $animator")
                if (animator == emoticonPanelExitAnimator) {
                    findViewById<EmoticonPanel>(R.id.ep_emoticon_panel)?.visibility = View.INVISIBLE
                }
            }

            override fun onAnimationRepeat(animator: Animator?) {
            }

            override fun onAnimationCancel(animator: Animator?) {
            }

            override fun onAnimationStart(animator: Animator?) {
                debug("onAnimationStart: $animator")
                if (animator == emoticonPanelEnterAnimator) {
                    findViewById<EmoticonPanel>(R.id.ep_emoticon_panel)?.visibility = View.VISIBLE
                }
            }
        }

    /**
     * lazy delays creation until first use, which comes after init has inflated the layout, so
     * findViewById finds the panel.
     */
    private val emoticonPanelEnterAnimator: Animator by lazy {
        ObjectAnimator.ofFloat(findViewById<EmoticonPanel>(R.id.ep_emoticon_panel), "alpha", 0F, 1F).apply {
            addListener(mAnimatorListener)
            interpolator = AccelerateDecelerateInterpolator()
            duration = EMOTICON_PANEL_ANIMATION_DURATION
        }
    }

    private val emoticonPanelExitAnimator: Animator by lazy {
        ObjectAnimator.ofFloat(findViewById<EmoticonPanel>(R.id.ep_emoticon_panel), "alpha", 1F, 0F).apply {
            addListener(mAnimatorListener)
            interpolator = AccelerateDecelerateInterpolator()
            duration = EMOTICON_PANEL_ANIMATION_DURATION
        }
    }

    init {
        View.inflate(context, R.layout.layout_chat_input, this)
        // Only IME_ACTION_SEND is consumed by returning true; any other editor action returns
        // false and falls through to default handling.
        findViewById<EditText>(R.id.et_chat_input).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(p0: TextView?, p1: Int, p2: KeyEvent?): Boolean {
                if (p1 == EditorInfo.IME_ACTION_SEND) {
                    performSend()
                    return true
                }
                return false
            }
        })

        findViewById<EditText>(R.id.et_chat_input).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                with(findViewById<EditText>(R.id.et_chat_input)) {
                    if (this.text.length > MAX_INPUT_CHAR_LIMIT) {
                        // This removes the p3 characters inserted at p1 and keeps the text before
                        // and after them. For example, 28 chars plus a 5-char paste at 28 keeps
                        // the first 28. The setText call re-enters this watcher, but the length is
                        // then within the limit.
                        this.setText(SpannableStringBuilder(this.text).delete(p1, p1 + p3))
                        // The cursor goes to p1, the end of the text kept before the removed
                        // insertion, and the listener is told only after truncation.
                        this.setSelection(p1)
                        chatInputListener?.onInputMaxReach()
                    }
                }
            }

            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })

        findViewById<EmoticonPanel>(R.id.ep_emoticon_panel).apply {
            // The panel starts INVISIBLE so the toggle's first press runs the enter fade, which
            // makes it visible as it starts.
            visibility = View.INVISIBLE
            listener = (object : EmoticonPanel.OnEmoticonPanelListener {
                override fun onEmoticonSelected(index: Int, emoticon: Bitmap) {
                    val editText = this@ChatInputView.findViewById<EditText>(R.id.et_chat_input)
                    // Emoticons are always appended to the end of the text, not at the cursor. For
                    // example, with "hi" in the field and index 12, "12" is appended and the image
                    // span covers positions 2 to 4. Because the span is exclusive at both ends,
                    // text typed next to it does not extend the image.
                    val selectionStart = editText.text.length
                    val selectionEnd = selectionStart + index.toString().length
                    editText.text.append("$index").setSpan(ImageSpan(context,  emoticon, ImageSpan.ALIGN_BOTTOM), selectionStart, selectionEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            })
        }

        findViewById<View>(R.id.btn_emotion).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (findViewById<EmoticonPanel>(R.id.ep_emoticon_panel).visibility == View.VISIBLE) {
                    emoticonPanelExitAnimator.start()
                } else {
                    emoticonPanelEnterAnimator.start()
                }
            }
        })

        findViewById<Button>(R.id.btn_send).setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                performSend()
            }

        })
    }

    /**
     * The listener is null until set; while it is null, sending neither clears the field nor
     * reports anything, and hitting the limit is not reported either.
     */
    var chatInputListener: OnChatInputListener? = null

    interface OnChatInputListener {
        fun onSend(content: Editable): Boolean
        fun onInputMaxReach()
    }

    fun hideEmoticonPanel() {
        Timber.d("hide emoticon panel: ${findViewById<EmoticonPanel>(R.id.ep_emoticon_panel)?.visibility}")
        // If the panel cannot be found, the receiver here is null, which is not VISIBLE, so
        // nothing starts.
        findViewById<EmoticonPanel>(R.id.ep_emoticon_panel)?.visibility.run {
            if (this == View.VISIBLE) {
                emoticonPanelExitAnimator.start()
            }
        }
    }

    fun showEmoticonPanel() {
        // The fade is started only when the panel is not already visible, so repeated calls while
        // it is shown do nothing.
        if (findViewById<EmoticonPanel>(R.id.ep_emoticon_panel)?.visibility != View.VISIBLE) {
            emoticonPanelEnterAnimator.start()
        }
    }

    private fun performSend() {
        chatInputListener?.onSend(findViewById<EditText>(R.id.et_chat_input).text)?.apply {
            //如果onSend返回true 则清空输入框
            if (this) {
                findViewById<EditText>(R.id.et_chat_input).apply { setText(null) }
            }
        }
        // The panel is hidden after every send attempt, whether or not the listener accepted the
        // text.
        hideEmoticonPanel()
    }
}
