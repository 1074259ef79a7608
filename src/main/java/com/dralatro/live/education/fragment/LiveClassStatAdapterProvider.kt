/*
 * Each call builds a fresh LiveClassStatAdapter, so callers never share one adapter instance.
 */
package com.dralatro.live.education.fragment

import com.dralatro.live.education.adapter.LiveClassStatAdapter

object LiveClassStatAdapterProvider:()->LiveClassStatAdapter {
    override fun invoke(): LiveClassStatAdapter {
        return LiveClassStatAdapter()
    }

}
