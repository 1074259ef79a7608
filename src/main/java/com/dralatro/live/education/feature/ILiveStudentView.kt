/*
 * Callbacks the student presenter uses to push student info and SMS-setting results to the screen.
 */
package com.dralatro.live.education.feature

import com.dralatro.live.education.data.CachedStudentBean

interface ILiveStudentView : IView {

    fun onStudentInfo(info: CachedStudentBean)
    fun onUpdateSmsSetting(success: Boolean, message: String)
    fun onStudentSmsSettingChange(enable: Boolean)
}
