/*
 * Shows the result of a PK match for a lesson. requestPKResult fetches the result off the main
 * thread, then win, lose or draw fills one of three panels with both players' avatars, activity
 * points and star rows, and plays a sound. When that sound ends, checkUpgrade compares the old and
 * new segments. On a change it plays a flag animation and sound, then flips the player's star row
 * with Rotate3DNumberAnimation, and the flip's callback swaps the stars at the halfway point. A
 * ten-second countdown then hides the view and calls the listener, and the jump button does the
 * same at once.
 */
package com.dralatro.live.education.module.room.pk.ui.layout

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.dralatro.live.education.EducationApplication
import com.dralatro.live.education.R
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.extension.disposeIfNot
import com.dralatro.live.education.module.ebag.api.ApiUtils
import com.dralatro.live.education.module.room.pk.PKUtil
import com.dralatro.live.education.module.room.pk.api.PKApi
import com.dralatro.live.education.module.room.pk.data.PKSegment
import com.dralatro.live.education.module.room.pk.data.PKUser
import com.dralatro.live.education.module.room.pk.ui.dialog.PKConfig
import com.dralatro.live.education.module.room.pk.ui.dialog.PKUpdateLevelDialog
import com.dralatro.live.education.util.CircleImageTransform
import com.dralatro.live.education.util.MediaPlayerManager
import com.dralatro.live.education.widget.LoadingView
import com.dralatro.live.education.widget.Rotate3DNumberAnimation
import com.squareup.picasso.Picasso

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.layout_pk_result.view.*

import java.util.concurrent.TimeUnit

/**
 * Acts as the loading view's listener so a retry can refetch, and as the flip animation's listener
 * so each frame can set the row's alpha and content.
 */
