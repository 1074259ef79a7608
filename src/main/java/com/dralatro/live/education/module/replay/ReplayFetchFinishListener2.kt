/*
 * Dialog callback that asks the fragment's interaction listener to finish the activity, tagged
 * with the builder's simple class name; skipped when no listener is set.
 */
package com.dralatro.live.education.module.replay

import com.dralatro.live.education.widget.LiveAlertDialog

private class ReplayFetchFinishListener2(
        private val builder: LiveAlertDialog.Builder,
        private val fragment: ReplayFragment
) : (LiveAlertDialog) -> Unit {

    override fun invoke(it: LiveAlertDialog) {
        fragment.mListener?.run {
            this.onFragmentInteraction(builder::class.java.simpleName, "finish_activity", null)
        }
    }
}
