package com.dralatro.live.education.im

/**
 * 群组封禁消息元素
 */
class IMGroupBanElem(val content: String) : IMElem()
