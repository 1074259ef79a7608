/*
 * Gives fragments a shared lifecycle base. The host context must implement
 * OnFragmentInteractionListener, lifecycle steps are logged, and page start and end are reported
 * to TCAgent. A connectivity receiver is registered between onResume and onPause and forwards
 * NetworkInfo to onConnectivityChanged. Three signals, onResume/onPause, setUserVisibleHint and
 * onHiddenChanged, become onVisible and onHidden callbacks, with isFragmentVisible as the shared
 * state between them. It also reads grade and subject ids from stored JSON and offers dispatchOnce
 * to run a block once per token.
 */
package com.dralatro.live.education.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.net.ConnectivityManagerCompat
import androidx.fragment.app.Fragment

import com.dralatro.live.education.data.GradeSubjectItem
import com.dralatro.live.education.util.Preference
import com.dralatro.live.education.util.gson
import com.tendcloud.tenddata.TCAgent

import timber.log.Timber

abstract class BaseFragment : Fragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView. setUserVisibleHint ignores hints until it
     * is true, since a hint can arrive before any view exists.
     */
    protected var mIsViewCreated = false
    protected var mViewCreated = false
    /**
     * Last visibility reported to subclasses: true after onVisible, false after onHidden.
     * setUserVisibleHint compares against it so it does not repeat a callback.
     */
    protected var isFragmentVisible = false

    val TAG: String
        get() = javaClass.simpleName
    open var mListener: OnFragmentInteractionListener? = null
    // 是否暂停
    var isPaused = false
    /**
     * Bound to the main looper, so posted work runs on the UI thread.
     */
    val mHandler = Handler(Looper.getMainLooper())

    /**
     * Parses the stored grade preference as a GradeSubjectItem JSON string and returns its id. It
     * needs an attached context, and the cast fails if the stored value is not a String.
     */
    fun grade(): Int {
        return gson.fromJson(Preference.grade(context!!).value as String, GradeSubjectItem::class.java).id
    }

    /**
     * Same as grade(), but reads the subject preference.
     */
    fun subject(): Int {
        return gson.fromJson(Preference.subject(context!!).value as String, GradeSubjectItem::class.java).id
    }

    override fun onAttach(context: Context) {
        Timber.d("$TAG: onAttach")
        super.onAttach(context)
        // Attaching to a host that does not implement the listener fails at once rather than at
        // the first callback.
        if (context is OnFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException("${context!!} must implement OnFragmentInteractionListener")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Timber.d("$TAG: onCreateView")
        mIsViewCreated = true
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Timber.d("$TAG: onViewCreated")
        super.onViewCreated(view, savedInstanceState)
        mViewCreated = true
    }

    override fun onResume() {
        Timber.d("$TAG: onResume")
        super.onResume()
        isPaused = false
        // Registered here and unregistered in onPause, so connectivity callbacks only arrive while
        // resumed. The pair must stay balanced, or unregisterReceiver throws for a receiver that
        // is not registered.
        context?.registerReceiver(mConnectivityBroadcast, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        TCAgent.onPageStart(context, this.javaClass.simpleName)

        // Only a fragment that is added, not hidden and hinted visible counts as shown.
        // isFragmentVisible is not checked here, so onVisible runs on every such resume.
        if (isAdded && !isHidden && userVisibleHint) {
            Timber.d("$TAG:setUserVisibleHint6:onResume()")
            onVisible()
            isFragmentVisible = true
        }
    }

    override fun onPause() {
        Timber.d("$TAG: onPause")

        // isVisible also requires the view to be attached and shown, and onHidden is reported
        // before super.onPause runs.
        if (isVisible && userVisibleHint) {
            Timber.d("$TAG:setUserVisibleHint6:onPause()")
            onHidden()
            isFragmentVisible = false
        }

        super.onPause()
        isPaused = true
        context?.unregisterReceiver(mConnectivityBroadcast)
        TCAgent.onPageEnd(context, this.javaClass.simpleName)
    }

    override fun onDetach() {
        Timber.d("$TAG: onDetach")
        super.onDetach()
        mListener = null
    }

    override fun onStart() {
        Timber.d("$TAG: onStart")
        super.onStart()
    }

    /**
     * Clearing the flags makes later visibility hints be ignored until a new view is created.
     */
    override fun onDestroyView() {
        mIsViewCreated = false
        mViewCreated = false
        super.onDestroyView()
    }

    open fun onStudentChanged(ucid: Int) {

    }

    /**
     * 用于保证操作执行一次
     */
    private val onceLocker = Unit
    private val onceStore: HashMap<String, Unit> by lazy { HashMap<String, Unit>() }
    /**
     * Dispatches execution of a block only once for a given token.
     * All consecutive calls with a same token will be ignored.
     *
     * @param onceToken Unique token used to synchronize execution.
     * @param block     Block to be executed.
     */
    fun dispatchOnce(onceToken: String, block: () -> Unit) {
        // onceLocker is Unit, a single object, so this lock is shared by every fragment instance,
        // while onceStore belongs to this instance. The check and the insert happen under the
        // lock, and the block runs while the lock is held.
        synchronized(onceLocker) {
            if (!onceStore.containsKey(onceToken)) {
                // The token is recorded before the block runs, so if the block throws, the token
                // still counts as used.
                onceStore[onceToken] = Unit
                block.invoke()
            }
        }
    }

    /**
     * Fragment 对用户可见时回调
     */
    open fun onVisible() {

    }

    /**
     * Fragment 对用户不可见时回调
     */
    open fun onHidden() {

    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        Timber.d("$TAG:setUserVisibleHint6:$isVisibleToUser mIsViewCreated=$mIsViewCreated")
        // Hints that arrive before onCreateView are dropped, and onResume then checks
        // userVisibleHint itself.
        if (!mIsViewCreated) {
            return
        }
        Timber.d("$TAG:setUserVisibleHint6 userVisibleHint:$userVisibleHint")
        Timber.d("$TAG:setUserVisibleHint6 isFragmentVisible:$isFragmentVisible")
        // 需要保存以前的 isFragmentVisible 状态
        if (userVisibleHint) {
            if (!isFragmentVisible) {
                Timber.d("$TAG:setUserVisibleHint6:onVisible()")
                onVisible()
                isFragmentVisible = true
            }
        } else {
            if (isFragmentVisible) {
                Timber.d("$TAG:setUserVisibleHint6: onHidden()")
                onHidden()
                isFragmentVisible = false
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        Timber.d("$TAG:setUserVisibleHint6onHiddenChanged:$hidden")
        // Unlike setUserVisibleHint, this path does not check isFragmentVisible, so every show or
        // hide change calls the callback.
        if (!hidden) {
            onVisible()
            isFragmentVisible = true
        } else {
            onHidden()
            isFragmentVisible = false
        }
    }

    open fun onBackPressed(): Boolean {
        return false
    }

    private val mConnectivityBroadcast = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Only CONNECTIVITY_ACTION broadcasts are handled, and a broadcast without NetworkInfo
            // is skipped.
            if (intent.action == ConnectivityManager.CONNECTIVITY_ACTION) {
                val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val networkInfo = ConnectivityManagerCompat.getNetworkInfoFromBroadcast(connectivityManager, intent)
                if (networkInfo != null) {
                    onConnectivityChanged(networkInfo)
                }
            }
        }
    }

    /**
     * 设备网络连接发生变化时触发此回调
     *
     * @param info 网络信息
     */
    protected open fun onConnectivityChanged(info: NetworkInfo) {

    }

}
