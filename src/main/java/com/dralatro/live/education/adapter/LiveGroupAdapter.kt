/*
 * Shows a list of groups as selectable rows, each with a circular icon, a name, a selection marker
 * and a background that cycles through four drawables by position. The adapter keeps one selected
 * index. Tapping a row stores that row's position and redraws the whole list, so only that row
 * shows the selected image. getGroupid reads the id of the selected group, or returns an empty
 * string when the index is past the end of datas.
 */
package com.dralatro.live.education.adapter

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dralatro.live.education.R
import com.dralatro.live.education.data.Group
import com.dralatro.live.education.util.CircleImageTransform
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.item_live_divide_group.view.*

class LiveGroupAdapter(var context:Context): RecyclerView.Adapter<LiveGroupAdapter.ViewHolder>() {

    var datas:List<Group> = ArrayList<Group>()
    // Starts at 0, so the first row counts as selected before any tap, and it is not reset when
    // datas is replaced.
    var isSelectIndex=0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(View.inflate(parent.context,R.layout.item_live_divide_group,null))

    }

    override fun getItemCount(): Int {
        return datas.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var group=datas.get(position)
        holder.bind(group,position)
    }

    inner class ViewHolder( view: View):RecyclerView.ViewHolder(view) {
        fun bind(group: Group,position:Int) {
            // An empty or null icon loads the bundled default avatar; otherwise the URL loads with
            // that avatar as a placeholder.
            if(TextUtils.isEmpty(group.group_icon)){
                Picasso.with(context).load(R.drawable.ic_default_avatar).
                        transform(CircleImageTransform).into(itemView.item_group_img)
            }else{
                Picasso.with(context).load(Uri.parse(group.group_icon)).
                        placeholder(R.drawable.ic_default_avatar).
                        transform(CircleImageTransform).into(itemView.item_group_img)
            }
            itemView.item_group_name.setText(group.group_name)
            if(position == isSelectIndex){
                itemView.item_group_select.setImageResource(R.drawable.item_live_group_select)
            }else{
                itemView.item_group_select.setImageResource(R.drawable.item_live_group_normal)
            }
            var bgId =0
            // The background repeats every four rows; for example, position 5 gives 5 % 4 = 1 and
            // uses the second drawable.
            when(position%4){
                0 -> bgId=R.drawable.bg_item_live_group01
                1 -> bgId=R.drawable.bg_item_live_group02
                2 -> bgId=R.drawable.bg_item_live_group03
                else -> bgId=R.drawable.bg_item_live_group04
            }
            itemView.item_group_ll.setBackgroundResource(bgId)
            // The listener keeps the position from this bind, and notifyDataSetChanged rebinds
            // every row so the row selected before switches back to the normal image.
            itemView.setOnClickListener{
                isSelectIndex = position
                notifyDataSetChanged()
            }
        }


    }

    fun  getGroupid():String{
        // Guards against an index past the end; with 3 groups and isSelectIndex 3 the result is
        // "".
        return if(datas.size>isSelectIndex){
            datas.get(isSelectIndex).group_id
        }else ""
    }
}
