/*
 * Shows a pop-up menu as a vertical list of icon-and-text rows. Callers fill the rows with
 * setMoreMenuItems and register a listener with setOnItemSelectedListener, then show the popup
 * through the usual PopupWindow calls. Each setMoreMenuItems call builds a fresh adapter over the
 * given arrays. The adapter binds each row with a click action that reports the row's position to
 * the listener and then dismisses the popup. The listener is read at click time, so it can be set
 * before or after the items.
 */
package com.dralatro.live.education.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.PopupWindow
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dralatro.live.education.R
import com.dralatro.live.education.extension.dp2Px
import com.dralatro.live.education.itemview.ItemViewWrapper
import timber.log.Timber

class MoreMenuView(
        private val mContext: Context,
        attrs: AttributeSet? = null
) : PopupWindow(mContext, attrs) {

    /**
     * Is the popup's whole content view; it is created once in init and reused across item
     * updates.
     */
    private val mRecyclerView: RecyclerView
    private var mAdapter: MoreMenuAdapter? = null

    /**
     * Nullable: with no listener set, a row click still dismisses the popup.
     */
    private var mOnItemSelectedListener: OnItemSelectedListener? = null

    init {
        mRecyclerView = RecyclerView(mContext).apply {
            // Pins the list to the top-end corner with a 40 dp top margin and a 30 dp end margin,
            // converted to pixels by dp2Px.
            layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                // Resolves to the RecyclerView's own layoutManager, which gives a vertical list.
                layoutManager = LinearLayoutManager(context)
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                topMargin = 40.dp2Px(context)
                marginEnd = 30.dp2Px(context)
            }
            setBackgroundResource(R.drawable.bg_more_menu)
            overScrollMode = View.OVER_SCROLL_NEVER
        }

        contentView = mRecyclerView

        width = ConstraintLayout.LayoutParams.WRAP_CONTENT
        height = ConstraintLayout.LayoutParams.WRAP_CONTENT
        // A tap outside the popup dismisses it, and because the popup does not take focus, key
        // input stays with the window underneath.
        isOutsideTouchable = true
        isFocusable = false
        // The popup window gets the same background drawable as the list.
        setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.bg_more_menu))

        animationStyle = R.style.PopupAnimation
    }

    fun setOnItemSelectedListener(listener: OnItemSelectedListener) {
        this.mOnItemSelectedListener = listener
    }

    /**
     * texts and iconResIds are paired by index, so ["A","B"] with [i1,i2] gives the rows A/i1 and
     * B/i2.
     */
    fun setMoreMenuItems(texts: Array<String>, iconResIds: Array<Int>) {
        // If the lengths differ, the call only logs an error, and any earlier adapter and its rows
        // stay in place.
        if (texts.size != iconResIds.size) {
            Timber.e("count of texts and iconResIds should be the same!")
            return
        }
        val items = ArrayList<MoreMenuItem>().apply {
            texts.forEachIndexed { index, s ->
                add(MoreMenuItem(text = s, iconResId = iconResIds[index]))
            }
        }
        // Each call replaces the old adapter with a new one rather than updating it.
        mAdapter = MoreMenuAdapter(mContext, items)
        mRecyclerView.adapter = mAdapter
        mRecyclerView.adapter?.notifyDataSetChanged()
    }

    data class MoreMenuItem(val text: String, @DrawableRes val iconResId: Int)

    private inner class MoreMenuAdapter(val context: Context, val items: ArrayList<MoreMenuItem>) :
            RecyclerView.Adapter<ItemViewWrapper<MoreMenuItemView>>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewWrapper<MoreMenuItemView> {
            return ItemViewWrapper(MoreMenuItemView(context))
        }

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: ItemViewWrapper<MoreMenuItemView>, position: Int) {
            items.getOrNull(position)?.run {
                // The third argument is true for every row except the last, so with three items
                // only rows 0 and 1 show a divider line.
                holder.view.bind(this.iconResId, this.text, position < this@MoreMenuAdapter.items.size - 1) {
                    // position is captured at bind time, and the listener receives it before
                    // dismiss closes the popup.
                    mOnItemSelectedListener?.onItemSelected(position)
                    dismiss()
                }
            }
        }

    }

    /**
     * Each row inflates item_more_menu, which must contain a Button with id btn and a View with id
     * line.
     */
    private class MoreMenuItemView(context: Context) : ConstraintLayout(context) {

        init {
            inflate(context, R.layout.item_more_menu, this)
        }

        fun bind(@DrawableRes iconResId: Int, text: String, showLine: Boolean, action: () -> Unit) {
            val btn = findViewById<Button>(R.id.btn)
            btn.text = text
            btn.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0)
            btn.setOnClickListener { action.invoke() }

            // INVISIBLE rather than GONE keeps the line's layout space on the last row.
            if (showLine) findViewById<View>(R.id.line).visibility = View.VISIBLE
            else findViewById<View>(R.id.line).visibility = View.INVISIBLE
        }

    }

    /**
     * Receives the zero-based index of the clicked row, in the same order as the arrays passed to
     * setMoreMenuItems.
     */
    interface OnItemSelectedListener {
        fun onItemSelected(position: Int)
    }
}
