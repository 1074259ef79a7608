/*
 * Shows a notice in the bottom-end corner as either a small icon button or an expanded text card,
 * switching between the two. show makes the container visible, attaches both lazily built children
 * once and replaces the card text on every call. The showingCard property decides which child is
 * visible. Tapping the icon expands the card, and the card's known button collapses it back to the
 * icon and then calls dismiss().
 */
package com.dralatro.live.education.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import com.dralatro.live.education.R
import com.dralatro.live.education.extension.dp2Px
import kotlin.properties.Delegates
import timber.log.Timber

/**
 * Description ：右下角通知按钮与通知卡片
 */
class SuspendNoticeLayout(
        context: Context, attributeSet: AttributeSet?, defAttr: Int
) : ConstraintLayout(context, attributeSet, defAttr) {

    /**
     * The card is anchored bottom-end like the icon, so both share one corner. It starts INVISIBLE
     * so that adding it in show does not display it until showingCard is first set to true.
     */
    private val card: SuspendNoticeCard by lazy {
        SuspendNoticeCard(context).apply {
            layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                endToEnd = 0
                bottomToBottom = 0
            }

            knownBtn.setOnClickListener {
                showingCard = false
                dismiss()
            }
            visibility = View.INVISIBLE
        }
    }

    private val iconBtn: ImageButton by lazy {
        ImageButton(context, null, 0, R.style.CompatImageButton).apply {
            setImageResource(R.drawable.btn_suspend_notice)
            // The icon has a fixed size of 105 x 100 dp, converted to pixels by dp2Px.
            layoutParams = ConstraintLayout.LayoutParams(105.dp2Px(context), 100.dp2Px(context)).apply {
                endToEnd = 0
                bottomToBottom = 0
            }
            setOnClickListener { showingCard = true }
        }
    }

    /**
     * The observer runs only on assignment, not for the initial false, so the first state shown
     * relies on the card starting INVISIBLE and the icon starting visible.
     */
    private var showingCard: Boolean by Delegates.observable(false) {
        _, _, newValue ->
        if (newValue) {
            card.visibility = View.VISIBLE
            iconBtn.visibility = View.GONE
        } else {
            card.visibility = View.GONE
            iconBtn.visibility = View.VISIBLE
        }
    }

    constructor(context: Context, attributeSet: AttributeSet? = null) : this(context, attributeSet, 0)

    constructor(context: Context): this(context, null, 0)

    fun show(content: String?) {
        visibility = View.VISIBLE
        Timber.d("show")
        // The parent checks stop repeated show calls from adding the same view twice, which
        // addView rejects with an IllegalStateException. The icon is added first, so the card
        // draws above it.
        if (iconBtn.parent == null) {
            addView(iconBtn)
        }
        if (card.parent == null) {
            addView(card)
        }
        card.content.text = content
    }

    /**
     * This hides only the container and leaves showingCard unchanged, so the next show brings back
     * whichever child was last visible.
     */
    fun dismiss() {
        this.visibility = View.GONE
    }
}
