/*
 * Holds the three aspect tag strings matched by AssessAspectName.getTagChiName; any other tag gets
 * its fallback label.
 */
package com.dralatro.live.education.module.room.assess.data

object AssessAspectTag {
    /**
     * 知识收获
     */
    val TAG_KNOWLEDGE_HAVEST = "knowledge_havest"

    /**
     * 课堂趣味
     */
    val TAG_CLASS_FUN = "class_fun"

    /**
     * 互动交流
     */
    val TAG_INTERACTION = "interaction"
}
