/*
 * Backs a RecyclerView of checkable answer options, where each OptionHolder gets a reference back
 * to this adapter. update swaps in a fresh unchecked list and redraws, and getChecked reads the
 * chosen answers back as one string. In single mode, unCheckLast lets a holder clear the one
 * stored in lastCheckedHolder.
 */
package com.dralatro.live.education.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dralatro.live.education.R

class ResponderAdapter(val context: Context, var single: Boolean)
    : RecyclerView.Adapter<OptionHolder>(){

    val options = ArrayList<CheckableOption>()
    var lastCheckedHolder: OptionHolder? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionHolder {

        val view = LayoutInflater.from(context)
                .inflate(R.layout.item_checkable_option, parent, false)
        return OptionHolder(view, this)
    }

    override fun onBindViewHolder(holder: OptionHolder, position: Int) {
        val option = options[position]
        holder.bindOption(option)
    }

    override fun getItemCount(): Int {
        return options.size
    }

    override fun onViewRecycled(holder: OptionHolder) {
        // Resets the holder before it is reused, so a recycled row does not keep the previous
        // option's state.
        holder.init()
        super.onViewRecycled(holder)
    }

    /**
     * Every new option starts unchecked, so earlier selections are discarded.
     */
    fun update(options:List<String>, single: Boolean){
        this.options.clear()
        this.single = single
        options.forEach {
            this.options.add(CheckableOption(it, false))
        }
        notifyDataSetChanged()
    }

    /**
     * Checked contents are joined with commas and the trailing comma is dropped, e.g. "A" and "C"
     * give "A,C," then "A,C". With nothing checked, the result is "".
     */
    fun getChecked(): String {
        val builder = StringBuilder()
        options.filter {
            it.checked
        }.map {
            it.content
        }.forEach {
            builder.append(it).append(',')
        }
        return if (builder.length > 1){
            builder.deleteCharAt(builder.length - 1).toString()
        }else{
            ""
        }
    }

    fun unCheckLast(current: OptionHolder){
        // Skips the case where current is already the last checked holder, so re-tapping the same
        // row does not uncheck it.
        if (single && lastCheckedHolder != current){
            lastCheckedHolder?.changeCheck(false)
        }
    }
}
