/*
 * Plays a frame-by-frame connecting animation on an ImageView and updates a status TextView.
 * prepare decodes the frames off the main thread and appends them to an AnimationDrawable on the
 * main thread. When loading completes, it installs the drawable and runs any start request that
 * arrived earlier. stop halts the frames and fades the image, and a weakly referenced callback
 * hides it at the end. release cancels loading, recycles the frame bitmaps and drops the views, so
 * the views must be assigned again and prepare called again before reuse.
 */
package com.dralatro.live.education.rtn.utils

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.TextView

import com.dralatro.live.education.R
import com.dralatro.live.education.util.px2dp

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.lang.ref.WeakReference

import timber.log.Timber

class RtnConnectingAnimHelper(val context: Context) {
  companion object {
    private const val ANIMATION_DURATION = 300L
    private const val ANIMATION_FRAME_NUM = 75
    private const val ANIMATION_FPS = 24f
    private const val ANIMATION_IMG_WIDTH = 160f
    private const val ANIMATION_IMG_HEIGHT = 145f
  }

  /**
   * Must be set before prepare completes, because onComplete attaches the drawable to whatever
   * view is present at that moment.
   */
  var animImage: ImageView? = null
  var animText: TextView? = null

  private var animDrawable: AnimationDrawable? = null
  private var isPrepared = false
  private var startWhenReady = false
  private var mIsConnecting: Boolean = false
  private var prepareDisposable: Disposable? = null

  /**
   * True from startAnimation until stop, so repeated start calls do not restart the frames and
   * stop only fades when something is showing.
   */
  var isAnimating: Boolean = false
    private set

  private fun startAnimation() {
    // If the frames are not loaded yet, this returns and isAnimating stays false.
    animDrawable ?: return

    isAnimating = true
    animImage?.visibility = View.VISIBLE
    Timber.d("show animImage")

    // The scale-in handler is called directly, so the frames and text begin immediately without
    // any scale animation.
    onScaleInAnimationEnd(mIsConnecting)
  }

  private fun onScaleInAnimationEnd(isConnecting: Boolean) {
    Timber.d("before start")
    // start frame animation
    animDrawable?.start()
    Timber.d("after start")
    animText?.visibility = View.VISIBLE
    if (isConnecting) {
      animText?.text = context.getString(R.string.rtn_room_connecting)
    } else {
      // When not connecting, the text view stays visible but empty.
      animText?.text = ""
    }
  }

  private fun onFadeOutAnimationEnd() {
    animImage?.visibility = View.INVISIBLE
  }

  /**
   * 初始化Drawable
   */
  fun prepare() {
    Timber.d("prepare")
    // 将所有图片添加进去，各个图片的持续时间
    val waitingDrawable = AnimationDrawable()

    // Frames are emitted in order for indices 1 to 75; each index is zero-padded to two digits, so
    // 7 becomes "07".
    prepareDisposable = (Observable.create<BitmapDrawable> {
      for (i in 1..ANIMATION_FRAME_NUM) {
        val frameId = "%02d".format(i)
        val resourceId = context.resources.getIdentifier(
            "rtc_000$frameId",
            "drawable",
            context.packageName
        )
        val bitmap = BitmapFactory.decodeResource(
            context.resources,
            resourceId
        )
        // A frame whose bitmap is null is skipped, which shortens the loop; emission also stops
        // once the subscription is disposed.
        if (bitmap != null && !it.isDisposed) {
          val bitmapDrawable = BitmapDrawable(
              context.resources,
              bitmap
          )
          it.onNext(bitmapDrawable)
        }
      }
      if (!it.isDisposed) {
        it.onComplete()
      }
    })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeBy(
            onNext = {
              waitingDrawable.addFrame(
                  it,
                  (1f / ANIMATION_FPS * 1000).toInt()
              )
            },
            onComplete = {
              Timber.d("onPrepared startWhenReady $startWhenReady")
              animDrawable = waitingDrawable
              animImage?.setImageDrawable(animDrawable)
              if (startWhenReady) {
                // Runs a start that was requested while loading; startAnimation does not check
                // isPrepared, so calling it before setting the flag is fine.
                startAnimation()
              }
              isPrepared = true
            }
        )
  }

