/*
 * Gives homework fragments a lighter base. onAttach requires a HomeworkOnFragmentListener host and
 * onDetach drops it. onResume and onPause report page start and end to TCAgent and set isPaused,
 * which only this class can change. Unlike BaseFragment, TCAgent is called before super in both
 * methods.
 */
package com.dralatro.live.education.fragment

import android.content.Context

import androidx.fragment.app.Fragment

import com.tendcloud.tenddata.TCAgent

abstract class BaseHomeworkFragment: Fragment() {

    val TAG: String
        get() = javaClass.simpleName
    var mListener: HomeworkOnFragmentListener? = null
    // 是否暂停
    var isPaused = false
        private set

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is HomeworkOnFragmentListener) {
            mListener = context
        } else {
            throw RuntimeException("${context!!} must implement OnFragmentInteractionListener")
        }
    }

    override fun onResume() {
        TCAgent.onPageStart(context, this.javaClass.simpleName)
        super.onResume()
        isPaused = false
    }

    override fun onPause() {
        TCAgent.onPageEnd(context, this.javaClass.simpleName)
        super.onPause()
        isPaused = true
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }
}
