/*
 * Shows a row of three icons for one score. Setting score turns the value into three flags, and
 * each flag picks a correct or an error icon for its item. Setting score only updates the flags,
 * so the owner must call notifyDataSetChanged before the icons change.
 */
package com.dralatro.live.education.widget

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dralatro.live.education.R

import kotlinx.android.synthetic.main.item_spoken_score.view.*

import org.jetbrains.anko.backgroundResource

class SpokenAdapter : RecyclerView.Adapter<SpokenAdapter.ViewHolder>() {

    /**
     * There are always exactly three flags, one per icon, and all stay off until a score is set.
     */
    private val list = ArrayList<Boolean>()

    init {
        list.add(false)
        list.add(false)
        list.add(false)
    }

    /**
     * Lights icons from the left according to the band the score falls in. Because when takes the
     * first branch that matches, 60 lights one icon and 80 lights two. For example, 75 lights two,
     * 85 lights three, and negative scores light none.
     */
    private fun adjustList(s: Int) {
        when {
            s < 30 -> {
                list[0] = false
                list[1] = false
                list[2] = false
            }
            30 <= s && 60 >= s -> {
                list[0] = true
                list[1] = false
                list[2] = false
            }
            60 <= s && 80 >= s -> {
                list[0] = true
                list[1] = true
                list[2] = false
            }
            s >= 80 -> {
                list[0] = true
                list[1] = true
                list[2] = true
            }
        }
    }

    var score = 0
        set(value) {
            adjustList(value)
            field = value
        }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(b: Boolean) {

            if (b) {
                itemView.item_spoken_star_img.backgroundResource = R.drawable.ic_spoken_score_correct
            } else {
                itemView.item_spoken_star_img.backgroundResource = R.drawable.ic_spoken_score_error
            }

        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val default = list[position]
        holder.bind(default)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = View.inflate(parent.context, R.layout.item_spoken_score, null)

        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }
}
