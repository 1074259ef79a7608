/*
 * Observable delegate for a nullable student display name on a LiveChatFragment; each assignment
 * is passed on to the presenter's onStudentDisplayNameChange.
 */
package com.dralatro.live.education.fragment

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class LiveChatFragmentDisplayNameProperty(initialValue: Any?,
                                           initial: String?,
                                           private val fragment: LiveChatFragment)
    : ObservableProperty<String?>(initial) {
    override fun afterChange(property: KProperty<*>, oldValue: String?, newValue: String?) {
        // Forwarded only while the fragment is added, so a change made while detached is dropped
        // here; null becomes an empty string.
        if (fragment.isAdded) {
            fragment.mLiveChatPresenter.onStudentDisplayNameChange(newValue ?: "")
        }
    }
}
