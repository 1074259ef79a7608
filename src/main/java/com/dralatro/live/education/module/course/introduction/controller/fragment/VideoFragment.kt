package com.dralatro.live.education.module.course.introduction.controller.fragment

/**
 * Keys for the video URL, auto-play and fullscreen arguments.
 */
private const val ARG_VIDEO_URL = "video_url"
private const val ARG_AUTO_PLAY = "auto_play"
private const val ARG_FULLSCREEN = "fullscreen"
