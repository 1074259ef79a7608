/*
 * A panel with left and right hand-up buttons and a close button. showWithAnimation attaches it to
 * a parent and animates it in, and dismiss detaches it. valid is true after a show and false after
 * a dismiss. Each hand-up click runs the matching callback and then logs a statistics event
 * carrying the lesson id from the latest show. Setting handUpOrder swaps the two buttons for a
 * text showing the order, and clearing it swaps them back.
 */
package com.dralatro.live.education.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.constraintlayout.widget.ConstraintLayout
import com.dralatro.live.education.R
import com.dralatro.live.education.module.statistics.ClientStatisticsManager
import com.dralatro.live.education.module.statistics.Key
import com.dralatro.live.education.module.statistics.Page
import kotlinx.android.synthetic.main.layout_hand_up.view.*
import kotlin.properties.Delegates
import org.json.JSONObject
import timber.log.Timber

class HandupLayout : ConstraintLayout, View.OnClickListener {

  var onHandup: ((HandupLayout) -> Unit)? = null
  var onHandupRight: ((HandupLayout) -> Unit)? = null
  /**
   * This class only writes valid and never reads it.
   */
  var valid = true
  /**
   * Runs only when the close button is pressed, not when dismiss is called directly.
   */
  var cancelListener: ((HandupLayout) -> Unit)? = null
  // A non-empty order replaces the hand-up buttons with the order text
  var handUpOrder: String by Delegates.observable("") { _, _, new ->
    if (!TextUtils.isEmpty(new)) {
      btn_hand_up.visibility = View.INVISIBLE
      btn_hand_up_right.visibility = View.INVISIBLE
      tv_hand_up_order.visibility = View.VISIBLE
      tv_hand_up_order.text = new
    } else {
      btn_hand_up.visibility = View.VISIBLE
      btn_hand_up_right.visibility = View.VISIBLE
      tv_hand_up_order.visibility = View.INVISIBLE
    }
  }

  /**
   * Empty until the first showWithAnimation, so clicks before that log an empty lesson id.
   */
  private var mLessonId = ""

  @JvmOverloads
  constructor(context: Context, attributeSet: AttributeSet? = null)
      : super(context, attributeSet, 0) {
    // The view must be inflated into this layout before the synthetic view references below can be
    // used.
    LayoutInflater.from(context).inflate(R.layout.layout_hand_up, this)
    btn_hand_up.visibility = View.VISIBLE
    btn_hand_up_right.visibility = View.VISIBLE
    tv_hand_up_order.visibility = View.INVISIBLE
    btn_hand_up.setOnClickListener(this)
    btn_hand_up_right.setOnClickListener(this)
    // The close button goes through removeMyself, so cancelListener fires after the panel is
    // detached.
    dialog_close.setOnClickListener(object : OnClickListener{
      override fun onClick(v: View?) {
        removeMyself()
      }
    })
  }

  override fun onClick(v: View?) {

    // Only the two hand-up buttons use this listener, so action always gets one of the two labels.
    var action = ""
    when (v) {
      btn_hand_up -> {
        action = "举左手"
        onHandup?.invoke(this)
      }
      btn_hand_up_right -> {
        action = "举右手"
        onHandupRight?.invoke(this)
      }
    }
    // The event is logged after the callback has returned, and it is logged even when no callback
    // is set.
    ClientStatisticsManager.onEvent(context,
      JSONObject().apply {
        put(Key.PAGE_NAME, Page.LIVE)
        put(Key.EVEBT_ID, "举手互动")
        put(Key.EVEBT_LABEL, action)
      },
      JSONObject().apply {
        put(Key.LESSON_ID, mLessonId)
      })
  }

  fun showWithAnimation(newParent: ViewGroup, lessonId: String) {
    // Returns early if the panel is already attached, because addView throws when a child already
    // has a parent.
    if (parent != null) {
      return
    }
    mLessonId = lessonId
    newParent.addView(this)
    // Hidden until the animation starts so it does not flash in its final position. post defers
    // the start until after layout.
    visibility = View.INVISIBLE
    newParent.invalidate()
    post {
      val animation = AnimationUtils.loadAnimation(context, R.anim.anim_redpacket_in)
      animation.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation?) {
        }

        override fun onAnimationEnd(animation: Animation?) {
        }

        override fun onAnimationStart(animation: Animation?) {
          visibility = View.VISIBLE
        }

      })
      this@HandupLayout.startAnimation(animation)
    }

    // Set at once, before the posted animation runs.
    valid = true
  }

  private fun removeMyself() {
    dismiss()
    cancelListener?.invoke(this)
  }

  fun dismiss() {
    Timber.d("parent $parent")
    val oldParent = parent as? ViewGroup
    // removeView runs only while the panel is attached, but valid is cleared either way.
    if (isShowing()) {
      oldParent?.removeView(this)
    }
    valid = false
  }

  /**
   * Means attached to a parent, whatever the current visibility is.
   */
  fun isShowing() = parent != null

}
