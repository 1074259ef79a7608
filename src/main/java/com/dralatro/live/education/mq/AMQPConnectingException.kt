/*
 * Signals a connect attempt made while a connection is already connecting.
 */
package com.dralatro.live.education.mq

class AMQPConnectingException : AMQPException("could not perform connect because connection is connecting")
