package com.dralatro.live.education.extension

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

/**
 * Extensions for fragment
 */

fun FragmentTransaction.hideNullable(fragment: Fragment?): FragmentTransaction {
    // A null fragment leaves the transaction unchanged, so calls can still be chained.
    var t = this
    if (fragment != null) {
        t = t.hide(fragment)
    }
    return t
}

/**
 * Commits the transaction,
 * allowing state loss when the fragment's state is already saved.
 *
 * @return the result of the commit call
 */
fun FragmentTransaction.commits(fragment: Fragment): Int {
    // commit() throws once state is saved, so the state-losing commit is used then.
    return if (fragment.isStateSaved) {
        commitAllowingStateLoss()
    } else {
        commit()
    }
}
