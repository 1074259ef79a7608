/*
 * Shows a ClassLeaderBoard table with three kinds of formatting: image badges for orders 1 to 3, a
 * score column switched by type, and alternating row backgrounds. Callers set datas and type
 * before binding. Because type is read in each bind, changing it only affects rows bound
 * afterwards unless the adapter is notified.
 */
package com.dralatro.live.education.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dralatro.live.education.R
import com.dralatro.live.education.data.ClassLeaderBoard

class LiveClassStatAdapter : RecyclerView.Adapter<LiveClassStatAdapter.ViewHolder>() {
    var datas = ArrayList<ClassLeaderBoard>()
    /**
     * 101 shows avg_score. Any other value, including the default 100, shows correct_rate followed
     * by "%".
     */
    var type = 100
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LiveClassStatAdapter.ViewHolder {
        // Inflating against parent with attachToRoot false keeps the XML layout params, and
        // RecyclerView attaches the view itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_live_class_stat, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    override fun onBindViewHolder(holder: LiveClassStatAdapter.ViewHolder, position: Int) {
        val bean = datas[position]
        holder?.bind(bean, position)
    }

    inner class ViewHolder : RecyclerView.ViewHolder {

        constructor(view: View) : super(view)

        fun bind(classLeaderBoard: ClassLeaderBoard, position: Int) {
            // Orders 1 to 3 swap the number text for an image. Each branch sets both views'
            // visibility, so a recycled row never shows both.
            if(classLeaderBoard.order == 1){
                itemView.findViewById<ImageView>(R.id.class_rank_img2).setBackgroundResource(R.drawable.rank_frist)
                itemView.findViewById<TextView>(R.id.class_rank2).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.class_rank_img2).visibility = View.VISIBLE
            }else if(classLeaderBoard.order == 2){
                itemView.findViewById<ImageView>(R.id.class_rank_img2).setBackgroundResource(R.drawable.rank_second)
                itemView.findViewById<TextView>(R.id.class_rank2).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.class_rank_img2).visibility = View.VISIBLE
            }else if(classLeaderBoard.order == 3){
                itemView.findViewById<ImageView>(R.id.class_rank_img2).setBackgroundResource(R.drawable.rank_third)
                itemView.findViewById<TextView>(R.id.class_rank2).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.class_rank_img2).visibility = View.VISIBLE
            }else{
                itemView.findViewById<TextView>(R.id.class_rank2).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.class_rank_img2).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.class_rank2).text = classLeaderBoard.order.toString()
            }
            itemView.findViewById<TextView>(R.id.class_name2).text = classLeaderBoard.class_name
            itemView.findViewById<TextView>(R.id.class_correct_rate2).text = if(type == 101){
                classLeaderBoard.avg_score.toString()
            }else
                classLeaderBoard.correct_rate+"%"
            // Stripes follow adapter position, so the first, third and fifth rows get #f7f8f9 and
            // the rest white. Both colors are always set, so a recycled row does not keep its old
            // stripe.
            if(position%2 == 0){
                itemView.setBackgroundColor(Color.parseColor("#f7f8f9"))
            }else{
                itemView.setBackgroundColor(Color.WHITE)
            }
        }

    }
}
