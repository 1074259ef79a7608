/*
 * Shows one video full screen by placing a single VideoFragment, built from the "video_link" extra
 * or from an empty string when the extra is missing, into the video container.
 */
package com.dralatro.live.education.module.course.introduction.controller.activity

import android.os.Bundle

import com.dralatro.live.education.R
import com.dralatro.live.education.activity.BaseActivity
import com.dralatro.live.education.module.course.introduction.controller.fragment.VideoFragment

/**
 * Full-screen player for one video, given by the "video_link" extra.
 */
class VideoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video)
        // Only on a first creation: after a recreation the fragment manager restores the fragment
        // it already holds, and replacing it again would throw away that fragment and its state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.video_container, VideoFragment.newInstance(intent.getStringExtra("video_link") ?: ""))
                .commit()
        }
    }
}
