/*
 * Picks which client mode the app uses. check() tests, in order, whether either e-bag package is
 * installed, whether AccountManager reports a relation and whether it reports the account usable,
 * and returns one of three integer constants. The other helpers compare the e-bag account from
 * AccountManager with the record that EbagCacheHelper keeps in shared preferences.
 */
package com.dralatro.live.education.module.ebag.util

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import cn.dorvemex.ebag.lib.userInfo.AccountManager

object EBagCheckHelper {

    /**
     * 使用个人端
     */
    var TYPE_USE_PERSONAL = 1
        /**
         * The private setter lets only this object change the value, so callers can only compare
         * check() results against it.
         */
        private set

    /**
     * 使用电子书包端
     */
    var TYPE_USE_EBAG = 2
        private set

    /**
     * 使用电子书包端-未付费
     */
    var TYPE_USE_EBAG_NOT_PAY = 3
        private set

    /**
     * 强制使用个人端，true表示优先使用个人端；false表示：当检测到电子书包端安装并有账号，且与直播课账号关联后，判断购买状况，再决定是否使用电子书包端
     */
    fun isUsePersonal(context: Context) : Boolean {
        //  true  优先使用个人端
        //  false 优先使用电子书包，电子书包购买状态为false时，自动切换为个人端
        return true
    }

    /**
     * True for any e-bag account, even one that differs from the cached record.
     */
    fun checkEBagLogined(context: Context): Boolean {
        return AccountManager.getEbagAccount(context) != null
    }

    fun checkEBagAccountSynced(context: Context): Boolean {
        // Keys never saved read back as empty strings, so this is false until saveEbagInfo has
        // stored a non-empty out_id.
        val ebagInfo = EbagCacheHelper.getEbagInfo(context)
        return ebagInfo.out_id.isNotEmpty()
    }

    /**
     * Returns false only when an account exists and its studentId equals the cached out_id; a
     * missing account or an exception gives true.
     */
    fun checkEBagAccountChanged(context: Context): Boolean {
        try {
            val ebagAccount = AccountManager.getEbagAccount(context)
            ebagAccount?.let {
                val ebagInfo = EbagCacheHelper.getEbagInfo(context)
                // This return inside let exits the whole function, not just the lambda.
                return it.studentId != ebagInfo.out_id
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return true
    }

    /**
     * 检测电子书包是否已付费
     */
    fun checkEBagPaid(context: Context): Boolean {
        return AccountManager.isUsable(context)
    }

    /**
     * 检测电子书包是否存在，且已经与直播课账号关联
     */
    private fun checkEBagRelated(context: Context): Boolean {
        return AccountManager.isRelation(context)
    }

    /**
     * 检测电子书包是否安装
     */
    private fun checkEBagExist(context: Context): Boolean {
        // Either the release or the debug package counts as installed.
        return isApkInstalled(context, EBAG_PUBLISH_PACKAGE_NAME) || isApkInstalled(context, EBAG_DEBUG_PACKAGE_NAME)
    }

    /**
     * 检测电子书包
     */
    fun check(context: Context): Int {

        // Checks run in order. For example, installed and related but not usable returns
        // TYPE_USE_EBAG_NOT_PAY (3), while not installed returns TYPE_USE_PERSONAL (1) without
        // querying AccountManager.
        if (checkEBagExist(context)) { // already installed
            Log.e("EBag", "已安装电子书包")
            if (checkEBagRelated(context)) { // already related
                Log.e("EBag", "电子书包-双师直播课，关联")
                if (checkEBagPaid(context)) { // paid
                    Log.e("EBag", "电子书包，付费")
                    return TYPE_USE_EBAG
                } else {
                    Log.e("EBag", "电子书包，未付费")
                    return TYPE_USE_EBAG_NOT_PAY
                }
            } else { // not related
                Log.e("EBag", "电子书包-双师直播课，不关联")
                return TYPE_USE_PERSONAL
            }
        } else {
            Log.e("EBag", "未安装电子书包")
            return TYPE_USE_PERSONAL
        }
    }

    /**
     * 发布版电子书包包名
     */
    var EBAG_PUBLISH_PACKAGE_NAME: String = "cn.dorvemex.ebag.publish"
        private set

    /**
     * 测试版电子书包包名
     */
    var EBAG_DEBUG_PACKAGE_NAME: String = "cn.dorvemex.ebag.debug"
        private set

    fun isApkInstalled(context: Context, packageName: String): Boolean {
        return try {
            // Only NameNotFoundException is turned into false; any other exception reaches the
            // caller.
            val info = context.packageManager.getApplicationInfo(packageName, 0)
            info != null
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
