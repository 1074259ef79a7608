/*
 * Signals a queue bind attempted before the connection has been connected.
 */
package com.dralatro.live.education.mq

class AMQPNotConnectException : AMQPException ("could not perform bind queue because connection has not been connected")
