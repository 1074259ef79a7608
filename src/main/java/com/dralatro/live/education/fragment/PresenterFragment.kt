/*
 * Passes this fragment's lifecycle on to each registered Presenter: onViewCreated calls onAttach,
 * onResume and onPause are forwarded, onDestroyView calls onDetach, and onDestroy empties the
 * registry. The map works as a set, with Unit values.
 */
package com.dralatro.live.education.fragment

import android.content.Context
import android.os.Bundle
import android.view.View

import com.dralatro.live.education.presenter.Presenter
import com.dralatro.live.education.util.FastSafeIterableMap

import kotlin.Unit

import timber.log.Timber

abstract class PresenterFragment: BaseFragment() {

    private val attachedPresenters: FastSafeIterableMap<Presenter, Unit> = FastSafeIterableMap()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        /* 关联到此Fragment的Presenter Attach到此Fragment*/
        attachedPresenters.forEach {
            // context!! throws if the fragment has no context. A presenter registered after this
            // point gets no onAttach until the view is created again.
            it.key.onAttach(context!!)
        }
    }

    override fun onResume() {
        super.onResume()
        attachedPresenters.forEach {
            it.key.onResume()
        }
    }

    override fun onPause() {
        super.onPause()
        attachedPresenters.forEach {
            it.key.onPause()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        attachedPresenters.forEach {
            it.key.onDetach()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        attachedPresenters.forEach {
            attachedPresenters.remove(it.key)
        }
    }

    fun attachPresenter(presenter: Presenter) {
        Timber.i("attachPresenter: $presenter")
        // putIfAbsent registers a presenter only once, so repeated calls do not duplicate its
        // callbacks.
        attachedPresenters.putIfAbsent(presenter, Unit)
    }
}
