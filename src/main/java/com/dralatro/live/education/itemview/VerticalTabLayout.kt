/*
 * Turns the views inflated as this layout's children into tabs, of which at most one is selected
 * at a time. A click on a child sets `selected`, and its setter clears the old tab's selected
 * state, marks the new tab and tells the listener. The listener is the hosting Context: it is
 * taken on attach and dropped on detach, and attach also applies `defaultSelected` when no tab is
 * chosen yet. Saved state keeps the selected index, and restore hands it back through
 * `defaultSelected`.
 */
package com.dralatro.live.education.itemview

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

class VerticalTabLayout(context: Context?, attrs: AttributeSet?) : RelativeLayout(context, attrs) {
    private var mListener: OnTabSelectedListener? = null
    /**
     * Index applied on attach only while nothing is selected; restoring saved state overwrites it
     * with the saved index.
     */
    var defaultSelected = 0
    var items: ArrayList<View> = ArrayList()
    val tabCount get() = items.size

    /**
     * -1 means no tab is selected. The setter ignores repeats and out-of-range values, so with 3
     * tabs a value of 3 or -1 changes nothing, and once a tab is chosen the selection can never go
     * back to -1.
     */
    var selected: Int = -1
        set(value) {
            if(field == value) return
            if(value < 0 || tabCount <= value) return

            // On the first selection the field is still -1, so no tab is unselected and only
            // onTabSelected fires.
            if(tabCount > field && field >= 0) {
                items[field].isSelected = false
                mListener?.onTabUnselected(field, items[field])
            }
            field = value
            items[field].isSelected = true
            // Before attach the listener is null, so a change at that point updates only the
            // views' selected state.
            mListener?.onTabSelected(field, items[field])
        }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (context is OnTabSelectedListener) {
            mListener = context as OnTabSelectedListener
            // Reattaching keeps the current tab. A default outside 0 until tabCount is rejected by
            // the setter and leaves no tab selected.
            if(selected < 0) selected = defaultSelected
        } else {
            throw RuntimeException(
                context.toString() + " must implement OnTabSelectedListener")
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Dropping the reference keeps the detached view from holding on to its host.
        mListener = null
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The child views inflated from XML become the tabs, in order, and each gets a click handler.
        for (i in 0 until childCount) items.add(getChildAt(i))
        for((index, item) in items.withIndex()) {
            // Each lambda captures its own index, so a click on the third child sets selected to
            // 2.
            item.setOnClickListener { selected = index }
        }
    }

    override fun onSaveInstanceState(): Parcelable {
        val superState = super.onSaveInstanceState()
        val state = SavedState(superState!!)
        state.selected = selected
        return state
    }

    override fun onRestoreInstanceState(inState: Parcelable?) {
        if (inState !is SavedState) {
            super.onRestoreInstanceState(inState)
            return
        }
        val state = inState
        super.onRestoreInstanceState(state.superState)
        // The index goes into defaultSelected and not selected, so it takes effect when
        // onAttachedToWindow finds no tab selected.
        defaultSelected = state.selected
    }

    interface OnTabSelectedListener {
        fun onTabSelected(selected: Int, view: View)
        fun onTabUnselected(selected: Int, view: View)
    }

    class SavedState : BaseSavedState {
        var selected = 0

        constructor(superState: Parcelable) : super(superState) {}
        private constructor(ins: Parcel) : super(ins) {
            // Fields must be read in the order writeToParcel writes them: super state first, then
            // the index.
            selected = ins.readInt()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
            parcel.writeInt(selected)
        }

        /**
         * The Parcelable framework uses this creator to rebuild SavedState from a Parcel during
         * restore.
         */
        companion object CREATOR: Parcelable.Creator<SavedState> {
            override fun createFromParcel(parcel: Parcel): SavedState {
                return SavedState(parcel)
            }

            override fun newArray(size: Int): Array<SavedState?> {
                return arrayOfNulls(size)
            }
        }
    }
}
