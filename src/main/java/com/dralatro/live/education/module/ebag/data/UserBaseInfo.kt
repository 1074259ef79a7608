/*
 * A mutable profile record for one user: identity, login tokens, balances, birth date, and
 * location and school kept as name/ID pairs. Every field has a zero or empty default, so an
 * instance can be built with no arguments.
 */
package com.dralatro.live.education.module.ebag.data

data class UserBaseInfo(
    var uid: Int = 0,
    var userName: String = "",
    var realName: String = "",
    var passWord: String = "",
    var photoUri: String = "",
    var token: String = "",
    var class_token: String = "",
    var credits: Int = 0,
    var gender: Int = 0,
    var genderStr: String = "",
    var birthYear: Int = 0, //出生年
    var birthMonth: Int = 0,//出生月
    var birthDay: Int = 0,//出生日
    var money: Int = 0, //余额
    var bean: Int = 0, //云豆
    var mobile: String = "",//手机号
    var localId: Int = 0,//国家区号ID
    var gradeStr: String = "",//年级
    var gradeInt: Int = 0,//年级id
    var provStr: String = "",//省份名字
    var provId: Int = 0,//省份ID
    var cityStr: String = "",//城市名字
    var cityId: Int = 0,//城市ID
    var districtStr: String = "",//区名字
    var districtId: Int = 0,//区ID
    var stage: Int = 0,//阶段
    var schoolId: Int = 0,//学校id
    var schoolName: String = ""//学校名字
) {
    /**
     * Replaces the generated toString and prints only a subset of fields, so passWord, the tokens,
     * money and bean are left out of the output.
     */
    override fun toString(): String {
        // The raw string has no trimIndent, so each line keeps its leading space, and the result
        // ends with a newline and one space.
        return """uid = $uid
 userName = $userName
 realName = $realName
 gradeStr = $gradeStr
 gradeInt = $gradeInt
 birthYear = $birthYear
 birthMonth = $birthMonth
 birthDay = $birthDay
 genderStr = $genderStr
 mobile = $mobile
 provStr = $provStr
 provId = $provId
 cityStr = $cityStr
 cityId = $cityId
 schoolName = $schoolName
 schoolId = $schoolId
 """
    }
}
