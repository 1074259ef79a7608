/*
 * Shows the credit leaderboard: the signed-in user's name, avatar, rank and experience, plus the
 * top three entries. Nothing is fetched at construction; a host calls refresh(), which loads the
 * ranks in the background and fills the views on the main thread. The user's rank and experience
 * are written to the shared Personal values first and then read back for display, so the last
 * cached numbers still show when the request fails. Tapping the more button or the content area
 * opens the full ranking in a web view.
 */
package com.dralatro.live.education.module.find.widget

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.dorvemex.exerciseanalysis.widget.CircleImageView

import com.dralatro.live.education.AppConf
import com.dralatro.live.education.R
import com.dralatro.live.education.activity.TestWebViewActivity
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.extension.compatAppends
import com.dralatro.live.education.module.ebag.api.ApiUtils
import com.dralatro.live.education.module.find.api.AchievementApi
import com.dralatro.live.education.module.find.data.UserBean
import com.dralatro.live.education.util.CircleImageTransform
import com.squareup.picasso.Picasso

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import org.jetbrains.anko.internals.AnkoInternals

class RankView(context: Context, attr: AttributeSet?)
    : RelativeLayout(context, attr) {

    /**
     * Both click targets open the same ranking page and stay wired for the view's whole life,
     * whether or not any data has loaded.
     */
    init {
        View.inflate(context, R.layout.layout_rank, this)
        findViewById<ImageButton>(R.id.btn_more).setOnClickListener { openRanking() }
        findViewById<FrameLayout>(R.id.view_content).setOnClickListener { openRanking() }
    }

    fun refresh() {
        requestCreditRanks()
    }

    /**
     * When nobody is logged in, the method returns without touching any view, so the layout keeps
     * its placeholder content.
     */
    @SuppressLint("CheckResult")
    private fun requestCreditRanks() {
        if (Personal.isLogged) {
            findViewById<TextView>(R.id.tv_name).text = Personal.name
            // An empty avatar skips Picasso entirely, so the image view keeps whatever it showed
            // before.
            if (Personal.avatar.isNotEmpty()) {
                Picasso.with(context).load(Personal.avatar)
                    .placeholder(R.drawable.ic_dralatro_avatar)
                    .error(R.drawable.ic_dralatro_avatar)
                    .transform(CircleImageTransform)
                    .into(findViewById<CircleImageView>(R.id.iv_avatar))
            }

            // The request runs on the IO scheduler, and its result is delivered on the main thread
            // because the callbacks write to views.
            AchievementApi.server.requestCreditRanks(Personal.uid).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    if (ApiUtils.success(response.response_code)) {
                        setRankInfo(response.ranking)
                        // A missing user object stores 0 for both values, which setUserInfo then
                        // shows as the not-ranked label with "+0" experience.
                        Personal.exp.value = response.user?.exp ?: 0
                        Personal.ranking.value = response.user?.ranking ?: 0
                    }
                    // Fall back to the cached values when the request did not succeed
                    setUserInfo(Personal.exp.value ?: 0, Personal.ranking.value ?: 0)
                }, { t ->
                    setUserInfo(Personal.exp.value ?: 0, Personal.ranking.value ?: 0)
                    t.printStackTrace()
                })
        }
    }

    /**
     * Only indexes 0 to 2 are shown, and any further entries are ignored. With a shorter list, the
     * unused slots keep their earlier text and images.
     */
    private fun setRankInfo(ranking: ArrayList<UserBean>) {
        ranking.forEachIndexed { index, userBean ->
            when (index) {
                0 -> {
                    findViewById<TextView>(R.id.tv_rank_name_1).text = userBean.nickname
                    findViewById<TextView>(R.id.tv_rank_credit_1).text = userBean.exp.toString()
                    if (userBean.avatar.isNotEmpty()) {
                        Picasso.with(context).load(userBean.avatar)
                            .placeholder(R.drawable.ic_dralatro_avatar)
                            .error(R.drawable.ic_dralatro_avatar)
                            .transform(CircleImageTransform)
                            .into(findViewById<CircleImageView>(R.id.iv_rank_1))
                    }
                }
                1 -> {
                    findViewById<TextView>(R.id.tv_rank_name_2).text = userBean.nickname
                    findViewById<TextView>(R.id.tv_rank_credit_2).text = userBean.exp.toString()
                    if (userBean.avatar.isNotEmpty()) {
                        Picasso.with(context).load(userBean.avatar)
                            .placeholder(R.drawable.ic_dralatro_avatar)
                            .error(R.drawable.ic_dralatro_avatar)
                            .transform(CircleImageTransform)
                            .into(findViewById<CircleImageView>(R.id.iv_rank_2))
                    }
                }
                2 -> {
                    findViewById<TextView>(R.id.tv_rank_name_3).text = userBean.nickname
                    findViewById<TextView>(R.id.tv_rank_credit_3).text = userBean.exp.toString()
                    if (userBean.avatar.isNotEmpty()) {
                        Picasso.with(context).load(userBean.avatar)
                            .placeholder(R.drawable.ic_dralatro_avatar)
                            .error(R.drawable.ic_dralatro_avatar)
                            .transform(CircleImageTransform)
                            .into(findViewById<CircleImageView>(R.id.iv_rank_3))
                    }
                }
            }
        }
    }

    /**
     * A rank above 0 shows the number between the two label parts; 0 or a negative value shows the
     * not-ranked label. For example, ranking 5 gives the number 5 in the accent colour at 24 dp,
     * and exp 120 gives a styled "+120" followed by the label.
     */
    private fun setUserInfo(exp: Int, ranking: Int) {
        findViewById<TextView>(R.id.tv_rank).text = SpannableStringBuilder().apply {
            if (ranking > 0) {
                append("第 ")
                compatAppends(ranking.toString(),
                    ForegroundColorSpan(ContextCompat.getColor(context, R.color.gray_sff2)),
                    AbsoluteSizeSpan(24, true),
                    flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                append(" 名")
            } else {
                append("未上榜")
            }
        }

        findViewById<TextView>(R.id.tv_exp).text = SpannableStringBuilder().apply {
            compatAppends("+$exp",
                ForegroundColorSpan(ContextCompat.getColor(context, R.color.gray_sff2)),
                AbsoluteSizeSpan(24, true),
                flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            append(" 经验值")
        }
    }

    private fun openRanking() {
        // The uid parameter is appended directly, so creditRankUrl must already end where a query
        // parameter can begin. If the context is not an Activity, the cast yields null and nothing
        // opens.
        val url = AppConf.creditRankUrl + "uid=" + Personal.uid
        (context as? Activity)?.startActivity(AnkoInternals.createIntent(context,
            TestWebViewActivity::class.java, arrayOf(
                "url" to url,
                "title" to "GONE"
            )))
    }
}
