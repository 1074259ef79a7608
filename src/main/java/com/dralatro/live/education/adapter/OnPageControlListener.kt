/*
 * Callbacks a page's controls report to; onStartClick carries a words string.
 */
package com.dralatro.live.education.adapter

interface OnPageControlListener{
    fun onStartClick(words:String)
    fun onStopClick()
    fun onMusicPause()
    fun onMusicPlay()
    fun onChanged()
    fun onReplayClick()
}
