/*
 * Observable delegate for a nullable badge name on a LiveChatFragment; every assignment is
 * forwarded to the fragment's presenter through updateBadgeName.
 */
package com.dralatro.live.education.fragment

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class LiveChatFragmentBadgeNameProperty(initialValue: Any?,
                                          initial: String?,
                                          private val fragment: LiveChatFragment)
    : ObservableProperty<String?>(initial) {

    override fun afterChange(property: KProperty<*>, oldValue: String?, newValue: String?) {
        // Skipped while the fragment has no context, so that change is lost; a null value reaches
        // the presenter as an empty string.
        if (fragment.context != null) {
            fragment.mLiveChatPresenter.updateBadgeName(newValue ?: "")
        }
    }
}
