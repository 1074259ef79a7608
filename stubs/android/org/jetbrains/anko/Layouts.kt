// Stand-in for Anko (org.jetbrains.anko) view DSL: linearLayout { }, imageButton { } and lparams inside a linear layout.
package org.jetbrains.anko

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.ImageButton
import android.widget.LinearLayout

open class _LinearLayout(ctx: Context) : LinearLayout(ctx) {
    fun <T : View> T.lparams(
            width: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
            height: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
            init: LinearLayout.LayoutParams.() -> Unit
    ): T {
        val params = LinearLayout.LayoutParams(width, height)
        params.init()
        layoutParams = params
        return this
    }
}

/**
 * Only a View yields a context, so DSL calls on any other ViewManager throw here, while real Anko
 * also takes the context from an AnkoContext.
 */
private val ViewManager.ankoContext: Context
    get() = (this as? View)?.context ?: throw IllegalStateException("$this is not a View")

private fun <T : View> ViewManager.ankoAdd(view: T): T {
    if (this is ViewGroup) addView(view)
    else addView(view, view.layoutParams ?: ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    return view
}

fun ViewManager.linearLayout(init: _LinearLayout.() -> Unit): LinearLayout =
        ankoAdd(_LinearLayout(ankoContext).apply(init))

fun ViewManager.imageButton(init: ImageButton.() -> Unit): ImageButton =
        ankoAdd(ImageButton(ankoContext).apply(init))
