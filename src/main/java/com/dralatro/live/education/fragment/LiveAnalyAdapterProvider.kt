/*
 * Each invocation of this function object returns a new LiveAnalyAdapter, never a shared one.
 */
package com.dralatro.live.education.fragment

import com.dralatro.live.education.adapter.LiveAnalyAdapter

object LiveAnalyAdapterProvider :()->LiveAnalyAdapter{
    override fun invoke(): LiveAnalyAdapter {
        return LiveAnalyAdapter()
    }
}
