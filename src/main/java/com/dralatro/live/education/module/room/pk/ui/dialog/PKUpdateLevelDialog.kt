/*
 * Announces a PK tier promotion or demotion. showDialog sets the title and tip for the direction,
 * writes the segment into Personal and picks the tier icon. It then rebuilds the row of star
 * images and plays a flag animation with a matching sound. When the sound finishes, the animation
 * fades out and the star row fades in. The dialog can be shown again with a new segment.
 * Dismissing releases the media player.
 */
package com.dralatro.live.education.module.room.pk.ui.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.StyleRes
import com.dralatro.live.education.EducationApplication
import com.dralatro.live.education.R
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.module.room.pk.PKUtil
import com.dralatro.live.education.module.room.pk.data.PKSegment
import com.dralatro.live.education.util.MediaPlayerManager
import kotlinx.android.synthetic.main.dialog_pk_update_level.*

class PKUpdateLevelDialog private constructor(private val builder: Builder, @StyleRes private val style: Int)
    : Dialog(builder.context, style) {

    private var mMediaPlayerManager: MediaPlayerManager? = null

    init {
        window?.setWindowAnimations(R.style.Dialog_EducationAlert_Integral)
        setContentView(R.layout.dialog_pk_update_level)
        setCancelable(true)
        setCanceledOnTouchOutside(true)

        mMediaPlayerManager = MediaPlayerManager.newInstance(builder.context)

        // The confirm button only dismisses; the dismiss listener below then frees the sound
        // player.
        btn_confirm.setOnClickListener {
            dismiss()
        }

        setOnDismissListener {
            mMediaPlayerManager?.release()
        }
    }

    @SuppressLint("SetTextI18n")
    fun showDialog(segment: PKSegment, isUpgrade: Boolean){
        if (isUpgrade){
            tv_upgrade_title.visibility = View.VISIBLE
            tv_downgrade_title.visibility = View.INVISIBLE
            // A segment with 0 stars shows only the name. With 2 stars the tip ends with the name,
            // then "2", then "级".
            if (segment.stars_num == 0){
                tv_update_grade_tip.text = "恭喜！升级到${segment.name}"
            }else{
                tv_update_grade_tip.text = "恭喜！升级到${segment.name}" + segment.stars_num + "级"
            }
        }else{
            tv_upgrade_title.visibility = View.INVISIBLE
            tv_downgrade_title.visibility = View.VISIBLE
            if (segment.stars_num == 0){
                tv_update_grade_tip.text = "很遗憾！降级到${segment.name}"
            }else{
                tv_update_grade_tip.text = "很遗憾！降级到${segment.name}" + segment.stars_num + "级"
            }
        }

        // Updates the same shared Personal level values that the season reward dialog writes, so
        // other observers see the new tier.
        Personal.pkLevel.value = segment.stars_num
        Personal.pkLevelName.value = segment.name

        //添加段位界面
        val drawable = PKUtil.PKLevelDrawable[segment.name] ?: R.drawable.ic_tongsheng
        iv_level_icon.setImageResource(drawable)

        // Clearing first keeps repeated calls from stacking stars from earlier segments.
        ll_level.removeAllViews()
        // One image per possible star, with the first stars_num filled. For example, max 5 and 2
        // stars gives 2 filled and 3 empty. A max of 0 leaves the row empty.
        for (i in 0 until segment.max_stars_num){
            val starItem = ImageView(builder.context)
            // Sizes of 22×28 dp and 4 dp side margins are converted to pixels by multiplying by
            // the screen density, giving 8 dp between neighbouring stars.
            val params = LinearLayout.LayoutParams(
                    (22 * EducationApplication.density).toInt()
                    ,(28 * EducationApplication.density).toInt())
            params.marginEnd = (4 * EducationApplication.density).toInt()
            params.marginStart = (4 * EducationApplication.density).toInt()
            starItem.layoutParams = params
            if (i < segment.stars_num){
                starItem.setImageResource(R.drawable.ic_lpk_level)
            }else{
                starItem.setImageResource(R.drawable.ic_lpk_level_no)
            }
            ll_level.addView(starItem)
        }

        //展示升级动画
        if (isUpgrade){
            // The light-on animation and sound mark a promotion; the light-off pair below marks a
            // demotion.
            iv_level_update_anim.setImageResource(R.drawable.anim_pk_flag_light_on)
            (iv_level_update_anim.drawable as? AnimationDrawable)?.start()
            iv_level_update_anim.visibility = View.VISIBLE
            // The fade from flag to stars happens only in the completion callback, so the star row
            // appears once the sound has finished.
            mMediaPlayerManager?.playSoundByName("sound/pk_flag_light_on.mp3"
                    , MediaPlayer.OnCompletionListener {
                //开启隐藏动态，显示静态动画
                val alphaAnimHide = AnimationUtils.loadAnimation(builder.context,R.anim.anim_alpha_hide)
                iv_level_update_anim.startAnimation(alphaAnimHide)
                // Set invisible right after the fade starts, so the view stays hidden once the
                // alpha animation ends.
                iv_level_update_anim.visibility = View.INVISIBLE
                val alphaAnimShow = AnimationUtils.loadAnimation(builder.context,R.anim.anim_alpha_show)
                ll_level.startAnimation(alphaAnimShow)
                ll_level.visibility = View.VISIBLE
            })
        }else{
            iv_level_update_anim.setImageResource(R.drawable.anim_pk_flag_light_off)
            (iv_level_update_anim.drawable as? AnimationDrawable)?.start()
            iv_level_update_anim.visibility = View.VISIBLE
            mMediaPlayerManager?.playSoundByName("sound/pk_flag_light_off.mp3"
                    , MediaPlayer.OnCompletionListener {
                //开启隐藏动态，显示静态动画
                val alphaAnimHide = AnimationUtils.loadAnimation(builder.context,R.anim.anim_alpha_hide)
                iv_level_update_anim.startAnimation(alphaAnimHide)
                iv_level_update_anim.visibility = View.INVISIBLE
                val alphaAnimShow = AnimationUtils.loadAnimation(builder.context,R.anim.anim_alpha_show)
                ll_level.startAnimation(alphaAnimShow)
                ll_level.visibility = View.VISIBLE
            })
        }

        // show() is skipped when already visible, so an open dialog just refreshes its content.
        if (!isShowing){
            show()
        }
    }

    // Holds only the context, which is used for the dialog, the sound player, the star views and
    // the animations.
    class Builder(val context: Context) {
        fun build(@StyleRes style: Int = R.style.alert_dialog): PKUpdateLevelDialog {
            return PKUpdateLevelDialog(this,style)
        }
    }
}
