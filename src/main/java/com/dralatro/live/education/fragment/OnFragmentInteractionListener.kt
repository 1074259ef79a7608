package com.dralatro.live.education.fragment

import android.os.Bundle

/**
 * 用于和Fragment交互
 */
interface OnFragmentInteractionListener {
    /**
     * Fragment和相关Activity进行交互
     * @param tag 相关Fragment的Tag
     * @param action 需要执行的操作
     * @param bundle 其他参数
     */
    fun onFragmentInteraction(tag: String, action: String, bundle: Bundle? = null)
}
