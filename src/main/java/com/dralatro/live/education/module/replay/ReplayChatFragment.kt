/*
 * Shows the chat log of a lesson replay in a RecyclerView and lets the user switch between that
 * log and a list of other replays of the course. The fragment builds a ReplayChatModel and
 * ReplayChatPresenter for the lesson in onAttach and hands the presenter to a hosting
 * ReplayActivity. The presenter calls back through the IReplayChatView methods (onNewMessages,
 * onFilterMessageEnabled, onMessageClear, onChatLogLoaded), which edit the adapter's messageList.
 * After each layout, ChatLayoutManager either scrolls to the newest message or reveals a floating
 * alert button, depending on canAutoScrolling, which the scroll listener recomputes whenever
 * scrolling stops. Picking another replay detaches the old model and presenter, builds a new pair
 * for that lesson and reports the choice to mListener.
 */
package com.dralatro.live.education.module.replay

import android.animation.Animator
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.dralatro.live.education.R
import com.dralatro.live.education.feature.IReplayChatModel
import com.dralatro.live.education.feature.IReplayChatPresenter
import com.dralatro.live.education.feature.IReplayChatView
import com.dralatro.live.education.fragment.BaseFragment
import com.dralatro.live.education.im.IMMessage
import com.dralatro.live.education.im.IMMessageType
import com.dralatro.live.education.model.ReplayChatModel
import com.dralatro.live.education.module.statistics.ClientStatisticsManager
import com.dralatro.live.education.module.statistics.Key
import com.dralatro.live.education.module.statistics.Page
import com.dralatro.live.education.presenter.ReplayChatPresenter
import com.dralatro.live.education.util.Helper
import com.dralatro.live.education.util.setOnclickAnimation
import com.dralatro.live.education.viewholder.BanMsgViewHolder
import com.dralatro.live.education.viewholder.BaseMsgViewHolderListener
import com.dralatro.live.education.viewholder.ChatMsgViewHolder
import com.dralatro.live.education.viewholder.ConnectionMsgViewHolder
import com.dralatro.live.education.viewholder.NormalMsgViewHolder
import com.dralatro.live.education.viewholder.SystemMsgViewHolder
import com.dralatro.live.education.viewholder.TimestampMsgViewHolder
import com.dralatro.live.education.widget.ChatInputView

import kotlinx.android.synthetic.main.fragment_live_chat.*

import org.jetbrains.anko.AnkoLogger
import org.json.JSONObject

import timber.log.Timber

/**
 * Implementing ReplayListsView.ReplayListListener lets the replay list report picks and outdated
 * state back through onClickReplayItem and onUpdateOutDateState.
 */
