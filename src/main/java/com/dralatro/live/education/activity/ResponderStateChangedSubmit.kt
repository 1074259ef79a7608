/*
 * A four-argument function object that forwards a responder answer (exam id, result, added score
 * and a callback that disables the button) to the LiveActivity's presenter, adding the responder
 * view it was built with. When the presenter is null, nothing is submitted.
 */
package com.dralatro.live.education.activity

import com.dralatro.live.education.feature.ILivePresenter
import com.dralatro.live.education.widget.ResponderView

/**
 * Submits a responder answer through the live presenter.
 */
internal class ResponderStateChangedSubmit(val view: ResponderView,
                                           val activity: LiveActivity) : (String, String, Long, () -> Unit) -> Unit {

    override fun invoke(examId: String, result: String, addScore: Long, disableButton: () -> Unit) {
                                activity.mPresenter?.submit(
                                        examId,
                                        result,
                                        addScore,
                                        view,
                                        disableButton)
    }
}
