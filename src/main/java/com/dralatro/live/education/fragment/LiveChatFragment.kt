/*
 * Runs the chat panel of a live lesson: a message list, a group-picking step before chat, a gift
 * and score panel, a mute banner with a countdown, and a floating button for new messages.
 * onAttach builds a LiveChatPresenter from the course id and gives it this fragment as delegate,
 * the shared MessageHandler and the inner message Adapter. The presenter then drives the screen
 * through the delegate callbacks, which switch view visibility and pass action strings to
 * mListener. Auto-scrolling depends on canAutoScrolling and forceScrolling, which the scroll
 * listener, the handler and ChatLayoutManager read and write. Views are looked up with
 * requireView() on each use, so onDestroyView clears pending handler work and the countdown
 * subscription.
 */
package com.dralatro.live.education.fragment

import android.animation.Animator
import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dralatro.live.education.R
import com.dralatro.live.education.adapter.GiftMessageAdapter
import com.dralatro.live.education.adapter.LiveGroupAdapter
import com.dralatro.live.education.data.Group
import com.dralatro.live.education.extension.disposeIfNot
import com.dralatro.live.education.feature.MessageContent
import com.dralatro.live.education.feature.MessageInfo
import com.dralatro.live.education.im.IMMessage
import com.dralatro.live.education.im.IMMessageType
import com.dralatro.live.education.module.punch.data.GiftType
import com.dralatro.live.education.module.room.ui.ActivityBallView
import com.dralatro.live.education.module.statistics.ClientStatisticsManager
import com.dralatro.live.education.module.statistics.Key
import com.dralatro.live.education.module.statistics.Page
import com.dralatro.live.education.presenter.LiveChatPresenter
import com.dralatro.live.education.util.Helper
import com.dralatro.live.education.util.resetOnClickAnimation
import com.dralatro.live.education.util.setOnclickAnimation
import com.dralatro.live.education.viewholder.BanMsgViewHolder
import com.dralatro.live.education.viewholder.BaseMsgViewHolderListener
import com.dralatro.live.education.viewholder.ChatMsgViewHolder
import com.dralatro.live.education.viewholder.ConnectionMsgViewHolder
import com.dralatro.live.education.viewholder.NormalMsgViewHolder
import com.dralatro.live.education.viewholder.RewardMsgViewHolder
import com.dralatro.live.education.viewholder.SystemMsgViewHolder
import com.dralatro.live.education.viewholder.TimestampMsgViewHolder
import com.dralatro.live.education.widget.ChatInputView
import com.dralatro.live.education.widget.GroupPkDialog
import com.dralatro.live.education.widget.LiveAlertDialog
import com.dralatro.live.education.widget.progressbutton.CircularProgressButton
import com.dralatro.utils.ToastUtil
import com.tendcloud.tenddata.TCAgent
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import kotlin.properties.Delegates
import org.json.JSONObject
import timber.log.Timber

