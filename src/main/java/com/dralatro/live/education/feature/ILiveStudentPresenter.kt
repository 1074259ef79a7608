/*
 * Presenter contract binding ILiveStudentView to ILiveStudentModel through IPresenter.
 */
package com.dralatro.live.education.feature

interface ILiveStudentPresenter : IPresenter<ILiveStudentView, ILiveStudentModel> {

    companion object {
        /**
         * The student types are 0, 1 and 2. Only the test and rehearsal values are vars, and they
         * can be set only inside this companion.
         */
        val STUDENT_TYPE_FORMAL = 0
        var STUDENT_TYPE_TEST = 1
            private set
        var STUDENT_TYPE_REHEARSAL = 2
            private set
    }

    fun presentSmsDialog()
    fun resolveStudentInfo()
    fun updateStudentSmsSetting(enable: Boolean)
}
