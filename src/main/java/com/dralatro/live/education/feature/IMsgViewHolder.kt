/*
 * Base RecyclerView holder for homepage messages. The constructor inflates the given layout into
 * parent without attaching it, and each subclass fills the row in bind.
 */
package com.dralatro.live.education.feature

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dralatro.live.education.data.HomepageMessage

abstract class IMsgViewHolder(context: Context, parent: ViewGroup, layout: Int) : RecyclerView.ViewHolder(
    LayoutInflater.from(context).inflate(layout, parent, false)) {

    abstract fun bind(msg: HomepageMessage, position: Int)
}
