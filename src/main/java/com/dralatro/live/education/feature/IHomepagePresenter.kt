/*
 * Homepage presenter that links IHomepageView to IHomepageModel. It hands out RecyclerView
 * adapters for study progress and messages, and starts the loads of profile, statistics and
 * messages.
 */
package com.dralatro.live.education.feature

import androidx.recyclerview.widget.RecyclerView

import com.dralatro.live.education.data.UserProfile

interface IHomepagePresenter : IPresenter<IHomepageView, IHomepageModel> {

    fun <T : RecyclerView.ViewHolder> getStudyProgressAdapter(): RecyclerView.Adapter<T>

    fun getStudyProgressExtras()

    fun getStudyStatisticExtras()

    fun getUserProfile()

    fun getMessageAdapter(): RecyclerView.Adapter<IMsgViewHolder>

    fun loadTopMessage(delay: Long = 0L)

    fun loadMoreMessages(complete: ((Boolean, Boolean) -> Unit)? = null)

    fun loadLatestMessages(complete: ((Boolean, Boolean) -> Unit)? = null)

    /**
     * Takes three increments and returns a UserProfile, or null.
     */
    fun changeCurrentProfile(orderNumAdded: Int, studiedNumAdded: Int, scoreAdded: Int): UserProfile?

    fun getSignState(state: Boolean)

    fun onCourseStateChanged(courseId: String, lessonId: String)

}
