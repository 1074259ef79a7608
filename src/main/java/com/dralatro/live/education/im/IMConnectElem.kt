package com.dralatro.live.education.im

/**
 * 消息连接元素
 */
class IMConnectElem(val text: String, var type: IMConnectElemType = IMConnectElemType.CONNECTING) : IMElem()
