/*
 * Open base that the connecting and not-connected errors extend, each with a fixed message.
 */
package com.dralatro.live.education.mq

open class AMQPException(
        message: String
) : Exception(message)
