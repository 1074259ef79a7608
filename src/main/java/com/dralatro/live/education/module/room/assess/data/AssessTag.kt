/*
 * Pairs a tag's display name with its numeric id, as in AssessBean.tags.
 */
package com.dralatro.live.education.module.room.assess.data

data class AssessTag(
        val name: String,
        val tag_id: Int
)
