/*
 * Callback contract that receives a live command, which may be null.
 */
package com.dralatro.live.education.im

import com.dralatro.live.education.mq.LiveCmd

interface IMActionListener {

    fun onIMActionCmd(ext: LiveCmd?)
}
