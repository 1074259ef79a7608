/*
 * On a success response code, reports the submitted state to the fragment's listener and may show
 * a credit reward dialog. Any other code posts AnswersFailureRunnable to reset the UI.
 */
package com.dralatro.live.education.module.homework

import com.dralatro.live.education.module.ebag.api.ApiUtils
import com.dralatro.live.education.util.AddScoreEvent

import io.reactivex.functions.Consumer

internal class AnswersResponseConsumer<T>(val fragment: ExerciseFragment)
    : Consumer<AnswersBean> {

    override fun accept(bean: AnswersBean) {
        if (ApiUtils.success(bean.response_code)) {
            fragment.mListener?.onFragmentInteraction(fragment.TAG, HomeworkActivity.STATE_SUBMITTED)
            if (bean.add_credit > 0) {
                // The last argument is -1 when add_limit is zero or less; otherwise it is the
                // remaining count, e.g. limit 5 and num 2 give 3.
                AddScoreEvent.showCreditRewardDialog(
                    fragment.context, 4, bean.add_credit, bean.add_experience,
                    if (bean.add_limit <= 0) -1 else bean.add_limit - bean.add_num
                )
            }
        } else {
            fragment.handler?.post(AnswersFailureRunnable(this))
        }
    }
}
