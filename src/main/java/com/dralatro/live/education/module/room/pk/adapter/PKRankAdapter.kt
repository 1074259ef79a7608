package com.dralatro.live.education.module.room.pk.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dralatro.live.education.R
import com.dralatro.live.education.module.room.pk.data.PKRank
import com.dralatro.live.education.util.CircleImageTransform
import com.squareup.picasso.Picasso

class PKRankAdapter(private val context: Context) : RecyclerView.Adapter<PKRankAdapter.PKRankHolder>() {

    private var ranks = arrayListOf<PKRank>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PKRankHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.adapter_pk_rank, parent, false)
        return PKRankHolder(v)
    }

    override fun getItemCount(): Int = ranks.size

    /**
     * Keeps the caller's list by reference and redraws every row.
     */
    fun notify(ranks: ArrayList<PKRank>) {
        this.ranks = ranks
        notifyDataSetChanged()
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: PKRankHolder, position: Int) {
        val rank = ranks[position]
        if (rank.avatar.isNotEmpty()) {
            Picasso.with(context)
                    .load(rank.avatar)
                    .placeholder(R.drawable.ic_default_avatar)
                    .error(R.drawable.ic_default_avatar)
                    .transform(CircleImageTransform)
                    .into(holder.iv_avatar)
        } else {
            Picasso.with(context).cancelRequest(holder.iv_avatar)
            holder.iv_avatar.setImageResource(R.drawable.ic_default_avatar)
        }

        holder.tv_level.text = "Lv.${rank.level.level}"
        holder.tv_level_name.text = rank.segment.name
        holder.tv_flag.text = "X ${rank.segment.stars_num}"
        holder.tv_local.text = rank.city_name
        holder.tv_user_name.text = rank.nickname
        // Both rank views are reset on every bind because holders are recycled and the else branch
        // flips them.
        holder.tv_rank.visibility = View.INVISIBLE
        holder.tv_rank_top.visibility = View.VISIBLE
        holder.tv_rank.text = ""

        // The top three get a medal background. Others show a two-digit number: 7 becomes "07", 12
        // stays "12".
        when (rank.rank) {
            1 -> holder.tv_rank_top.setBackgroundResource(R.drawable.ic_pk_rank_1)
            2 -> holder.tv_rank_top.setBackgroundResource(R.drawable.ic_pk_rank_2)
            3 -> holder.tv_rank_top.setBackgroundResource(R.drawable.ic_pk_rank_3)
            else -> {
                holder.tv_rank.visibility = View.VISIBLE
                holder.tv_rank_top.visibility = View.INVISIBLE
                // Transparent, clearing any background left from an earlier bind.
                holder.tv_rank.setBackgroundColor(0)
                holder.tv_rank.text = if (rank.rank < 10) "0${rank.rank}" else rank.rank.toString()
            }
        }
    }

    /**
     * Views are looked up once per holder, not on each bind.
     */
    inner class PKRankHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tv_level_name: TextView = itemView.findViewById(R.id.tv_level_name)
        var tv_flag: TextView = itemView.findViewById(R.id.tv_flag)
        var tv_local: TextView = itemView.findViewById(R.id.tv_local)
        var tv_level: TextView = itemView.findViewById(R.id.tv_level)
        var tv_rank: TextView = itemView.findViewById(R.id.tv_rank)
        var tv_rank_top: TextView = itemView.findViewById(R.id.tv_rank_top)
        var iv_avatar: ImageView = itemView.findViewById(R.id.iv_avatar)
        var tv_user_name: TextView = itemView.findViewById(R.id.tv_user_name)
    }
}
