/*
 * Shows one leaderboard row per class, with a shortened class name, a progress bar on a 0–100
 * scale, a marker for the user's own class, a rank medal and a circular icon. The type field
 * switches every row between showing avg_score (IS_SPOKEN) and correct_rate (any other value,
 * IS_PUBLIC by default). Because type is read only at bind time, a change shows only after the
 * rows are rebound. The bar drawable and the value's text colour cycle through four fixed sets by
 * row position.
 */
package com.dralatro.live.education.adapter

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dralatro.live.education.R
import com.dralatro.live.education.data.ClassLeaderBoard
import com.dralatro.live.education.util.CircleImageTransform
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.item_divider_group_pk.view.*

class LiveGroupStatAdapter(context: Context) : RecyclerView.Adapter<LiveGroupStatAdapter.ViewHolder>() {

    private var context = context
    // Callers can replace or fill this list directly, so they must notify the adapter themselves
    // for the rows to update.
    var datas: ArrayList<ClassLeaderBoard> = ArrayList()
    var type =IS_PUBLIC

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).
        inflate(R.layout.item_divider_group_pk, parent, false);

        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val classLeaderBoard = datas.get(position)
        holder.bind(classLeaderBoard, position)
    }


    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(classLeaderBoard: ClassLeaderBoard, position: Int) {


            // Names longer than four characters are cut to their first four, so "ABCDEFG" shows as
            // "ABCD".
            itemView.item_group_name1.text = if (classLeaderBoard.class_name.length > 4) {
                classLeaderBoard.class_name.substring(0, 4)
            } else {
                classLeaderBoard.class_name
            }

            // A max of 100 lets a score or rate be used directly as the bar value, and ProgressBar
            // clamps larger values to a full bar.
            itemView.item_group_progress.max = 100

            // Only IS_SPOKEN picks the score branch; IS_PUBLIC and any other value fall through to
            // the rate branch.
            if(type== IS_SPOKEN){
                itemView.item_group_correct_tips.text ="平均分："
                itemView.item_group_correct_txt.text=classLeaderBoard.avg_score.toString()
                // A null avg_score leaves the bar empty at 0.
                itemView.item_group_progress.progress = classLeaderBoard.avg_score ?: 0
            }else {
                itemView.item_group_correct_tips.text ="正确率："
                // correct_rate is a string that must hold a whole number for parseInt; for
                // example, "85" shows as "85%" with the bar at 85.
                itemView.item_group_correct_txt.text = classLeaderBoard.correct_rate + "%"
                itemView.item_group_progress.progress = Integer.parseInt(classLeaderBoard.correct_rate)
            }
            // Only a value of exactly 1 shows the own-class marker; any other value hides it.
            if (classLeaderBoard.is_user_class == 1) {
                itemView.item_group_self.visibility = View.VISIBLE
            } else {
                itemView.item_group_self.visibility = View.GONE
            }


            // Because positions are never negative, the four cases cover every row, so row 6 takes
            // the third drawable and colour.
            when (position % 4) {
                0 -> {
                    itemView.item_group_progress.setProgressDrawable(context.getResources().getDrawable(R.drawable.bg_live_group_01))
                    itemView.item_group_correct_txt.setTextColor(Color.parseColor("#61cb3d"))
                }
                1 -> {
                    itemView.item_group_progress.setProgressDrawable(context.getResources().getDrawable(R.drawable.bg_live_group_02))
                    itemView.item_group_correct_txt.setTextColor(Color.parseColor("#63cafa"))
                }
                2 -> {
                    itemView.item_group_progress.setProgressDrawable(context.getResources().getDrawable(R.drawable.bg_live_group_03))
                    itemView.item_group_correct_txt.setTextColor(Color.parseColor("#f1ab3c"))
                }
                3 -> {
                    itemView.item_group_progress.setProgressDrawable(context.getResources().getDrawable(R.drawable.bg_live_group_04))
                    itemView.item_group_correct_txt.setTextColor(Color.parseColor("#3482f7"))
                }

            }
            // Only ranks 1 to 3 get a medal image, and other ranks hide the image.
            itemView.item_group_rank_img.visibility = View.VISIBLE
            // The medal follows the order field from the data, not the row position, so an
            // unsorted list can still show the right medals.
            when(classLeaderBoard.order){
                1 ->itemView.item_group_rank_img.setBackgroundResource(R.drawable.ic_divider_group_frist)
                2 ->itemView.item_group_rank_img.setBackgroundResource(R.drawable.ic_divider_group_second)
                3 ->itemView.item_group_rank_img.setBackgroundResource(R.drawable.ic_divider_group_third)
                4 ->itemView.item_group_rank_img.visibility = View.GONE
                else -> {
                    itemView.item_group_rank_img.visibility = View.GONE
                }
            }

            // An empty or null class_icon falls back to the default avatar; otherwise the default
            // avatar shows only while the URL loads.
            if (TextUtils.isEmpty(classLeaderBoard.class_icon)) {
                Picasso.with(context).load(R.drawable.ic_default_avatar).
                        transform(CircleImageTransform).into(itemView.item_group_img1)
            } else {
                Picasso.with(context).load(Uri.parse(classLeaderBoard.class_icon)).placeholder(R.drawable.ic_default_avatar).
                        transform(CircleImageTransform).into(itemView.item_group_img1)
            }


        }
    }

    // These are the values for type: IS_SPOKEN switches the rows to the score view, and any other
    // value keeps the rate view.
    companion object{
        const val IS_PUBLIC  = 100
        const val IS_SPOKEN = 101
    }
}