class PKResultView(context: Context?, attrs: AttributeSet?) : ConstraintLayout(context, attrs),
        LoadingView.LoadingListener ,
        Rotate3DNumberAnimation.InterpolatedTimeListener{

    /**
     * Created in onFinishInflate and nulled by release. Every sound call goes through ?., so once
     * this is null, neither the sounds nor their completion blocks run, and checkUpgrade is then
     * never reached.
     */
    private var mMediaPlayerManager: MediaPlayerManager? = null
    private var mPKUpdateLevelDialog: PKUpdateLevelDialog? = null
    var listener: PKResultListener? = null
    /**
     * Remembered by requestPKResult so loadRetry can repeat the same request.
     */
    private var lessonId = ""
    /**
     * Set by levelUpdate and cleared by the first flip frame past the midpoint, so each flip
     * rebuilds the star row only once.
     */
    private var enableRefresh = true

    override fun onFinishInflate() {
        super.onFinishInflate()
        mPKUpdateLevelDialog = PKUpdateLevelDialog.Builder(context!!).build()
        mMediaPlayerManager = MediaPlayerManager.newInstance(context)
        // Does what the countdown does when it expires: hides the view, notifies the listener,
        // cancels the countdown and resets the label to its text without a number.
        tv_countdown_jump.setOnClickListener {
            this.visibility = View.GONE
            this.listener?.onClickJumpAssess()
            disposable?.disposeIfNot()
            disposable = null
            tv_countdown_jump.text = "前往课程评价 >>"
        }
        // Passes this view, which implements LoadingView.LoadingListener, so a retry from the
        // loading view reaches loadRetry.
        view_loading.init(this, true)
    }

    /**
     * The countdown subscription from showAssess; it is null when no countdown is running.
     */
    private var disposable: Disposable? = null

    @SuppressLint("CheckResult")
    fun requestPKResult(lessonId: String) {
        this.lessonId = lessonId
        // The request runs on the io scheduler and its result is handled on the main thread.
        // doOnSubscribe shows the loading state before any response arrives.
        PKApi.server.requestPKResult(lessonId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    view_loading.loading()
                }
                .subscribe({
                    // The view is made visible before the response code is checked, so the loading
                    // view's error state can also be seen.
                    this.visibility = View.VISIBLE
                    if (ApiUtils.success(it.response_code)) {
                        // A result matching none of the three constants shows no panel, but the
                        // loading view still reports success.
                        when(it.result) {
                            PKConfig.PK_STATE_WIN -> win(it.user, it.opponent, it.segment_upgrade.old, it.segment_upgrade.new)
                            PKConfig.PK_STATE_LOSE -> lose(it.user, it.opponent, it.segment_upgrade.old, it.segment_upgrade.new)
                            PKConfig.PK_STATE_DRAW -> draw(it.user, it.opponent, it.segment_upgrade.old, it.segment_upgrade.new)
                        }
                        view_loading.success()
                    } else {
                        view_loading.error()
                    }
                }, {
                    view_loading.error()
                    it.printStackTrace()
                })
    }

    private var isUp = false
    private var newPKSegment : PKSegment? = null
    /**
     * Level rank comes from PKUtil.PKLevel, and unknown names count as 0. Stars are compared only
     * when the ranks are equal. For example, old rank 2 with 3 stars and new rank 2 with 1 star
     * goes down. With equal rank and stars there is no animation, but the countdown still starts.
     */
    private fun checkUpgrade(old: PKSegment, newPKSegment: PKSegment) {
        // Kept for interpolatedTime, which draws these stars partway through the flip.
        this.newPKSegment = newPKSegment
        val oldLevel = PKUtil.PKLevel[old.name] ?: 0
        val newLevel = PKUtil.PKLevel[newPKSegment.name] ?: 0
        // Same level: compare stars to decide whether the segment went up or down
        when {
            (newLevel - oldLevel) > 0 -> levelUpdate(true)
            (newLevel - oldLevel) < 0 -> levelUpdate(false)
            newPKSegment.stars_num > old.stars_num -> levelUpdate(true)
            newPKSegment.stars_num < old.stars_num -> levelUpdate(false)
        }
        showAssess(10)
    }

    /**
     * The draw panel wins if it is visible. Otherwise isUp alone picks the win or fail row, so
     * isUp must be set before this is called.
     */
    private fun myselfRow(): LinearLayout = when {
        cl_equal.visibility == View.VISIBLE -> ll_equal_myself
        isUp -> ll_win_myself
        else -> ll_fail_myself
    }

    private fun levelUpdate(levelUp: Boolean) {
        // Must be assigned first, because myselfRow reads it while building the flip below.
        isUp = levelUp
        enableRefresh = true
        if (levelUp) {
            iv_level_update_anim_win.setImageResource(R.drawable.anim_pk_flag_light_on)
            val animationDrawable = iv_level_update_anim_win.drawable
            (animationDrawable as? AnimationDrawable)?.start()
            iv_level_update_anim_win.visibility = View.VISIBLE
            mMediaPlayerManager?.playSoundByName("sound/pk_flag_light_on.mp3") {
                val d = AnimationUtils.loadAnimation(context, R.anim.anim_alpha_hide2)
                iv_level_update_anim_win.startAnimation(d)
                iv_level_update_anim_win.visibility = View.INVISIBLE
                // The pivot is the row's centre; for example, a 200×40 px row turns around (100,
                // 20). fillAfter keeps the row in its final state once the flip ends.
                val rotateAnimation = Rotate3DNumberAnimation(myselfRow().width / 2F, myselfRow().height / 2F, true)
                rotateAnimation.setInterpolatedTimeListener(this)
                rotateAnimation.fillAfter = true
                myselfRow().startAnimation(rotateAnimation)
            }
        }
        else {
            iv_level_update_anim_fail.setImageResource(R.drawable.anim_pk_flag_light_off)
            val animationDrawable = iv_level_update_anim_fail.drawable
            (animationDrawable as? AnimationDrawable)?.start()
            iv_level_update_anim_fail.visibility = View.VISIBLE
            mMediaPlayerManager?.playSoundByName("sound/pk_flag_light_off.mp3") {
                val d = AnimationUtils.loadAnimation(context, R.anim.anim_alpha_hide2)
                iv_level_update_anim_fail.startAnimation(d)
                iv_level_update_anim_fail.visibility = View.INVISIBLE
                val rotateAnimation = Rotate3DNumberAnimation(myselfRow().width / 2F, myselfRow().height / 2F, true)
                rotateAnimation.setInterpolatedTimeListener(this)
                rotateAnimation.fillAfter = true
                myselfRow().startAnimation(rotateAnimation)
            }
        }
    }

    /**
     * Alpha falls from 1 to 0 over the first half and rises back over the second. For example,
     * t=0.25 and t=0.75 both give 0.5. The star swap happens on the first frame past 0.5, while
     * the row is nearly transparent, which hides the change.
     */
    override fun interpolatedTime(interpolatedTime: Float) {
        if (enableRefresh && interpolatedTime > 0.5F) {
            newPKSegment?.run {
                if (isUp) {
                    // setLevel only appends, so the old stars must be removed first or both sets
                    // would show.
                    myselfRow().removeAllViews()
                    setLevel(myselfRow(), this)
                }
                else {
                    myselfRow().removeAllViews()
                    setLevel(myselfRow(), this)
                }
            }
            enableRefresh = false
        }
        if (isUp) {
            if (interpolatedTime > 0.5F) {
                myselfRow().alpha = (interpolatedTime - 0.5F) * 2
            }
            else {
                myselfRow().alpha = 1 - interpolatedTime * 2
            }
        }
        else {
            if (interpolatedTime > 0.5F) {
                myselfRow().alpha = (interpolatedTime - 0.5F) * 2
            }
            else {
                myselfRow().alpha = 1 - interpolatedTime * 2
            }
        }
    }

    /**
     * The win, fail and equal panels are exclusive, and that visibility later steers myselfRow.
     * iv_win_anim must hold an AnimationDrawable, or the cast throws.
     */
    @SuppressLint("SetTextI18n")
    private fun win(user: PKUser, opponent: PKUser, oldSegment: PKSegment, newSegment: PKSegment) {
        this.visibility = View.VISIBLE
        cl_win.visibility = View.VISIBLE
        cl_fail.visibility = View.GONE
        cl_equal.visibility = View.GONE
        (iv_win_anim.drawable as AnimationDrawable).start()
        // With an empty avatar, no load is made and the image the layout already has stays.
        if (Personal.avatar.isNotEmpty()) {
            Picasso.with(context).load(Personal.avatar)
                    .placeholder(R.drawable.ic_default_avatar)
                    .error(R.drawable.ic_default_avatar)
                    .transform(CircleImageTransform)
                    .into(iv_win_avatar_myself)
        }
        tv_win_myself_activity.text = "${user.activity}点"
        if (opponent.avatar.isNotEmpty()) {
            Picasso.with(context).load(opponent.avatar)
                    .placeholder(R.drawable.ic_default_avatar)
                    .error(R.drawable.ic_default_avatar)
                    .transform(CircleImageTransform)
                    .into(iv_win_avatar_opponent)
        }
        tv_win_opponent_activity.text = "${opponent.activity}点"
        tv_win_opponent_name.text = opponent.nickname
        tv_win_opponent_segment_name.text = "  ${opponent.segment.name}"
        tv_win_myself.text = Personal.name
        // The label shows the new segment name at once, while the star row below starts from the
        // old segment until the flip redraws it.
        tv_win_myself_segment_name.text = "${newSegment.name}  "
        setLevel(ll_win_myself, oldSegment)
        setLevel(ll_win_opponent, opponent.segment)
        // The upgrade check and countdown wait until the result sound has finished.
        mMediaPlayerManager?.playSoundByName("sound/pk_win.mp3") {
            checkUpgrade(oldSegment, newSegment)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun lose(user: PKUser, opponent: PKUser, oldSegment: PKSegment, newSegment: PKSegment) {
        this.visibility = View.VISIBLE
        cl_win.visibility = View.GONE
        cl_equal.visibility = View.GONE
        cl_fail.visibility = View.VISIBLE
        (iv_fail_anim.drawable as AnimationDrawable).start()
        if (Personal.avatar.isNotEmpty()) {
            Picasso.with(context).load(Personal.avatar)
                    .placeholder(R.drawable.ic_default_avatar)
                    .error(R.drawable.ic_default_avatar)
                    .transform(CircleImageTransform)
                    .into(iv_fail_avatar_myself)
        }
        tv_fail_myself_activity.text = "${user.activity}点"
        if (opponent.avatar.isNotEmpty()) {
            Picasso.with(context).load(opponent.avatar)
                    .placeholder(R.drawable.ic_default_avatar)
                    .error(R.drawable.ic_default_avatar)
                    .transform(CircleImageTransform)
                    .into(iv_fail_avatar_opponent)
        }
        tv_fail_opponent_activity.text = "${opponent.activity}点"
        tv_fail_opponent_name.text = opponent.nickname
        tv_fail_opponent_segment_name.text = "  ${opponent.segment.name}"
        tv_fail_myself.text = Personal.name
        tv_fail_myself_segment_name.text = "${newSegment.name}  "
        setLevel(ll_fail_myself, oldSegment)
        setLevel(ll_fail_opponent, opponent.segment)
        mMediaPlayerManager?.playSoundByName("sound/pk_lose.mp3") {
            checkUpgrade(oldSegment, newSegment)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun draw(user: PKUser, opponent: PKUser, oldSegment: PKSegment, newSegment: PKSegment) {
        this.visibility = View.VISIBLE
        cl_win.visibility = View.GONE
        cl_equal.visibility = View.VISIBLE
        cl_fail.visibility = View.GONE
        (iv_draw_anim.drawable as AnimationDrawable).start()
        if (Personal.avatar.isNotEmpty()) {
            Picasso.with(context).load(Personal.avatar)
                    .placeholder(R.drawable.ic_default_avatar)
                    .error(R.drawable.ic_default_avatar)
                    .transform(CircleImageTransform)
                    .into(iv_equal_avatar_myself)
        }
        tv_equal_myself_activity.text = "${user.activity}点"
        if (opponent.avatar.isNotEmpty()) {
            Picasso.with(context).load(opponent.avatar)
                    .placeholder(R.drawable.ic_default_avatar)
                    .error(R.drawable.ic_default_avatar)
                    .transform(CircleImageTransform)
                    .into(iv_equal_avatar_opponent)
        }
        tv_equal_opponent_activity.text = "${opponent.activity}点"
        tv_equal_opponent_name.text = opponent.nickname
        tv_equal_opponent_segment_name.text = "  ${opponent.segment.name}"
        tv_draw_myself.text = Personal.name
        tv_equal_myself_segment_name.text = "${newSegment.name}  "
        setLevel(ll_equal_myself, oldSegment)
        setLevel(ll_equal_opponent, opponent.segment)
        mMediaPlayerManager?.playSoundByName("sound/pk_draw.mp3") {
            checkUpgrade(oldSegment, newSegment)
        }
    }

    /**
     * Appends max_stars_num star images, and the first stars_num are filled; for example, 5 and 3
     * gives three filled stars and two empty ones. With max_stars_num 0, nothing is added and
     * visibility stays unchanged.
     */
    private fun setLevel(view: LinearLayout, segment: PKSegment) {
        for (num in 0 until segment.max_stars_num) {
            val starView = ImageView(context)
            // Sizes are in dp, scaled by density; at density 2 each star is 44×56 px with 8 px
            // margins on each side.
            val params = LinearLayout.LayoutParams((22 * EducationApplication.density).toInt(), (28 * EducationApplication.density).toInt())
            params.marginEnd = (4 * EducationApplication.density).toInt()
            params.marginStart = (4 * EducationApplication.density).toInt()
            starView.layoutParams = params
            if (num < segment.stars_num) {
                starView.setImageResource(R.drawable.ic_lpk_level)
            } else {
                starView.setImageResource(R.drawable.ic_lpk_level_no)
            }
            view.addView(starView)
            view.visibility = View.VISIBLE
        }
    }

    // Counts down once per second, then jumps to the lesson assessment
    @SuppressLint("SetTextI18n")
    private fun showAssess(delay: Long) {
        // The interval ticks immediately and then every second. With delay 10, the label reads 10
        // down to 0 over eleven ticks, and the twelfth tick (it=11) closes the view.
        disposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onNext = {
                            if (delay - it >= 0) {
                                tv_countdown_jump.text = "${delay - it} 前往课程评价 >>"
                            } else {
                                this.visibility = View.GONE
                                this.listener?.onClickJumpAssess()
                                disposable?.disposeIfNot()
                                disposable = null
                                tv_countdown_jump.text = "前往课程评价 >>"
                            }
                        }
                )
    }

    /**
     * Stops the sound player and any countdown, after which no further sound-completion steps run.
     */
    fun release() {
        mMediaPlayerManager?.release()
        mMediaPlayerManager = null
        disposable?.disposeIfNot()
        disposable = null
    }

    /**
     * Repeats the last request with the stored lessonId.
     */
    override fun loadRetry() {
        requestPKResult(lessonId)
    }

    /**
     * Called when the view closes itself, either from the jump button or when the countdown runs
     * out.
     */
    interface PKResultListener {
        fun onClickJumpAssess()
    }

}
