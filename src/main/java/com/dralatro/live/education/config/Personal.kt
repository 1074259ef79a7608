/*
 * Holds the current user's session state as a process-wide singleton. Several scores and levels
 * are Preference objects built from the application instance, and identity fields live in memory.
 * Because IsExtUser is fixed to true, uid and name return whatever was last assigned, and isLogged
 * depends only on that uid. avatar, local, token and password always read userBaseInfo and return
 * empty strings while it is null. reset clears only the in-memory identity fields.
 */
package com.dralatro.live.education.config

import android.annotation.SuppressLint

import com.dralatro.live.education.EducationApplication
import com.dralatro.live.education.util.Preference
import com.dralatro.live.education.module.ebag.data.UserBaseInfo

/**用户信息*/

object Personal {
    /**
     * Filled only by test() through updateUserInfo and stays null until then.
     */
    private var userBaseInfo: UserBaseInfo? = null

    /**
     * Each Preference is created once, when Personal is first accessed, so
     * EducationApplication.INSTANCE must already be set at that point; the suppression covers
     * keeping these objects in a static singleton.
     */
    @SuppressLint("StaticFieldLeak")
    var credit: Preference<Int> = Preference.credit(
        EducationApplication.INSTANCE
    )

    @SuppressLint("StaticFieldLeak")
    var exp: Preference<Int> = Preference.exp(EducationApplication.INSTANCE)

    @SuppressLint("StaticFieldLeak")
    var expRange: Preference<String> = Preference.expRange(EducationApplication.INSTANCE)

    @SuppressLint("StaticFieldLeak")
    var ranking: Preference<Int> = Preference.ranking(EducationApplication.INSTANCE)

    @SuppressLint("StaticFieldLeak")
    var level: Preference<Int> = Preference.level(EducationApplication.INSTANCE) //用户等级

    @SuppressLint("StaticFieldLeak")
    var pkLevelName: Preference<String> = Preference.pkLevelName(EducationApplication.INSTANCE) //PK等级名称

    @SuppressLint("StaticFieldLeak")
    var plus: Preference<Int> = Preference.plus(EducationApplication.INSTANCE)

    @SuppressLint("StaticFieldLeak")
    var pkLevel: Preference<Int> = Preference.pkLevel(EducationApplication.INSTANCE) //PK等级

    /**
     * Fixed to true, so uid, name and isLogged use the assigned values, and updateUserInfoChecked
     * returns at once.
     */
    val IsExtUser: Boolean = true

    var class_name = ""
    var school_name = ""
    var grade = ""
    /**
     * "0" is the logged-out uid; isLogged treats both "0" and "" as logged out.
     */
    private var uidValue: String = "0"
    private var nameValue: String = ""

    /**
     * When IsExtUser is false, the uid is read from userBaseInfo as text, or is "0" if it is
     * absent; otherwise it is uidValue. The setter always writes uidValue.
     */
    var uid: String
        get() {
            var mUid = "0"
            if (!IsExtUser) {
                if (userBaseInfo != null) {
                    mUid = userBaseInfo!!.uid.toString() + ""
                }
            } else {
                mUid = uidValue
            }
            return mUid
        } set(value) {
        uidValue = value
    }

    var name: String
        get() {
            var mUid = ""
            if (!IsExtUser) {
                if (userBaseInfo != null) {
                    mUid = userBaseInfo!!.realName ?: ""
                }
            } else {
                mUid = nameValue
            }
            return mUid
        }
        set(value) {
            nameValue = value
        }

    /**
     * Example: after uid = "2339960", isLogged is true; after reset() or uid = "", it is false.
     */
    val isLogged: Boolean
        get() {
            var mLogged = false
            if (!IsExtUser) {
                if (userBaseInfo != null) {
                    mLogged = userBaseInfo!!.uid > 0
                }
            } else {
                mLogged = uid != "0" && uid != ""
            }
            return mLogged
        }
    val avatar: String
        get() {
            var mAvatarUrl = ""
            if (userBaseInfo != null) {
                mAvatarUrl = userBaseInfo!!.photoUri ?: ""
            }
            return mAvatarUrl
        }
    val local: String
        get() {
            var mLocal = ""
            if (userBaseInfo != null) {
                mLocal = userBaseInfo!!.cityStr ?: ""
            }
            return mLocal
        }
    val token: String
        get() {
            var mToken = ""
            if (userBaseInfo != null) {
                mToken = userBaseInfo!!.token ?: ""
            }
            return mToken
        }
    val password: String
        get() {
            var mToken = ""
            if (userBaseInfo != null) {
                mToken = userBaseInfo!!.passWord ?: ""
            }
            return mToken
        }

    /**
     * An exception while filling userBaseInfo is printed and swallowed, so callers only see
     * whatever state had been reached.
     */
    private fun updateUserInfo() {
        try {
            test()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun test() {
        userBaseInfo = UserBaseInfo()
        userBaseInfo?.uid = 2339960
        userBaseInfo?.userName = "13800000000"
        userBaseInfo?.realName = "TestUser"
        userBaseInfo?.passWord = "<password>"
        userBaseInfo?.photoUri = "http://img.example/avatar/1000000@!s"
        userBaseInfo?.token = ""
        userBaseInfo?.gradeStr = "七年级"
        userBaseInfo?.gradeInt = 6
        userBaseInfo?.birthYear = 1990
        userBaseInfo?.birthMonth = 1
        userBaseInfo?.birthDay = 1
        userBaseInfo?.genderStr = "男"
        userBaseInfo?.mobile = "13800000000"
        userBaseInfo?.provStr = "广东省"
        userBaseInfo?.provId = 440000
        userBaseInfo?.cityStr = "珠海市"
        userBaseInfo?.cityId = 440400
        userBaseInfo?.schoolName = "示例学校"
        userBaseInfo?.schoolId = 183179
    }

    /* 更新用户信息，如果更新后的用户ID发生改变，则返回true，否则返回false*/
    fun updateUserInfoChecked(): Boolean {
        // With the external flag set, a change is reported on every call without refreshing
        // anything.
        if (IsExtUser) {
            return true
        }
        // Uses -1 when logged out, so a first login counts as a change. Example: -1 before,
        // 2339960 after, so the result is true.
        val uid: Int = if (isLogged) userBaseInfo!!.uid else -1
        updateUserInfo()
        // Returns false when the refresh leaves the user logged out or keeps the same uid.
        if (isLogged && uid != userBaseInfo!!.uid) {
            return true
        }
        return false
    }

    /**
     * credit, exp and the other Preference values keep their stored values, and userBaseInfo is
     * left untouched.
     */
    fun reset() {
        uidValue = "0"
        nameValue = ""
        class_name = ""
        school_name = ""
        grade = ""
    }
}
