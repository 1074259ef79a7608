/*
 * Invoking this object yields a new LiveRank10StatAdapter each time, with no caching between
 * calls.
 */
package com.dralatro.live.education.fragment

import com.dralatro.live.education.adapter.LiveRank10StatAdapter

object LiveRank10StatAdapterProvider:()->LiveRank10StatAdapter {
    override fun invoke(): LiveRank10StatAdapter {
        return LiveRank10StatAdapter()
    }
}
