// Stand-in for Anko (org.jetbrains.anko.sdk25.coroutines) onClick: a plain click listener, no coroutines.
package org.jetbrains.anko.sdk25.coroutines

import android.view.View

fun View.onClick(handler: (v: View?) -> Unit) {
    setOnClickListener { v -> handler(v) }
}