  fun release() {
    Timber.d("release")
    // Disposing first prevents a late onComplete from installing a drawable whose bitmaps are
    // about to be recycled.
    prepareDisposable?.dispose()
    prepareDisposable = null
    stop()
    // The drawable is detached before recycling so the view never draws a recycled bitmap.
    animImage?.setImageDrawable(null)
    animImage?.visibility = View.INVISIBLE

    // After this, the drawable's frames are unusable; prepare must build a new one.
    animDrawable?.let {
      (0 until it.numberOfFrames)
          .map { frameId -> it.getFrame(frameId) }
          .filter { drawable -> drawable is BitmapDrawable }
          .mapNotNull { drawable -> (drawable as BitmapDrawable).bitmap }
          .filter { bitmap -> !bitmap.isRecycled }
          .forEach { bitmap -> bitmap.recycle() }
    }
    animText?.visibility = View.INVISIBLE
    animDrawable = null
    animImage = null
    animText = null
    // Until prepare runs again, start only records the request.
    isPrepared = false
  }

  fun start(isConnecting: Boolean) {
    Timber.d("start isConnecting $isConnecting isAnimating $isAnimating")
    // Recorded so that a start made during loading is honoured in onComplete.
    startWhenReady = true
    mIsConnecting = isConnecting
    // While already animating, a new isConnecting value is stored but the text is not refreshed
    // until the next start after stop.
    if (isPrepared && !isAnimating) {
      startAnimation()
    }
  }

  fun stop() {
    Timber.d("stop isAnimating $isAnimating")
    // Cleared even when idle, which cancels a deferred start that is still pending.
    startWhenReady = false
    if (isAnimating) {
      isAnimating = false
      animDrawable?.stop()
      val hideTextListener = ConnectingOutAnimation()
      // The weak reference keeps the running animation from holding the helper; if the helper is
      // collected, the end callback does nothing.
      hideTextListener.delegate = WeakReference(this)
      animImage?.startAnimation(hideTextListener)
      // The text hides at once, while the image fades from 1 to 0.3 alpha over 300 ms before being
      // hidden.
      animText?.visibility = View.INVISIBLE
    }
  }

  private class ConnectingInAnimation(
    context: Context,
    val isConnecting: Boolean
  ) : ScaleAnimation(
      0.5f, 1f,
      0.5f, 1f,
      ANIMATION_IMG_WIDTH.px2dp(context.resources),
      ANIMATION_IMG_HEIGHT.px2dp(context.resources)
  ) {
    var delegate: WeakReference<RtnConnectingAnimHelper>? = null

    private val mListener = object : AnimationListener {
      override fun onAnimationRepeat(animation: Animation?) {

      }

      override fun onAnimationEnd(animation: Animation?) {
        Timber.d("ConnectingInAnimation end")
        delegate?.get()?.onScaleInAnimationEnd(isConnecting)
      }

      override fun onAnimationStart(animation: Animation?) {

      }
    }

    init {
      duration = ANIMATION_DURATION
      interpolator = AccelerateInterpolator()
      setAnimationListener(mListener)
    }
  }

  private class ConnectingOutAnimation : AlphaAnimation(1f, 0.3f) {
    var delegate: WeakReference<RtnConnectingAnimHelper>? = null

    private val mListener = object : AnimationListener {
      override fun onAnimationRepeat(animation: Animation?) {

      }

      override fun onAnimationEnd(animation: Animation?) {
        Timber.d("ConnectingOutAnimation end")
        delegate?.get()?.onFadeOutAnimationEnd()
      }

      override fun onAnimationStart(animation: Animation?) {

      }
    }

    init {
      duration = ANIMATION_DURATION
      interpolator = DecelerateInterpolator()
      setAnimationListener(mListener)
    }
  }
}
