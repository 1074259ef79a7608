/*
 * Lists ranked students in a RecyclerView from datas. Each row shows rank, name, class and elapsed
 * time. Rows with order 3 or less get a highlighted badge background and blue text. Other rows get
 * back the rank view's original background and text colours, which each holder saved when it was
 * created.
 */
package com.dralatro.live.education.adapter

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dralatro.live.education.R
import com.dralatro.live.education.data.StudentLeaderBoard
import kotlinx.android.synthetic.main.item_live_user_rank.view.*
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.textColor
import java.util.ArrayList

class LiveUserRankAdapter : RecyclerView.Adapter<LiveUserRankAdapter.ViewHolder>() {
    var datas = ArrayList<StudentLeaderBoard>()
    override fun getItemCount(): Int {
        return datas.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(datas[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = View.inflate(parent.context, R.layout.item_live_user_rank, null)
        return ViewHolder(view)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * These are captured once from the freshly inflated row, before any highlight is applied.
         * A recycled holder can then restore them.
         */
        private val defaultRankBackground = view.rank.background
        private val defaultRankColors = view.rank.textColors
        fun bind(data: StudentLeaderBoard) {
            // the top three get a highlighted rank badge
            if (data.order <= 3) {
                itemView.rank.backgroundResource = R.drawable.bg_live_stu_rank
                itemView.rank.textColor = Color.parseColor("#006dff")
            } else {
                // Restoring both values matters because a holder that last showed a top-three row
                // would otherwise keep its highlight.
                itemView.rank.background = defaultRankBackground
                itemView.rank.setTextColor(defaultRankColors)
            }
            itemView.rank.text = data.order.toString()
            itemView.name.text = data.name
            itemView.class_name1.text = data.class_name
            itemView.time.text = data.elapsed_time
        }

    }
}
