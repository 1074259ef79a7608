package com.dralatro.live.education.im

/**
 * 表情元素
 */
class IMFaceElem(val index: Int, val data: ByteArray) : IMElem()
