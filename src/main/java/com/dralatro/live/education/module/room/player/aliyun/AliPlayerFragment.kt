/*
 * Shows a live lesson by hosting an AliPlayerView and passing it the lesson id that newInstance
 * stores in the fragment arguments. onCreate reads the id, onViewCreated starts the stream URL
 * fetch once the layout exists, and onDestroyView releases the player. Quality picks from the
 * LivePlayer interface go to the view as track indexes.
 */
package com.dralatro.live.education.module.room.player.aliyun

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dralatro.live.education.R
import com.dralatro.live.education.fragment.BaseFragment
import com.dralatro.live.education.module.room.player.LivePlayer

/**
 * This key is shared by the bundle that newInstance writes and the lookup in onCreate.
 */
private const val ARG_LESSON_ID = "lesson_id"

class AliPlayerFragment : BaseFragment(), LivePlayer{

    private var lessonId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // orEmpty keeps lessonId non-null when the argument is absent.
            lessonId = it.getString(ARG_LESSON_ID).orEmpty()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_ali_live_video, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fetch has to wait until here, because AliPlayerView is found inside the layout that
        // onCreateView inflated.
        this.view!!.findViewById<AliPlayerView>(R.id.view_video).fetchRTMPStreamUrl(lessonId)
    }

    override fun selectPlayerQuality(index: Int) {
        // The index is passed through unchanged and ends up as AliPlayer's selectTrack argument.
        this.view!!.findViewById<AliPlayerView>(R.id.view_video)?.updateVideoQuality(index)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This disposes any pending URL request and frees the native player.
        this.view!!.findViewById<AliPlayerView>(R.id.view_video).release()
    }

    companion object {
        @JvmStatic
        fun newInstance(lessonId: String): AliPlayerFragment = AliPlayerFragment().apply {
            val bundle = Bundle().apply {
                putString(ARG_LESSON_ID, lessonId)
            }
            arguments = bundle
        }
    }
}
