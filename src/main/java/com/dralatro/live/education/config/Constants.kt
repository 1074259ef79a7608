/*
 * Collects shared compile-time constants: a server base URL, numeric codes, a cache duration, and
 * string keys, file-name suffixes and preference names used across the app. Because every member
 * is a const val, its value is inlined at each use site, so changing one requires recompiling the
 * code that reads it.
 */
package com.dralatro.live.education.config

object Constants {
    /**
     * The base URL includes a port and has no trailing slash, so paths appended to it must begin
     * with a slash.
     */
    const val ALEX_COMPUTER = "http://172.16.1.58:8080"

    /** A special value use when position is invalid. */
    const val INVALID_POSITION: Int = -1

    const val UC_ID: Int = 480719;

    const val RESPONSE_NO_SUCCESS = 10000

    /*缓存时间*/
    const val CACHE_TIMEOUT = 4 * 7 * 24 * 60 * 60

    /**
     * 直播课相关*/
    const val COURSE_ID: String = "01201605281606405264" //直播


    /*课程的学科名*/
    const val SUBJECT = "subject"

    const val LABELS = "labels"
    const val SUBJECTS = "subjects"
    const val STORE = "store"
    const val RANKING = "ranking"
    const val GRADES = "grades"
    const val GRADE = "grade"
    const val PK_REFUSE = "pk_refuse"
    const val PRIVACY = "privacy"
    const val NEW_USER = "new_user_id"



    /*金币*/
    const val CREDIT = "credit"
    const val EXP = "exp"
    const val EXP_RANGE = "exp_range"
    const val FACE_AGREE = "face_agree"
    /**
     * Both prefixes end in an underscore, so appending an identifier gives a separate key per
     * identifier that never equals FACE_AGREE itself.
     */
    const val FACE_AGREE_PREFIX = "face_agree_"
    const val FACE_LEVEL_PREFIX  = "face_level_"

    const val USER_LEVEL = "level"
    const val USER_PK_LEVEL = "pk_level"
    const val USER_PK_LEVEL_NAME = "pk_level_name"
    const val PLUS = "plus"

    const val RECOMMEND = "recommend"

    const val ADVERTISEMENT = "advertisement" //广告条目
    const val ADVERTISEMENTVIEWED = "advertisement_viewed" //广告是否浏览的标志
    const val AD_BANNERS = "banners" // 广告轮播图

    /**
     * Begins with a dot, while the other file-name suffixes below begin with an underscore.
     */
    const val COURSE_INFO_JSON = ".courseinfo.json"
    /*聊天内容离线保存名称后缀*/
    const val CHAT_LOG_SUFFIX = "_chatlog"
    /*考试练习题离线保存json文件名称*/
    const val EXAM_PRACTICES_JSON_SUFFIX = "_practices.json"
    /*直播回顾离线保存json文件名称*/
    const val REPLAY_INFO_JSON_SUFFIX = "_replayinfo.json"
    /*聊天的log压缩文件*/
    const val CHAT_LOG_ZIP_TEMP = "chatlog.zip"

    const val SHARE_PREFERENCES_NAME = "educations"//本地缓存 Preference 名
    const val SHARE_PREFERENCE_USER_PROFILE_PREFIX = "education_user_" //本地用户信息缓存 Preference 名的前缀
    /**
     * This prefix itself begins with SHARE_PREFERENCE_USER_PROFILE_PREFIX, so any name matched by
     * the profile prefix alone would also match face preference names.
     */
    const val SHARE_PREFERENCE_USER_FACE_PREFIX = "education_user_face_" //本地缓存 Preference 名的前缀

}
