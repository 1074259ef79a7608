/*
 * Base type for decoded element content; unknown element types yield a bare instance.
 */
package com.dralatro.live.education.im.replay

open class MsgContent
