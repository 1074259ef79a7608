/*
 * Homepage view callbacks for the profile, study progress, statistics, message clicks, the top
 * message and sign state.
 */
package com.dralatro.live.education.feature

import com.dralatro.live.education.data.HomepageMessage
import com.dralatro.live.education.data.UserProfile
import com.dralatro.live.education.data.UserProgressExtras
import com.dralatro.live.education.data.UserStatisticExtras

interface IHomepageView : IView {

    fun onUserProfileChanged(profile: UserProfile)

    fun onStudyProgressChanged(extras: Array<UserProgressExtras>)

    /**
     * Both arguments have defaults, so it can be called with no data. In that case the ranking is
     * 0%.
     */
    fun onStudyStatisticChanged(ranking: String = "0%", extras: Array<UserStatisticExtras>? = null)

    fun onClickMessageView(msg: HomepageMessage)

    fun onTopMessageChanged(message: HomepageMessage?)

    fun onSignStateChanged(state: Boolean)

}