class ReplayChatFragment : BaseFragment(), AnkoLogger,
        IReplayChatView, View.OnClickListener, ReplayListsView.ReplayListListener {

    companion object {

        /**
         * Duration in milliseconds of each show or hide animation run by FloatingButtonAnimator.
         */
        const val FLOATING_BTN_ANIMATION_DURATION = 500L

        /**
         * Each argument key is prefixed with the fully qualified class name, so it cannot collide
         * with other keys in the same Bundle.
         */
        val ARG_PERSON = ReplayChatFragment::class.java.name + ".args.PERSON"
        val ARG_LESSON_ID = ReplayChatFragment::class.java.name + ".args.LESSON_ID"
        val ARG_COURSE_ID = ReplayChatFragment::class.java.name + ".args.COURSE_ID"
        val ARG_JUST_SHOW_OWN = ReplayChatFragment::class.java.name + ".args.JUST_SHOW_OWN"

        /**
         * justShowOwn has a default but courseId after it has none, so a caller who skips
         * justShowOwn must pass courseId by name.
         */
        fun newInstance(person: Int, lessonID: String, justShowOwn: Boolean = false,courseId: String): ReplayChatFragment {
            val fragment = ReplayChatFragment()
            fragment.arguments = Bundle().apply {
                putInt(ARG_PERSON, person)
                putString(ARG_COURSE_ID,courseId)
                putString(ARG_LESSON_ID, lessonID)
                putBoolean(ARG_JUST_SHOW_OWN, justShowOwn)
            }
            return fragment
        }
    }

    /**
     * Read lazily from the arguments; arguments!! throws if the fragment was created without a
     * Bundle such as the one newInstance builds.
     */
    private val courseId by lazy {
        arguments!!.getString(ARG_COURSE_ID)
    }
    /**
     * One-shot flag: set by onFilterMessageEnabled and cleared by the next
     * ChatLayoutManager.onLayoutCompleted, which then scrolls to the bottom whatever
     * canAutoScrolling says.
     */
    private var forceScrolling: Boolean = false
    /**
     * When true, the filter is switched on in onViewCreated, the filter button is never shown, and
     * onNewMessages skips trimming the list.
     */
    private val justShowOWwn by lazy { arguments!!.getBoolean(ARG_JUST_SHOW_OWN) }
    private var mFloatingButtonAnimator: FloatingButtonAnimator? = null
    /**
     * Holds the last scroll state reported by messageListScrollListener; nothing in this class
     * reads it.
     */
    private var messageListState: Int = 0
    private var replayChatModel: IReplayChatModel? = null
    private var replayChatPresenter: IReplayChatPresenter? = null
    private var toast: Toast? = null
    private val gson = Gson()
    /**
     * Starts empty, is filled from the arguments, and is replaced by the lesson of a replay chosen
     * in onClickReplayItem.
     */
    private var lessonID =""

    override fun onAttach(context: Context) {
        super.onAttach(context)
        lessonID = arguments?.getString(ARG_LESSON_ID) ?: ""
        // The model is created before the presenter because presenter.attach receives it together
        // with this view.
        replayChatModel = ReplayChatModel(getContext()!!, lessonID)

        replayChatPresenter = ReplayChatPresenter(getContext()!!)
        replayChatPresenter?.attach(this@ReplayChatFragment, replayChatModel)
        // Only a ReplayActivity host receives the presenter; the first argument of bindPresenter
        // is passed as null.
        if (context is ReplayActivity) {
            context.bindPresenter(null, replayChatPresenter)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_chat, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reads the lesson ID from the arguments again, resetting lessonID to the value given to
        // newInstance.
        lessonID = arguments?.getString(ARG_LESSON_ID) ?: ""
        // The animator is created only after a global layout, because its lazy translationY reads
        // the button height, which is zero before layout; the null check keeps one instance
        // although the listener is never removed.
        view.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (mFloatingButtonAnimator == null) {
                    mFloatingButtonAnimator = FloatingButtonAnimator()
                }
            }
        })

        var messagesList = view.findViewById<RecyclerView>(R.id.rcv_messages_list)
        // ChatLayoutManager decides after every layout whether to jump to the newest message; with
        // itemAnimator null, inserts and removals show without item animations.
        messagesList.layoutManager = ChatLayoutManager(messagesList.context)
        messagesList.adapter = messageAdapter
        messagesList.addOnScrollListener(messageListScrollListener)
        messagesList.itemAnimator = null

        // The chat tab starts highlighted; tapping it highlights the chat title, dims the replay
        // title and hides the replay list.
        view.findViewById<TextView>(R.id.tv_course_chat_title).apply {
            isEnabled = true
            setTextColor(ContextCompat.getColor(context, R.color.top_message_text))
            setOnclickAnimation()
        }.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                view.findViewById<TextView>(R.id.tv_course_replay_title).apply {
                    setTextColor(ContextCompat.getColor(context, R.color.top_message_text2))
                }

                view.findViewById<TextView>(R.id.tv_course_chat_title).apply {
                    setTextColor(ContextCompat.getColor(context, R.color.top_message_text ))
                }
                view.findViewById<ReplayListsView>(R.id.view_replay_list).apply {
                    visibility = View.GONE
                }
            }
        })

        view.findViewById<View>(R.id.title_divide).apply {
            visibility =View.VISIBLE
        }
        view.findViewById<TextView>(R.id.tv_course_replay_title).apply {
            visibility = View.VISIBLE
            setOnclickAnimation()
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Toggles the replay list: when it is hidden, show it, call checkReplays, swap
                    // the title colors and log an opening event; otherwise swap the colors back,
                    // hide the list and log a closing event.
                    if(view.findViewById<ReplayListsView>(R.id.view_replay_list).visibility!= View.VISIBLE){
                        view.findViewById<ReplayListsView>(R.id.view_replay_list).apply {
                            visibility = View.VISIBLE
                        }
                        view.findViewById<ReplayListsView>(R.id.view_replay_list).checkReplays()
                        view.findViewById<TextView>(R.id.tv_course_replay_title).apply {
                            setTextColor(ContextCompat.getColor(context, R.color.top_message_text ))
                        }

                        view.findViewById<TextView>(R.id.tv_course_chat_title).apply {
                            setTextColor(ContextCompat.getColor(context, R.color.top_message_text2))
                        }
                        ClientStatisticsManager.onEvent(context,JSONObject().apply {
                            put(Key.PAGE_NAME,Page.LIVE)
                            put(Key.EVEBT_ID,"回放列表操作")
                            put(Key.EVEBT_LABEL,"开启回放列表")
                        })
                    }else{
                        view.findViewById<TextView>(R.id.tv_course_replay_title).apply {
                            setTextColor(ContextCompat.getColor(context, R.color.top_message_text2))
                        }

                        view.findViewById<TextView>(R.id.tv_course_chat_title).apply {
                            setTextColor(ContextCompat.getColor(context, R.color.top_message_text))
                        }
                        view.findViewById<ReplayListsView>(R.id.view_replay_list).apply {
                            visibility = View.GONE
                        }
                        ClientStatisticsManager.onEvent(context,JSONObject().apply {
                            put(Key.PAGE_NAME,Page.LIVE)
                            put(Key.EVEBT_ID,"回放列表操作")
                            put(Key.EVEBT_LABEL,"关闭回放列表")
                        })
                    }
                }
            })
        }

        // The filter button starts INVISIBLE and is revealed by onChatLogLoaded once the log has
        // loaded, unless justShowOWwn is set.
        view.findViewById<View>(R.id.btn_filter_message).apply {
            visibility = View.INVISIBLE
            setOnclickAnimation()
        }.setOnClickListener(this)

        // Starts loading the replay list for this course and lesson, registering this fragment as
        // its listener; listener@ is only a label on the this expression.
        view.findViewById<ReplayListsView>(R.id.view_replay_list).requestReplays(courseId,lessonID,listener@this@ReplayChatFragment)
        // The chat input, the silence notice, the filter indicator, the new-message alert and the
        // bottom background all start hidden in this screen.
        view.findViewById<ChatInputView>(R.id.civ_chat_input).visibility = View.GONE
        view.findViewById<TextView>(R.id.tv_silence).visibility = View.GONE
        view.findViewById<ImageView>(R.id.iv_filter_message_on).visibility = View.INVISIBLE
        view.findViewById<Button>(R.id.btn_new_message_floating_alert).apply {
            visibility = View.INVISIBLE
        }.setOnClickListener(this)

        view.findViewById<View>(R.id.v_bottom_background).visibility = View.GONE

        // Only-own mode turns the filter on through the presenter and re-hides the filter button
        // and its indicator.
        if (justShowOWwn) {
            replayChatPresenter?.setFilterMessageEnabled(true)
            view.findViewById<View>(R.id.btn_filter_message).visibility = View.INVISIBLE
            view.findViewById<ImageView>(R.id.iv_filter_message_on).visibility = View.INVISIBLE
        }
    }

    /**
     * Dispatches by comparing the clicked view with the synthetic view references of this layout.
     */
    override fun onClick(v: View?) {
        when {
            v == btn_new_message_floating_alert -> {
                // Taps are ignored while the alert is sliding in or out.
                if (mFloatingButtonAnimator?.isAnimating == true) {
                    return
                }
                // Jumps to the newest message and re-enables auto scrolling, so later layouts keep
                // following new messages; with an empty list the position is -1.
                rcv_messages_list.scrollToPosition(messageAdapter.messageList.size - 1)
                canAutoScrolling = true
            }
            v == btn_filter_message -> {
                // Returns early whenever Helper.canPerformClick() returns false.
                if (!Helper.canPerformClick()) {
                    return
                }
                ClientStatisticsManager.onEvent(context,JSONObject().apply {
                    put(Key.PAGE_NAME,Page.VIDEO_BACK)
                    put(Key.EVEBT_ID,"只看老师发言")
                    put(Key.EVEBT_LABEL,if(iv_filter_message_on.visibility == View.VISIBLE)"关闭只看老师发言" else "开启只看老师发言")
                },JSONObject().apply {
                    put(Key.LESSON_ID,lessonID)
                })
                // The indicator's visibility stands for the current filter state: INVISIBLE asks
                // the presenter to enable the filter, VISIBLE to disable it, and
                // onFilterMessageEnabled then updates the indicator.
                replayChatPresenter?.setFilterMessageEnabled(iv_filter_message_on.visibility == View.INVISIBLE)
            }
        }
    }

    /**
     * The old model and presenter are detached and dropped before the new pair for
     * replay.lesson_id is attached, so the old presenter stops reporting to this view; the message
     * list itself is not cleared here.
     */
    override fun onClickReplayItem(replay: Replay,isOutdated:Int) {
        lessonID = replay.lesson_id
        replayChatModel?.onDetach()
        replayChatModel = null
        replayChatPresenter?.detach()
        replayChatPresenter = null


        replayChatModel = ReplayChatModel(context!!,lessonID)
        replayChatPresenter = ReplayChatPresenter(context!!)
        replayChatPresenter?.attach(this@ReplayChatFragment,replayChatModel)

        // context is a property, so Kotlin cannot smart-cast it after the is check and an explicit
        // cast is needed.
        if(context is ReplayActivity){
            (context as ReplayActivity).bindPresenter(null,replayChatPresenter)
        }

        // Sends the chosen replay serialized to JSON by Gson, together with its isOutdated value,
        // to the fragment's listener.
        mListener?.onFragmentInteraction(TAG,ReplayActivity.ACTION_CHECKOUT_REPLAY,Bundle().apply {
            putString(ReplayActivity.EXTRA_REPLAY,gson.toJson(replay))
            putInt(ReplayActivity.EXTRA_IS_OUTDATED,isOutdated)
        })
    }

    /**
     * Passes the outdated state reported by the replay list straight on to mListener.
     */
    override fun onUpdateOutDateState(isOutdated:Int) {
        mListener?.onFragmentInteraction(TAG,ReplayActivity.ACTION_UPDATE_OUTDATE,Bundle().apply {
            putInt(ReplayActivity.EXTRA_IS_OUTDATED,isOutdated)
        })
    }

    /**
     * True while the user is viewing the bottom of the list, so new messages scroll into view;
     * false shows the floating alert instead.
     */
    private var canAutoScrolling = true

    /**
     * Created with the fragment, so presenter callbacks before onViewCreated still have a list to
     * write into.
     */
    private val messageAdapter = Adapter()

    private val messageListScrollListener = object : RecyclerView.OnScrollListener() {

        // When scrolling stops, auto scrolling stays on only if the last item is visible. With 10
        // items: first 0 and last 9 gives true; first 3 and last 9 gives true; first 2 and last 7
        // gives false; first 0 and last 8 also gives false.
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            Timber.d("====SCROLL==== newState $newState")
            messageListState = newState
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Returns without changes if the layout manager is not a LinearLayoutManager.
                val layoutManager = rcv_messages_list.layoutManager as? LinearLayoutManager ?: return
                val count = messageAdapter.itemCount
                val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
                val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                canAutoScrolling = if (firstVisibleItem <= 0 && lastVisibleItem >= count - 1) {
                    true
                } else {
                    firstVisibleItem > 0 && lastVisibleItem == count - 1
                }
            }
        }

        // Reaching the last item hides the floating alert; reaching the very top with the bottom
        // out of view is only logged.
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val layoutManager = rcv_messages_list.layoutManager as? LinearLayoutManager ?: return
            when {
                layoutManager.findLastVisibleItemPosition() == messageAdapter.itemCount - 1 -> {
                    mFloatingButtonAnimator?.show = false
                }
                layoutManager.findFirstCompletelyVisibleItemPosition() == 0 && layoutManager.findLastVisibleItemPosition() < messageAdapter.itemCount - 1 -> {
                    Timber.d("scroll to top")
                }
            }
        }

    }

    /**
     * Pauses the presenter whenever the fragment stops being visible.
     */
    override fun onStop() {
        super.onStop()
        replayChatPresenter?.onPause()
    }

    /**
     * The presenter is detached before super.onDestroy(), so it stops calling back into this
     * fragment.
     */
    override fun onDestroy() {
        replayChatPresenter?.detach()
        super.onDestroy()
    }


    /**
     * The filter button becomes usable only once the chat log has loaded, and never in only-own
     * mode.
     */
    override fun onChatLogLoaded() {
        if (!justShowOWwn) {
            btn_filter_message.visibility = View.VISIBLE
        }
    }

    /**
     * Replaces the whole list with the presenter's current (filtered or unfiltered) messages;
     * forceScrolling makes the layout after notifyDataSetChanged land on the last message even
     * when auto scrolling is off.
     */
    override fun onFilterMessageEnabled(enabled: Boolean) {
        iv_filter_message_on.visibility =
                if (enabled) View.VISIBLE else View.INVISIBLE

        forceScrolling = true
        messageAdapter.messageList.clear()
        messageAdapter.messageList.addAll(replayChatPresenter?.getMessagesList() ?: emptyList())
        messageAdapter.notifyDataSetChanged()
        rcv_messages_list.scrollToPosition(messageAdapter.messageList.size - 1)
    }

    /**
     * Empties the list and redraws it with a full data-set change.
     */
    override fun onMessageClear() {
        messageAdapter.messageList.clear()
        messageAdapter.notifyDataSetChanged()
    }

    /**
     * Appends under the adapter's locker; an empty array changes nothing and sends no
     * notification.
     */
    override fun onNewMessages(messages: Array<IMMessage>) {
        if (messages.isNotEmpty()) {
            with(messageAdapter) {
                synchronized(locker) {
                    // Once the list grows past 600 entries, keep only the latest 50
                    if (messageList.size > 600 && !justShowOWwn) {
                        // Example: with 601 messages, indices 551 to 600 are copied into
                        // data[0..49], removal of 551 items from position 0 is announced, and the
                        // list is rebuilt from those 50.
                        val data = kotlin.arrayOfNulls<IMMessage>(50)
                        (messageList.toTypedArray() as Array<IMMessage?>).copyInto(data, 0,
                                messageList.size - data.size)
                        notifyItemRangeRemoved(0, messageList.size - data.size)
                        messageList.clear()
                        messageList.addAll(data.filter { it != null }.mapNotNull { it })
                    }
                    // Example: after trimming to 50, three new messages are announced as inserted
                    // at positions 50 to 52.
                    val start = messageList.size
                    messageList.addAll(messages)
                    notifyItemRangeInserted(start, messages.size)
                }
            }
        }
    }

    /**
     * Hooks onLayoutCompleted so every layout pass, including ones caused by inserts, can follow
     * the newest message.
     */
    inner class ChatLayoutManager(context: Context) : LinearLayoutManager(context, VERTICAL, false) {
        override fun onLayoutCompleted(state: RecyclerView.State?) {
            super.onLayoutCompleted(state)
            // Scrolls to the last index, so the list ends up at its bottom.
            val position = messageAdapter.itemCount - 1
            if (forceScrolling) {
                forceScrolling = false
                view?.findViewById<RecyclerView>(R.id.rcv_messages_list)?.scrollToPosition(position)
                return
            }
            // When auto scrolling is off, the alert button is made visible at once and animated
            // in; before the first global layout the animator is null and only the visibility
            // changes.
            if (canAutoScrolling) {
                view?.findViewById<RecyclerView>(R.id.rcv_messages_list)?.scrollToPosition(position)
            } else {
                btn_new_message_floating_alert.visibility = View.VISIBLE
                mFloatingButtonAnimator?.show = true
            }
        }
    }

    /**
     * View types are layout resource IDs, so getItemViewType and onCreateViewHolder must map the
     * same IDs.
     */
    inner class Adapter : RecyclerView.Adapter<ChatMsgViewHolder>(), BaseMsgViewHolderListener {

        /**
         * onNewMessages synchronizes on this object while it trims and appends messageList.
         */
        val locker = Any()

        var messageList: ArrayList<IMMessage> = arrayListOf()

        /**
         * item_tip_message gets a TimestampMsgViewHolder, and any other ID, including
         * item_normal_message and item_live_reward, gets a NormalMsgViewHolder.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatMsgViewHolder {
            return when (viewType) {
                R.layout.item_ban_message -> BanMsgViewHolder(context!!, parent)
                R.layout.item_connect_message -> ConnectionMsgViewHolder(context!!, parent)
                R.layout.item_system_message -> SystemMsgViewHolder(context!!, parent)
                R.layout.item_timestamp_message -> TimestampMsgViewHolder(context!!, parent)
                R.layout.item_tip_message -> TimestampMsgViewHolder(context!!, parent)
                else -> NormalMsgViewHolder(context!!, parent)
            }
        }

        /**
         * getOrNull leaves the holder unbound if the position is beyond the list; each bind passes
         * an empty string as the second argument.
         */
        override fun onBindViewHolder(holder: ChatMsgViewHolder, position: Int) {
            val message = messageList.getOrNull(position) ?: return
            holder.bind(message, "")
        }

        override fun getItemCount(): Int {
            return messageList.size
        }

        /**
         * A message with a null or unlisted type is shown as a normal message.
         */
        override fun getItemViewType(position: Int): Int {
            return when (messageList.getOrNull(position)?.type) {
                IMMessageType.NORMAL -> R.layout.item_normal_message
                IMMessageType.TIMESTAMP -> R.layout.item_timestamp_message
                IMMessageType.TIP -> R.layout.item_tip_message
                IMMessageType.CONNECT -> R.layout.item_connect_message
                IMMessageType.SYSTEM -> R.layout.item_system_message
                IMMessageType.BAN -> R.layout.item_ban_message
                IMMessageType.REWARD -> R.layout.item_live_reward
                else -> R.layout.item_normal_message
            }
        }

        /**
         * Holders get the adapter as their interaction listener only while attached, and lose it
         * on detach.
         */
        override fun onViewAttachedToWindow(holder: ChatMsgViewHolder) {
            super.onViewAttachedToWindow(holder)
            holder.setInteractiveListener(this)
        }

        override fun onViewDetachedFromWindow(holder: ChatMsgViewHolder) {
            super.onViewDetachedFromWindow(holder)
            holder.setInteractiveListener(null)
        }


        /**
         * A retry action from a ConnectionMsgViewHolder asks the presenter to preload IM again;
         * other tags and actions are ignored.
         */
        override fun onItemInteract(tag: String, action: String) {
            if (tag == ConnectionMsgViewHolder::class.java.simpleName && action == "retry") {
                replayChatPresenter?.preloadIM()
            }
        }
    }

    /**
     * Slides the alert button down by its own height while fading it out, or back to its place
     * while fading in, through the button's ViewPropertyAnimator.
     */
    inner class FloatingButtonAnimator {

        /**
         * Lazy, so the button height is read at the first hide, after layout.
         */
        private val translationY: Float by lazy {
            btn_new_message_floating_alert.height.toFloat()
        }

        /**
         * Lazy and shared by every show change; the !! throws if the fragment view is gone when it
         * is first used.
         */
        private val mAnimator: ViewPropertyAnimator by lazy {
            view?.findViewById<Button>(R.id.btn_new_message_floating_alert)?.animate()?.apply {
                duration = FLOATING_BTN_ANIMATION_DURATION
                setListener(mListener)
            }!!
        }

        /**
         * On end or cancel, the final visibility follows show, so a hidden button becomes
         * INVISIBLE and no longer takes clicks.
         */
        val mListener = object : Animator.AnimatorListener {

            override fun onAnimationStart(animation: Animator?) {
                isAnimating = true
            }

            override fun onAnimationEnd(animation: Animator?) {
                isAnimating = false
                view?.findViewById<Button>(R.id.btn_new_message_floating_alert)?.visibility =
                        if (show) View.VISIBLE else View.INVISIBLE
            }

            override fun onAnimationCancel(animation: Animator?) {
                isAnimating = false
                view?.findViewById<Button>(R.id.btn_new_message_floating_alert)?.visibility =
                        if (show) View.VISIBLE else View.INVISIBLE
            }

            override fun onAnimationRepeat(animation: Animator?) {

            }

        }

        /**
         * Written only by the animation listener; onClick and the show setter check it.
         */
        var isAnimating: Boolean = false
            private set

        /**
         * Setting the current value does nothing, and a change during an animation is dropped
         * without updating the field: setting true while a hide is running leaves show false and
         * the button hidden.
         */
        var show: Boolean = false
            set(value) {
                if (field != value) {
                    if (isAnimating) {
                        return
                    }
                    if (value) {
                        mAnimator.translationY(0F).alpha(1F)
                    } else {
                        mAnimator.translationY(translationY).alpha(0F)
                    }
                    field = value
                }
            }
    }

    /**
     * Shows [info] in a short toast, reusing the previous toast if there is one.
     */
    fun showToast(info: String) {
        // The first call creates the toast; later calls reuse it, replacing its text and resetting
        // the short duration before showing it again.
        if (toast == null) {
            toast = Toast.makeText(context, info, Toast.LENGTH_SHORT)
        }else{
            toast?.setText(info)
            toast?.duration = Toast.LENGTH_SHORT
        }
        toast?.show()
    }
}
