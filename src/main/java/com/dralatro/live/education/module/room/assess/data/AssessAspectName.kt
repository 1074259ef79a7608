/*
 * Maps review aspect tag strings from AssessAspectTag to Chinese display labels.
 */
package com.dralatro.live.education.module.room.assess.data

object AssessAspectName {

    /**
     * 根据点评标签获取对应中文
     * @param tag 标签
     * @return 中文
     */
    fun getTagChiName(tag: String): String {
        // Unmatched tags, the empty string included, fall through to the else label.
        return when (tag) {
            AssessAspectTag.TAG_CLASS_FUN -> "课堂趣味"
            AssessAspectTag.TAG_KNOWLEDGE_HAVEST -> "知识收获"
            AssessAspectTag.TAG_INTERACTION -> "互动交流"
            else -> "知识实用"
        }
    }
}