class LiveChatFragment : PresenterFragment(),
        View.OnClickListener, LiveChatPresenter.LiveChatPresenterDelegate {

    companion object {

        /**
         * Length in milliseconds of each slide-and-fade animation that FloatingButtonAnimator
         * starts.
         */
        const val FLOATING_BTN_ANIMATION_DURATION = 500L

        /**
         * What codes handled by MessageHandler: the first turns auto-scroll back on only if the
         * list is idle, the second makes the next layout pass jump to the last item, and the third
         * flips the teacher-only filter.
         */
        const val MSG_SCROLL_TO_BOTTOM_AFTER_LAYOUT = 1
        const val MSG_SCROLL_TO_BOTTOM_IMMEDIATE = 2
        const val MSG_TOGGLE_FILTER_ENABLE = 3

        /**
         * Argument keys and action strings are built from the fully qualified class name. The
         * ACTION_* values go to mListener.onFragmentInteraction together with TAG.
         */
        val ARGS_COURSE_ID = "${LiveChatFragment::class.java.name}.args.COURSE_ID"

        val ARGS_ONLINE_NUMBER = "${LiveChatFragment::class.java.name}.args.ONLINE_NUMBER"

        val ACTION_HIDE_INPUT_METHOD = "${LiveChatFragment::class.java.name}.action.HIDE_INPUT_METHOD"

        val ACTION_HOME_UP = "${LiveChatFragment::class.java.name}.action.HOME_UP"

        val ACTION_USER_FORCE_OFFLINE = "${LiveChatFragment::class.java.name}.action.USER_FORCE_OFFLINE"

        val ACTION_ONLINE_NUMBER_CHANGE = "${LiveChatFragment::class.java.name}.action.ONLINE_NUMBER_CHANGE"

        val ACTION_HIDE_LIVE_STATISTICS = "${LiveChatFragment::class.java.name}.action.HIDE_LIVE_STATISTICS"

        val ACTION_SHOW_LIVE_STATISTICS = "${LiveChatFragment::class.java.name}.action.SHOW_LIVE_STATISTICS"

        val ACTION_RTN_ROOM_INVITE = "${LiveChatFragment::class.java.name}.action.RTN_ROOM_INVITE"

        val ACTION_RTN_ROOM_KICK = "${LiveChatFragment::class.java.name}.action.RTN_ROOM_KICK"

        val ACTION_SHOW_TEACHER_MSG = "${LiveChatFragment::class.java.name}.action.SHOW_TEACHER_MSG"

        val ACTION_NEED_UPDATE_SCORE = "${LiveChatFragment::class.java.name}.action.NEED_UPDATE_SCORE"

        val ACTION_NEED_INIT_SCORE = "${LiveChatFragment::class.java.name}.action.ACTION_NEED_INIT_SCORE"

        /**
         * Stores only the course id. onAttach reads it back, and without it no presenter is built.
         */
        fun newInstance(courseId: String): LiveChatFragment {
            val fragment = LiveChatFragment()
            fragment.arguments = Bundle().apply {
                putString(ARGS_COURSE_ID, courseId)
            }
            return fragment
        }
    }
    /**
     * Stays null when the fragment has no arguments. When arguments exist but lack the key,
     * getString returns the "" default instead.
     */
    internal var mCourseId: String? = null

    /**
     * Set from outside. receiveGiftMsg pushes into it while holding its locker, and onDestroyView
     * calls removeHandle on it.
     */
    var mGiftAdapter: GiftMessageAdapter? = null
    /**
     * Assigned only in onAttach, and only when a course id was found.
     */
    internal lateinit var mLiveChatPresenter: LiveChatPresenter

    /**
     * The most recent RecyclerView scroll state. canToggleFullScreen and the
     * MSG_SCROLL_TO_BOTTOM_AFTER_LAYOUT handler act only while it equals SCROLL_STATE_IDLE.
     */
    private var messageListState: Int = RecyclerView.SCROLL_STATE_IDLE

    /**
     * Null until the first onSilenceToggle, so the first call always applies. Later calls that
     * repeat the current value return early.
     */
    private var isSilence: Boolean? = null

    private var mSilenceDialog: LiveAlertDialog? = null
    private var mOfflineDialog: LiveAlertDialog? = null

    /**
     * Created on the first global layout pass, so its lazy members measure a button that has been
     * laid out. Until then every caller reaches it through ?. and does nothing.
     */
    private var mFloatingButtonAnimator: FloatingButtonAnimator? = null
        private set

    /**
     * A single adapter for the fragment's whole life. onAttach hands it to the presenter before
     * any view exists.
     */
    private val mMessageAdapter = Adapter()
    /*
    应不应该自动滚动
     */
    private var canAutoScrolling = true

    /**
     * Holds the ban countdown interval. It is disposed and set to null when the countdown restarts
     * or ends, when silence is lifted and in onDestroyView.
     */
    private var disposable: Disposable? = null

    /**
     * 封禁倒计时
     */
    private var banTimeCount: Int = 0

    /**
     * msgHandler and mOnChatInputListener are property initializers, so they already exist here,
     * before the view is created.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (arguments != null) {
            mCourseId = arguments?.getString(ARGS_COURSE_ID, "")
        }
        if(mCourseId == null){
            Timber.e("could not initial LiveChatFragment, courseId is null.")
            return
        }
        // context!! holds because onAttach was just given a context. The handler and delegate are
        // set on the presenter before setupMessageAdapter runs.
        mLiveChatPresenter = LiveChatPresenter(this.context!!, mCourseId!!).apply {
            this.msgHandler = this@LiveChatFragment.msgHandler
            this.delegate = this@LiveChatFragment
            setupMessageAdapter(mMessageAdapter)
            updateBadgeName(badgeName)
        }
        attachPresenter(mLiveChatPresenter)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_chat, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // The listener is never removed and runs on every layout pass. The null check makes it
        // create the animator only once.
        view.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (mFloatingButtonAnimator == null) {
                    mFloatingButtonAnimator = FloatingButtonAnimator()
                }
            }
        })

        view.findViewById<RecyclerView>(R.id.rcv_messages_list).apply {
            // ChatLayoutManager decides after each layout whether to jump to the bottom or reveal
            // the floating button.
            layoutManager = ChatLayoutManager(context)
            adapter = mMessageAdapter
            addOnScrollListener(messageListScrollListener)
            // Touching the list closes the emoticon panel. Returning false lets the RecyclerView
            // go on to handle the scroll.
            setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    view.findViewById<ChatInputView>(R.id.civ_chat_input).hideEmoticonPanel()
                    return false
                }
            })

            // With no item animator, inserted and changed rows appear without animation.
            itemAnimator = null
        }

        /*
        打开礼包
         */
        view.findViewById<TextView>(R.id.chat_open_gift_btn).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Opening the gift panel hides any earlier success view, so only the tips panel
                // shows.
                val giftTips =  view.findViewById<ConstraintLayout>(R.id.chat_gift_tips)
                giftTips.visibility = View.VISIBLE
                val giveSuccessView =  view.findViewById<ConstraintLayout>(R.id.give_score_success_view)
                giveSuccessView.visibility = View.GONE
            }
        })
        /*
        赠送分数
         */
        view.findViewById<CircularProgressButton>(R.id.chat_gift_give_btn).setOnclickAnimation()
        // While progress is 50, indeterminate mode shows a spinning state instead of a fixed
        // percentage.
        view.findViewById<CircularProgressButton>(R.id.chat_gift_give_btn).setIndeterminateProgressMode(true)
        view.findViewById<CircularProgressButton>(R.id.chat_gift_give_btn).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Progress 50 is set below while a gift request is pending, and 100 is the other
                // blocked value. Either one drops the tap, so the same gift is not sent twice.
                // giveGiftForResult sets progress back to 0.
                when(view.findViewById<CircularProgressButton>(R.id.chat_gift_give_btn).progress){
                    50,100 -> return
                }
                view.findViewById<CircularProgressButton>(R.id.chat_gift_give_btn).progress = 50
                // Sends an empty string when no course id was read.
                mLiveChatPresenter.giveTeacherGift(mCourseId?:"")
            }
        })
        /*
        关闭面板
         */
        view.findViewById<TextView>(R.id.exit_gift_view).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Only hides the tips panel. The success view keeps its current visibility.
                val giftTips =  view.findViewById<ConstraintLayout>(R.id.chat_gift_tips)
                giftTips.visibility = View.GONE
            }
        })
        // The floating alert and the filter button share the fragment's onClick, which tells them
        // apart by view identity.
        view.findViewById<Button>(R.id.btn_new_message_floating_alert).setOnClickListener(this)
        view.findViewById<ChatInputView>(R.id.civ_chat_input).chatInputListener = mOnChatInputListener
        view.findViewById<View>(R.id.btn_filter_message).setOnClickListener(this)

        /*
        选择分组按钮
         */
        view.findViewById<CircularProgressButton>(R.id.btn_select_group)
            .setOnclickAnimation()

        view.findViewById<Button>(R.id.chat_gone_chat_view_btn).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Closes the success view and the tips panel together.
                val giveSuccessView =  view.findViewById<ConstraintLayout>(R.id.give_score_success_view)
                giveSuccessView.visibility = View.GONE
                val giftTips =  view.findViewById<ConstraintLayout>(R.id.chat_gift_tips)
                giftTips.visibility = View.GONE
            }
        })

        view.findViewById<CircularProgressButton>(R.id.btn_select_group)
            .setOnclickAnimation()
        view.findViewById<CircularProgressButton>(R.id.btn_select_group)
            .setIndeterminateProgressMode(true)
        view.findViewById<CircularProgressButton>(R.id.btn_select_group)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Taps are ignored while a submission is pending (50) or has succeeded (100).
                    // They are also ignored when no group list has been loaded, because mAdapter
                    // is only created in showGroupsDetail.
                    when(view.findViewById<CircularProgressButton>(R.id.btn_select_group).progress){
                        50,100 -> return
                        else->{
                            if(mAdapter==null){
                                return
                            }
                        }
                    }

                    // Setting progress 50 marks the submission as pending. selectGroupResult later
                    // sets it to 100 on success or -1 on failure, and only -1 lets the button be
                    // tapped again.
                    view.findViewById<CircularProgressButton>(R.id.btn_select_group).progress = 50
                    // The click animation is reset and then applied again, so the pressed state
                    // does not stay on the button while it shows progress.
                    view.findViewById<CircularProgressButton>(R.id.btn_select_group).resetOnClickAnimation()
                    view.findViewById<CircularProgressButton>(R.id.btn_select_group).setOnclickAnimation()
                    mLiveChatPresenter.submitSelectGroup(mAdapter!!.getGroupid())

                }
            })
        // Retry shows the loading layout and hides itself before asking the presenter. The
        // show/detail/select callbacks switch these views back.
        view.findViewById<Button>(R.id.retry_chat).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                view.findViewById<ConstraintLayout>(R.id.loadding_view).visibility = View.VISIBLE
                view.findViewById<LinearLayout>(R.id.loading_layout).visibility = View.VISIBLE
                view.findViewById<Button>(R.id.retry_chat).visibility = View.GONE
                mLiveChatPresenter.retryClick()
            }
        })
        // super.onViewCreated runs only after every listener is in place.
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onClick(v: View) {
        when (v) {
            // Taps during the slide animation are ignored. Otherwise the list jumps to the last
            // message and auto-scroll is turned back on, so later messages follow.
            requireView().findViewById<Button>(R.id.btn_new_message_floating_alert) -> {
                if (mFloatingButtonAnimator?.isAnimating == true) {
                    return
                }
                requireView().findViewById<RecyclerView>(R.id.rcv_messages_list)
                        .scrollToPosition(mMessageAdapter.messageList.size - 1)
                canAutoScrolling = true
            }
            requireView().findViewById<View>(R.id.btn_filter_message) -> {
                // A false result from Helper.canPerformClick drops the tap.
                if (!Helper.canPerformClick()) {
                    return
                }
                // Clears any pending auto-scroll re-enable and any queued toggle, so rapid taps
                // cause one toggle. The handler drops the toggle when the fragment is hidden,
                // paused or not added.
                msgHandler.removeMessages(MSG_SCROLL_TO_BOTTOM_AFTER_LAYOUT)
                msgHandler.removeMessages(MSG_TOGGLE_FILTER_ENABLE)
                msgHandler.sendEmptyMessage(MSG_TOGGLE_FILTER_ENABLE)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The ball view follows the fragment's resume and pause only after setActivity has created
        // it.
        mViewWaterBall?.onResume()
    }

    override fun onPause() {
        super.onPause()
        mViewWaterBall?.onPause()
    }

    private var mViewWaterBall:ActivityBallView?=null
    /**
     * Creates the ball view on the first call and resumes it at once, then passes both values on
     * every call. Any exception is printed and swallowed.
     */
    fun setActivity(baseActivity:Int,userActivity:Int){
        try{
            if(mViewWaterBall==null){
                mViewWaterBall = ActivityBallView(context,null)
                mViewWaterBall?.onResume()
            }
            mViewWaterBall?.setActivity(baseActivity, userActivity)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Removing every handler message and posted runnable, and disposing the countdown, stops
     * queued work from calling requireView() after the view is gone. Dialogs are dismissed here
     * too, so they do not outlive the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mSilenceDialog?.dismiss()
        mOfflineDialog?.dismiss()
        groupPkDialog?.dismiss()
        mGiftAdapter?.removeHandle()
        msgHandler.removeCallbacksAndMessages(null)
        disposable?.disposeIfNot()
        disposable = null
        mViewWaterBall?.onRelease()
    }

    /**
     * Slides and fades the new-message button through its ViewPropertyAnimator. The show flag
     * holds the target state, and isAnimating blocks state changes while an animation is running.
     */
    inner class FloatingButtonAnimator {

        /**
         * Computed once, on first use, as twice the button height. For example, a 48px button
         * hides 96px down. The 100f value is used only when the lookup yields null.
         */
        private val translationY by lazy {
            when {
                requireView().findViewById<Button>(R.id.btn_new_message_floating_alert) != null -> (requireView().findViewById<Button>(R.id.btn_new_message_floating_alert).height * 2).toFloat()
                else -> 100f
            }
        }

        /**
         * Built once with a fixed duration and listener. Each translationY/alpha call on it starts
         * a new animation from the current position.
         */
        private val mAnimator by lazy {
            val btnInst = requireView().findViewById<Button>(R.id.btn_new_message_floating_alert)
            btnInst.animate().setDuration(FLOATING_BTN_ANIMATION_DURATION).setListener(mListener)
        }

        val fragment get() = this@LiveChatFragment

        /**
         * Becomes true in onAnimationStart and false in onAnimationEnd.
         */
        var isAnimating: Boolean = false

        var show: Boolean = false
            set(value) {
                if (field != value) {
                    if (isAnimating) {
                        return
                    }
                    when (value) {
                        true -> mAnimator.translationY(0f).alpha(1f)
                        else -> mAnimator.translationY(translationY).alpha(0f)
                    }
                    field = value
                }
            }

        /**
         * The button is made visible when a show animation starts and invisible after a hide
         * animation ends. This way it stays visible through the whole fade-out.
         */
        internal val mListener = object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {}
            override fun onAnimationEnd(animation: Animator?) {
                isAnimating = false
                if (!show) {
                    requireView().findViewById<Button>(R.id.btn_new_message_floating_alert).visibility = View.INVISIBLE
                }
            }

            override fun onAnimationCancel(animation: Animator?) {}
            override fun onAnimationStart(animation: Animator?) {
                isAnimating = true
                if (show) {
                    requireView().findViewById<Button>(R.id.btn_new_message_floating_alert).visibility = View.VISIBLE
                }
            }
        }
    }

    inner class ChatLayoutManager(context: Context) :
            LinearLayoutManager(context, VERTICAL, false) {
        /**
         * lastPosition is -1 when the list is empty. forceScrolling is one-shot and is cleared
         * before the jump. When neither flag is set, new content gets the floating button instead
         * of moving the list.
         */
        override fun onLayoutCompleted(state: RecyclerView.State?) {
            super.onLayoutCompleted(state)
            val lastPosition = mMessageAdapter.itemCount - 1
            when {
                forceScrolling -> {
                    forceScrolling = false
                    requireView().findViewById<RecyclerView>(R.id.rcv_messages_list)?.scrollToPosition(lastPosition)
                }
                canAutoScrolling -> {
                    requireView().findViewById<RecyclerView>(R.id.rcv_messages_list)?.scrollToPosition(lastPosition)
                }
                else -> {
                    // The button is made visible before show starts, because onAnimationStart only
                    // sets visibility when show is already true.
                    requireView().findViewById<Button>(R.id.btn_new_message_floating_alert).visibility = View.VISIBLE
                    mFloatingButtonAnimator?.show = true
                }
            }
        }
    }

    /**
     * Set by MSG_SCROLL_TO_BOTTOM_IMMEDIATE and used up by the next onLayoutCompleted.
     */
    private var forceScrolling = false

    private val messageListScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            Timber.d("====SCROLL==== newState $newState")
            // Any change in scroll state cancels a pending auto-scroll re-enable, so a user's drag
            // is not overridden.
            msgHandler.removeMessages(MSG_SCROLL_TO_BOTTOM_AFTER_LAYOUT)
            messageListState = newState
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                val manager = requireView().findViewById<RecyclerView>(R.id.rcv_messages_list).layoutManager
                if (manager is LinearLayoutManager) {
                    val itemCount = mMessageAdapter.itemCount
                    val firstVisibleItem = manager.findFirstVisibleItemPosition()
                    val lastVisibleItem = manager.findLastVisibleItemPosition()

                    /*
                        1. 当前所有元素都可见(第一个元素在屏幕中且最后一个元素在屏幕中)
                        2. 第一个元素不在屏幕中且最后一个元素在屏幕中
                     */
                    canAutoScrolling = (firstVisibleItem <= 0 && lastVisibleItem >= itemCount - 1)
                            || (firstVisibleItem > 0 && lastVisibleItem == itemCount - 1)
                }
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val manager = requireView().findViewById<RecyclerView>(R.id.rcv_messages_list).layoutManager
            if (manager is LinearLayoutManager) {
                when {
                    // Once the last item is on screen, the floating button hides. Reaching the top
                    // only writes a log line.
                    manager.findLastVisibleItemPosition() == mMessageAdapter.itemCount - 1 -> {
                        mFloatingButtonAnimator?.show = false
                    }
                    manager.findFirstCompletelyVisibleItemPosition() == 0 && manager.findLastVisibleItemPosition() < mMessageAdapter.itemCount - 1 -> {
                        Timber.d("scroll to top")
                    }
                }
            }
        }
    }

    /**
     * Message rows come from messageList, with each adapter position used directly as the list
     * index. Each row's view type is its layout id.
     */
    inner class Adapter : RecyclerView.Adapter<ChatMsgViewHolder>(),
            BaseMsgViewHolderListener {

        var messageList: ArrayList<IMMessage> = arrayListOf()
        var locker: Any = Any()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatMsgViewHolder {
            // TIP rows reuse TimestampMsgViewHolder with their own layout id. Any id not listed
            // falls back to NormalMsgViewHolder.
            return when (viewType) {
                R.layout.item_timestamp_message ->
                    TimestampMsgViewHolder(context!!, parent)
                R.layout.item_tip_message ->
                    TimestampMsgViewHolder(context!!, parent)
                R.layout.item_connect_message ->
                    ConnectionMsgViewHolder(context!!, parent)
                R.layout.item_system_message ->
                    SystemMsgViewHolder(context!!, parent)
                R.layout.item_ban_message ->
                    BanMsgViewHolder(context!!, parent)
                R.layout.item_live_reward ->
                    RewardMsgViewHolder(context!!, parent)
                else -> NormalMsgViewHolder(context!!, parent)
            }
        }

        override fun getItemCount(): Int {
            return messageList.size
        }

        override fun onBindViewHolder(holder: ChatMsgViewHolder, position: Int) {
            // getOrNull makes a position outside the list bind nothing instead of throwing.
            messageList.getOrNull(position)?.let { message ->
                holder.bind(message, badgeName)
            }
        }

        override fun onViewAttachedToWindow(holder: ChatMsgViewHolder) {
            super.onViewAttachedToWindow(holder)
            // A holder gets the listener only while attached and loses it on detach, so recycled
            // holders do not keep a reference to the adapter.
            holder.setInteractiveListener(this)
        }

        override fun onViewDetachedFromWindow(holder: ChatMsgViewHolder) {
            super.onViewDetachedFromWindow(holder)
            holder.setInteractiveListener(null)
        }

        override fun getItemViewType(position: Int): Int {
            return messageList.getOrNull(position)?.let { message ->
                Timber.d("message.type: ${message.type}")
                // This when has no else, so it covers every IMMessageType value. A position
                // outside the list falls back to the normal message layout.
                when (message.type) {
                    IMMessageType.NORMAL -> R.layout.item_normal_message
                    IMMessageType.TIMESTAMP ->  R.layout.item_timestamp_message
                    IMMessageType.TIP ->  R.layout.item_tip_message
                    IMMessageType.CONNECT ->  R.layout.item_connect_message
                    IMMessageType.SYSTEM ->  R.layout.item_system_message
                    IMMessageType.BAN ->  R.layout.item_ban_message
                    IMMessageType.REWARD ->  R.layout.item_live_reward
                }
            } ?: R.layout.item_normal_message
        }

        override fun onItemInteract(tag: String, action: String) {
            // The tag is compared with the connection holder's simple class name. Only its "retry"
            // action re-enters the chat room, and all other interactions are ignored.
            if (ConnectionMsgViewHolder::class.java.simpleName == tag && "retry" == action) {
                mLiveChatPresenter.enterChatRoom()
            }
        }
    }


    /**
     * 设置分组界面适配器
     */
    private var mAdapter: LiveGroupAdapter? = null

    /**
     * pk dialog
     */
    private var groupPkDialog: GroupPkDialog? = null

    override fun selectGroupResult(
        isSuccess: Boolean,
        groups: List<Group>?,
        groupId: String?,
        message: String?
    ) {
        // On success the screen switches from the group list to the messages, and the statistics
        // panel is requested. A pick dialog then opens with the groups sorted by
        // LiveChatFragmentMemberNumComparator.
        if(isSuccess){
            requireView().findViewById<CircularProgressButton>(R.id.btn_select_group).progress = 100
            requireView().findViewById<RecyclerView>(R.id.rcv_course_groups).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rcv_messages_list).visibility = View.VISIBLE
            requireView().findViewById<CircularProgressButton>(R.id.btn_select_group).visibility = View.GONE
            mListener?.onFragmentInteraction(TAG, ACTION_SHOW_LIVE_STATISTICS, null)
            requireView().findViewById<ConstraintLayout>(R.id.loadding_view).visibility = View.GONE
            requireView().findViewById<Button>(R.id.retry_chat).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.loading_layout).visibility = View.GONE
            // Any earlier pick dialog is dismissed first, so only one is ever shown.
            groupPkDialog?.dismiss()
            groupPkDialog = GroupPkDialog.Builder(context!!).apply {
                this.groups = groups?.sortedWith(LiveChatFragmentMemberNumComparator())
                this.groupid = groupId
            }.show()
        }else{
            // On failure the toast appears only when a message came back. Progress -1 makes the
            // select button tappable again, and the retry screen is shown.
            message?.let { ToastUtil.showToast(context, it) }
            requireView().findViewById<CircularProgressButton>(R.id.btn_select_group).progress = -1
            requireView().findViewById<ConstraintLayout>(R.id.loadding_view).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.retry_chat).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.loading_layout).visibility = View.GONE
        }
    }

    override fun showGroupsDetail(isSuccess: Boolean, list: List<Group>?, string: String?) {
        // A successful result with a null list skips group picking and goes straight into the chat
        // room. A non-null list fills the group list and shows the select button. A failure shows
        // the retry screen.
        if (isSuccess) {
            if(list==null){
                requireView().findViewById<RecyclerView>(R.id.rcv_course_groups).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.rcv_messages_list).visibility = View.VISIBLE
                mLiveChatPresenter.startEnterChatRoom(context!!)
            }else{
                requireView().findViewById<ConstraintLayout>(R.id.loadding_view).visibility = View.GONE
                requireView().findViewById<Button>(R.id.retry_chat).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.loading_layout).visibility = View.GONE
                // A second call with a new list keeps the adapter and data created the first time.
                if (mAdapter == null) {
                    mAdapter = LiveGroupAdapter(context!!)
                    mAdapter!!.datas = list
                }
                requireView().findViewById<RecyclerView>(R.id.rcv_course_groups).apply {
                    layoutManager = LinearLayoutManager(context)
                    adapter = mAdapter
                }
                requireView().findViewById<CircularProgressButton>(R.id.btn_select_group).visibility =
                    View.VISIBLE
            }
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.loadding_view).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.loading_layout).visibility = View.GONE
            requireView().findViewById<Button>(R.id.retry_chat).visibility = View.VISIBLE
        }
        return
    }

    override fun shouldSelectGroup(isSuccess: Boolean, isSelect: Boolean?) {
        // A null isSelect is treated like true, so the group list is shown and the statistics
        // panel is hidden. btn_select_group stays hidden here and only showGroupsDetail makes it
        // visible.
        if (isSuccess) {
            requireView().findViewById<ConstraintLayout>(R.id.loadding_view).visibility = View.GONE
            requireView().findViewById<Button>(R.id.retry_chat).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.loading_layout).visibility = View.GONE
            if (isSelect==null||isSelect) {
                requireView().findViewById<RecyclerView>(R.id.rcv_course_groups).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rcv_messages_list).visibility = View.GONE
                requireView().findViewById<CircularProgressButton>(R.id.btn_select_group).visibility = View.GONE
                mListener?.onFragmentInteraction(TAG, ACTION_HIDE_LIVE_STATISTICS, null)
            } else {
                requireView().findViewById<RecyclerView>(R.id.rcv_course_groups).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.rcv_messages_list).visibility = View.VISIBLE
                requireView().findViewById<CircularProgressButton>(R.id.btn_select_group).visibility = View.GONE
            }
        }else{
            requireView().findViewById<ConstraintLayout>(R.id.loadding_view).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.retry_chat).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.loading_layout).visibility = View.GONE
        }
        return
    }

    override fun onEnterChatRoom(success: Boolean) {
        // On a failed entry nothing changes. The filter button is shown through msgHandler.post,
        // so the change runs on the looper msgHandler was created on.
        if (success) {
            mListener?.onFragmentInteraction(TAG, ACTION_NEED_INIT_SCORE, null)
            msgHandler.post(object : Runnable {
                override fun run() {
                    requireView().findViewById<View>(R.id.btn_filter_message).visibility = View.VISIBLE
                }
            })
        }
    }

    /**
     * Posted through msgHandler, so the seconds label on the select button is updated on the
     * handler's thread.
     */
    override fun Countdown(count: Int) {
        msgHandler.post(object : Runnable {
            override fun run() {
                requireView().findViewById<CircularProgressButton>(R.id.btn_select_group).setText("确定 ${count}秒")
            }
        })

    }

    override fun receiveGiftMsg(msg: MessageContent?, info: MessageInfo?) {
        // Gift messages are dropped while the fragment is not visible or when either argument is
        // null. The push happens under the gift adapter's locker.
        if(isVisible){
            if(msg!=null && info!=null){
                mGiftAdapter?.let{
                    synchronized(it.locker){
                        it.push(msg,info)
                    }
                }
            }
        }
    }

    override fun onInviteToRoom() {
        mListener?.onFragmentInteraction(TAG, ACTION_RTN_ROOM_INVITE)
    }

    override fun onKickOffRoom() {
        mListener?.onFragmentInteraction(TAG, ACTION_RTN_ROOM_KICK)
    }

    override fun onUserForceOffline() {
        // mListener is notified before the context check, so the host hears about the forced
        // logout even when detached.
        mListener?.onFragmentInteraction(TAG, ACTION_USER_FORCE_OFFLINE)

        context ?: return

        // Only one offline dialog is shown at a time. It cannot be cancelled by back or an outside
        // touch, and its button sends ACTION_HOME_UP.
        if (mOfflineDialog?.isShowing == true) {
            return
        }


        mOfflineDialog = LiveAlertDialog.Builder(context!!).apply {
            this.message = getString(R.string.kicked_by_other_device)
            this.neutralText = getString(R.string.known)
            this.onNeutral = {
                mListener?.onFragmentInteraction(TAG, ACTION_HOME_UP, null)
            }
            this.cancelable = false
            this.cancelableTouchOutside = false
            this.hideSystemUI = true
        }.show()
    }

    override fun giveGiftForResult(isSuccess: Boolean,isUseSocreSuccess:Boolean,message:String) {
        // Returns quietly when the view is gone. Progress is set back to 0, so the give button
        // accepts taps again.
        val view = view ?: return
        view.findViewById<CircularProgressButton>(R.id.chat_gift_give_btn).progress = 0
        // The success view appears only when both flags are true. Any other result shows the
        // returned message as a toast.
        if (isSuccess && isUseSocreSuccess) {
            view.findViewById<ConstraintLayout>(R.id.give_score_success_view).visibility = View.VISIBLE
        } else {
            ToastUtil.showToast(context, message)
        }
    }

    override fun onShowGift(gift: GiftType?) {
    }


    @SuppressLint("SetTextI18n")
    private fun startCountdownBan(){
        // Any running countdown is stopped first, so only one interval ever writes the label.
        disposable?.disposeIfNot()
        disposable = null
        // The -1 branch and values above 5000 only set a fixed label and start no countdown. Any
        // other negative value lifts the personal ban at once, and the input comes back unless the
        // whole room is muted.
        if(banTimeCount == -1){
            requireView().findViewById<TextView>(R.id.tv_silence).text = "永久禁言"
            return
        }else if(banTimeCount > 5000){
            requireView().findViewById<TextView>(R.id.tv_silence).text = "本堂课禁言"
            return
        }else if(banTimeCount<0){
            requireView().findViewById<TextView>(R.id.tv_silence).text = "已禁言"
            mLiveChatPresenter.isPersonalBanned = false
            disposable?.disposeIfNot()
            disposable = null
            if(!mLiveChatPresenter.isWholeBanned){
                requireView().findViewById<TextView>(R.id.tv_silence).visibility = View.INVISIBLE
                requireView().findViewById<ChatInputView>(R.id.civ_chat_input).visibility = View.VISIBLE
            }
            return
        }
        if(disposable==null){
            // Ticks right away and then every 60 seconds on the main thread. Example with 150: the
            // first tick shows 2 minutes and leaves 90, the next shows 1 minute and leaves 30, the
            // third shows the about-to-unmute label and leaves -30, and the fourth lifts the ban.
            disposable = Observable.interval(0, 60, TimeUnit.SECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeBy (
                    onNext = {
                        if(banTimeCount > 0){
                            // Whole minutes, rounded down. For example, 119 seconds gives 1.
                            val minCount = banTimeCount / 60
                            when{
                                minCount > 0 ->{
                                    requireView().findViewById<TextView>(R.id.tv_silence).text = "已禁言（还有 ${minCount} 分钟解禁）"
                                }
                                minCount == 0&& banTimeCount>0 ->{
                                    requireView().findViewById<TextView>(R.id.tv_silence).text = "即将解禁"
                                }
                                else->{
                                    requireView().findViewById<TextView>(R.id.tv_silence).text = "已禁言"
                                    mLiveChatPresenter.isPersonalBanned = false
                                    disposable?.disposeIfNot()
                                    disposable = null
                                    if(!mLiveChatPresenter.isWholeBanned){
                                        requireView().findViewById<TextView>(R.id.tv_silence).visibility = View.INVISIBLE
                                        requireView().findViewById<ChatInputView>(R.id.civ_chat_input).visibility = View.VISIBLE
                                    }
                                }
                            }
                            // The count drops after the label is drawn and is copied to the
                            // presenter, so it keeps the remaining time.
                            banTimeCount -= 60
                            mLiveChatPresenter.userBanTimeCount = banTimeCount
                        }else{
                            // Reached once the count is at or below 0. It clears the personal ban
                            // and stops the interval, and it brings the input back only when the
                            // whole room is not muted.
                            requireView().findViewById<TextView>(R.id.tv_silence).text = "已禁言"
                            mLiveChatPresenter.isPersonalBanned = false
                            disposable?.disposeIfNot()
                            disposable = null
                            if(!mLiveChatPresenter.isWholeBanned){
                                requireView().findViewById<TextView>(R.id.tv_silence).visibility = View.INVISIBLE
                                requireView().findViewById<ChatInputView>(R.id.civ_chat_input).visibility = View.VISIBLE
                            }
                        }
                    }
                )
        }
    }

    override fun onSilenceToggle(silence: Boolean, message: String?,banTimeCount:Int) {
        // The count is stored before the checks, so a repeated toggle still updates it. Only a
        // real change of state restarts the countdown.
        this.banTimeCount = banTimeCount
        Timber.d("onSilenceToggle, silence: $silence message: $message")
        when {
            // Both early returns leave the function, so the floating button below is only hidden
            // when the state changes.
            context == null -> return
            isSilence == silence -> return
            else -> {
                isSilence = silence
                requireView().findViewById<ChatInputView>(R.id.civ_chat_input).visibility = when (isSilence) {
                    true -> View.INVISIBLE
                    else -> View.VISIBLE
                }

                requireView().findViewById<TextView>(R.id.tv_silence).visibility = when(isSilence){
                    true->{
                        // With a count of 0, no countdown starts and the banner keeps whatever
                        // text it already had.
                        if(banTimeCount!=0){
                            startCountdownBan()
                        }
                        View.VISIBLE
                    }
                    else -> View.INVISIBLE
                }

                if (isSilence == true) {
                    // Muting asks the host to close the keyboard. A dialog appears only for a
                    // non-empty message and replaces any earlier one.
                    mListener?.onFragmentInteraction(TAG, ACTION_HIDE_INPUT_METHOD)
                    if (message != null && message.isNotEmpty()) {
                        mSilenceDialog?.dismiss()
                        mSilenceDialog = LiveAlertDialog.Builder(context!!).apply {
                            this.message = message
                            this.neutralText = getString(R.string.known)
                            this.hideSystemUI = true
                        }.show()
                    }
                } else {
                    // Unmuting closes the mute dialog and stops the countdown.
                    mSilenceDialog?.dismiss()
                    disposable?.disposeIfNot()
                    disposable = null
                }
            }
        }
        // Runs after any change of silence state and hides the new-message button directly,
        // without animation.
        requireView().findViewById<Button>(R.id.btn_new_message_floating_alert)?.visibility = View.INVISIBLE
    }

    override fun showTeacherMessage(msg: SpannableStringBuilder?) {
    }

    override fun onChatRoomMemberChanged(num: Long) {
        Timber.d("onChatRoomMemberChanged num: $num")
        // The count is sent in a Bundle under ARGS_ONLINE_NUMBER with ACTION_ONLINE_NUMBER_CHANGE.
        mListener?.onFragmentInteraction(TAG, ACTION_ONLINE_NUMBER_CHANGE, Bundle().also {
            it.putLong(ARGS_ONLINE_NUMBER, num)
        })
    }

    fun hideChatInput() {
        requireView().findViewById<ChatInputView>(R.id.civ_chat_input).visibility = View.INVISIBLE
    }

    fun onSilenceToggled(silence: Boolean) {
        mLiveChatPresenter.onSilenceToggled(silence)
    }

    /**
     * Full-screen toggling is allowed only while the message list is not scrolling.
     */
    fun canToggleFullScreen(): Boolean {
        return messageListState == RecyclerView.SCROLL_STATE_IDLE
    }

    /**
     * Holds this fragment and is attached to the chat input view in onViewCreated.
     */
    private val mOnChatInputListener = LiveChatFragmentOnChatInputListener(this)

    /**
     * One handler for the fragment's life. The presenter gets this same instance in onAttach.
     */
    private val msgHandler = MessageHandler(this)

    /**
     * A new value rebinds every row, since each bind passes badgeName, and is then sent to the
     * presenter. Setting the same value does nothing.
     */
    var badgeName: String by Delegates.observable("") { _, oldValue, newValue ->
        if (oldValue != newValue) {
            mMessageAdapter.notifyDataSetChanged()
            mLiveChatPresenter.updateBadgeName(newValue)
        }
    }

    /**
     * A changed name rebinds every visible row. An equal value is ignored.
     */
    var studentDisplayName: String by Delegates.observable("") { _, oldValue, newValue ->
        if (oldValue != newValue) {
            mMessageAdapter.notifyDataSetChanged()
        }
    }

    var lastSendMsgMills = 0L

    /**
     * Holds the fragment through a WeakReference, so queued messages do not keep it alive. The
     * no-argument Handler uses the looper of the thread that creates the fragment.
     */
    private class MessageHandler constructor(fragment: LiveChatFragment) : Handler() {

        private val ref: WeakReference<LiveChatFragment> = WeakReference(fragment)

        private val mFrag: LiveChatFragment?
            get() {
                return ref.get()
            }

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            mFrag?.run {
                // Messages that arrive while the fragment is hidden, paused or not added are
                // dropped, not postponed.
                if (!userVisibleHint || isPaused || !isAdded) {
                    return
                }
                when (msg.what) {
                    MSG_SCROLL_TO_BOTTOM_AFTER_LAYOUT -> {
                        if (messageListState == RecyclerView.SCROLL_STATE_IDLE) {
                            canAutoScrolling = true
                        }
                    }
                    MSG_SCROLL_TO_BOTTOM_IMMEDIATE -> { forceScrolling = true }
                    MSG_TOGGLE_FILTER_ENABLE -> {
                        // The filter's current state is read from the indicator icon's visibility.
                        // desc labels the action about to happen: turning teacher-only off or on.
                        val oldState = requireView().findViewById<ImageView>(R.id.iv_filter_message_on).visibility == View.VISIBLE
                        val desc =
                            if (requireView().findViewById<ImageView>(R.id.iv_filter_message_on).visibility == View.VISIBLE) {
                                "关闭只看老师发言"
                            } else {
                                "开启只看老师发言"
                            }
                        // Both analytics events are sent before the state flips, so they describe
                        // the change being made.
                        ClientStatisticsManager.onEvent(context, JSONObject().apply {
                            put(Key.PAGE_NAME, Page.LIVE)
                            put(Key.EVEBT_ID, "只看老师发言")
                            put(Key.EVEBT_LABEL, desc)
                        }, JSONObject().apply {
                            put(Key.LESSON_ID, mCourseId)
                        })

                        if (oldState) {
                            TCAgent.onEvent(context, TAG, "直播界面查看所有人发言")
                        } else {
                            TCAgent.onEvent(context, TAG, "直播界面只看助教发言")
                        }
                        mListener?.onFragmentInteraction(TAG, ACTION_HIDE_INPUT_METHOD)
                        // The new state is the opposite of the old one. It sets the indicator icon
                        // and is passed to the presenter as the filter setting.
                        val newState = !oldState
                        requireView().findViewById<ImageView>(R.id.iv_filter_message_on).visibility =
                            when (newState) {
                                true -> View.VISIBLE
                                else -> View.INVISIBLE
                            }
                        mLiveChatPresenter.setFilterEnabled(newState)
                    }
                }
            }
        }
    }

}
