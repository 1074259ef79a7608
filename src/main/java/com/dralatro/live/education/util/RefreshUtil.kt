/*
 * Holds process-wide boolean flags that let one screen ask another to reload or show something
 * later. Event methods such as liveStateChange and orderCourse, or direct writes, set flags to
 * true. Each consumer method runs its callback only when its flag is set and then clears it, so a
 * pending refresh fires at most once. Because the object is a singleton, every caller shares the
 * same flags.
 */
package com.dralatro.live.education.util

object RefreshUtil {

    var showPreCourseTip = false
    var showCourseExchange = false
    var showCourseSign = false

    var courseDetailNew = false
    var courseNew = false
    var profileNew = false
    var messageNew = false
    var courseCenterNew = false
    var studyProgressNew = false
    var studyStatisticNew: Boolean = false
    var punchBonus = false
    var refreshOutline = false
    var signUpNewCourse = false
    var classScheduleNew = false


    fun onRefreshOutline(func: () -> Unit) {
        // The flag is cleared after the callback runs, so if the callback throws, the flag stays
        // set and the next call runs it again. A flag that is already false is simply set to false
        // again, with no call.
        if (refreshOutline) func.invoke()
        refreshOutline = false
    }

    fun onShowCourseExchange(func: () -> Unit) {
        if (showCourseExchange) func.invoke()
        showCourseExchange = false
    }

    fun onShowCourseSignUp(func: () -> Unit) {
        if (showCourseSign) func.invoke()
        showCourseSign = false
    }

    fun refreshCourseDetail(func: () -> Unit) {
        if (courseDetailNew) func.invoke()
        courseDetailNew = false
    }

    fun refreshCourseList(func: () -> Unit) {
        if (courseNew) func.invoke()
        courseNew = false
    }

    fun refreshCourseCenter(func: () -> Unit) {
        if (courseCenterNew) func.invoke()
        courseCenterNew = false
    }

    fun refreshProfile(func: () -> Unit) {
        if (profileNew) func.invoke()
        profileNew = false
    }

    fun refreshStudyProgress(func: () -> Unit) {
        if (studyProgressNew) func.invoke()
        studyProgressNew = false
    }

    fun refreshStudyStatistic(func: () -> Unit) {
        if (studyStatisticNew) func.invoke()
        studyStatisticNew = false
    }

    fun refreshMessage(func: () -> Unit) {
        if (messageNew) func.invoke()
        messageNew = false
    }

    /**
     * Sets only the detail, course list and profile flags. Each of those screens reloads the next
     * time its consumer method is called.
     */
    fun liveStateChange() {
        courseDetailNew = true
        courseNew = true
        profileNew = true
    }

    fun orderCourse() {
        courseCenterNew = true
        courseNew = true
        profileNew = true
        messageNew = true
        classScheduleNew = true
        signUpNewCourse = true
    }

    fun punchBonusChange(func: () -> Unit) {
        if (punchBonus) func.invoke()
        punchBonus = false
    }

    fun signUpCourseChange(func: () -> Unit) {
        if (signUpNewCourse) func.invoke()
        signUpNewCourse = false
    }

    fun showPreCourseTip(func: () -> Unit) {
        if (showPreCourseTip) func.invoke()
        showPreCourseTip = false
    }
}
