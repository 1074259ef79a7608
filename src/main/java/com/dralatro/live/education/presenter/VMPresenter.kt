/*
 * Base presenter that holds its view and model only through weak references, so it does not keep
 * them alive. attach runs Presenter.onAttach and then stores the references, and detach clears
 * both. view and model read as null after detach or once garbage collected.
 */
package com.dralatro.live.education.presenter

import android.content.Context
import com.dralatro.live.education.feature.IModel
import com.dralatro.live.education.feature.IPresenter
import com.dralatro.live.education.feature.IView
import java.lang.ref.WeakReference

abstract class VMPresenter<V : IView, M : IModel>(val context: Context)
    :Presenter(), IPresenter<V, M>{

    private var viewRef: WeakReference<V>? = null
    private var modelRef: WeakReference<M>? = null

    protected val view: V?
        get() = viewRef?.get()
    val model: M?
        get() = modelRef?.get()
    protected val isPaused: Boolean
        get() = mIsPaused

    override fun attach(view: V?, model: M?) {
        super.onAttach(context)
        // A null argument stays a null reference rather than an empty WeakReference.
        viewRef = if (view != null) WeakReference(view) else null
        modelRef = if (model != null) WeakReference(model) else null
    }

    override fun detach() {
        super.onDetach()
        viewRef = null
        modelRef = null
    }

    override fun isAttached(): Boolean {
        return mIsAttached
    }
}
