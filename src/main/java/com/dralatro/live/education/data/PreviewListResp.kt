/*
 * Wraps the list of LivePreview entries received as preview_list.
 */
package com.dralatro.live.education.data

data class PreviewListResp(
    val preview_list: ArrayList<LivePreview>
)
