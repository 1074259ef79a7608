/*
 * Shows a list of groups as rows, each with the group name and a circular icon. Any row whose
 * group_id equals groupid gets an orange name and a visible self marker. The caller sets datas and
 * groupid directly, and setting them does not refresh the rows by itself.
 */
package com.dralatro.live.education.widget

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dralatro.live.education.R
import com.dralatro.live.education.data.Group
import com.dralatro.live.education.util.CircleImageTransform
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView

class GroupkAdapter : RecyclerView.Adapter<GroupkAdapter.ViewHolder> {
  var context: Context
  /**
   * Starts empty, so the list shows no rows until a list is assigned.
   */
  var datas: List<Group> = emptyList()
  /**
   * Compared with each group's group_id in bind to pick the highlighted row.
   */
  var groupid = ""

  constructor(context: Context) : super() {
    this.context = context
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    val view = LayoutInflater.from(parent.context)
      .inflate(R.layout.item_live_group_pk, parent, false)
    return ViewHolder(view)
  }

  override fun getItemCount(): Int = datas.size

  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    holder.bind(datas[position], position)
  }

  inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun bind(group: Group, position: Int) {
      itemView.findViewById<TextView>(R.id.item_group_name).setText(group.group_name)
      // TextUtils.isEmpty treats null and "" alike, so either one loads the bundled default
      // avatar. Otherwise the icon string is parsed as a URI, and the same avatar is shown while
      // it loads.
      if (TextUtils.isEmpty(group.group_icon)){
        Picasso.with(context).load(R.drawable.ic_default_avatar)
          .transform(CircleImageTransform).into(itemView.findViewById<CircleImageView>(R.id.item_group_icon))
      }else{
        Picasso.with(context).load(Uri.parse(group.group_icon)).placeholder(R.drawable.ic_default_avatar)
          .transform(CircleImageTransform).into(itemView.findViewById<CircleImageView>(R.id.item_group_icon))
      }
      // Highlight the user's own group
      if(groupid == group.group_id){
        // Both branches set the colour and the visibility because RecyclerView reuses row views.
        // Without the else branch, a recycled row would keep the highlight from an earlier group.
        itemView.findViewById<TextView>(R.id.item_group_name).setTextColor(Color.parseColor("#ffa800"))
        itemView.findViewById<ImageView>(R.id.item_group_self).setVisibility(View.VISIBLE)
      }else{
        itemView.findViewById<TextView>(R.id.item_group_name).setTextColor(Color.WHITE)
        itemView.findViewById<ImageView>(R.id.item_group_self).setVisibility(View.GONE)
      }
    }

  }

}
