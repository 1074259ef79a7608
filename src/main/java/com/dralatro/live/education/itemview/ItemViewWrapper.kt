package com.dralatro.live.education.itemview

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * ViewHolder around a single item view, reachable typed through view.
 */
class ItemViewWrapper<V : View>(val view: V) : RecyclerView.ViewHolder(view)
