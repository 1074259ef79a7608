/*
 * Shows credit history records in a RecyclerView, one row per CreditDetail with a date, an action
 * text and a signed credit amount. Callers append pages with notify and empty the list with clear,
 * and both redraw the whole list. Rows are inflated from adapter_credit_detail.
 */
package com.dralatro.live.education.module.credit.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dralatro.live.education.R
import com.dralatro.live.education.module.credit.data.CreditDetail
import org.jetbrains.anko.textColor
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

/**
 * 课堂积分明细记录适配器
 */

class CreditDetailAdapter(val context: Context) : RecyclerView.Adapter<CreditDetailAdapter.ClassRankHolder>() {

    /**
     * Backing list, changed in place only by notify and clear.
     */
    var list = ArrayList<CreditDetail>()

    inner class ClassRankHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tv_time: TextView = view.findViewById(R.id.tv_time)
        var tv_action: TextView = view.findViewById(R.id.tv_action)
        var tv_credit: TextView = view.findViewById(R.id.tv_credit)
    }


    @SuppressLint("SetTextI18n", "SimpleDateFormat")
    override fun onBindViewHolder(holder: ClassRankHolder, position: Int) {
        val bean: CreditDetail = list[position]

        val format = SimpleDateFormat("yyyy-MM-dd")
        // The timestamp is multiplied by 1000 to get milliseconds, and the L suffix keeps that
        // product in Long.
        holder.tv_time.text = format.format(Date(bean.timestamp * 1000L))
        holder.tv_action.text = bean.history
        // credit_type 0 colours the action orange; any other value colours it black.
        if(bean.credit_type==0){
            holder.tv_action.textColor = context.resources.getColor(R.color.text_orange_2)
        }else{
            holder.tv_action.textColor = context.resources.getColor(R.color.text_black)
        }




        // Zero and positive amounts get an explicit plus, so 5 shows "+5" and 0 shows "+0";
        // negatives already carry their minus, so -3 shows "-3".
        if(bean.add_credit>=0){
            holder.tv_credit.text = "+"+bean.add_credit
            holder.tv_credit.textColor = context.resources.getColor(R.color.text_orange_2)
        }else{
            holder.tv_credit.text = bean.add_credit.toString()
            holder.tv_credit.textColor = context.resources.getColor(R.color.text_black)
        }
    }

    /**
     * Appends to the current rows instead of replacing them; call clear first to show a fresh
     * list.
     */
    fun notify(list: ArrayList<CreditDetail>){
        for (bean :CreditDetail in list) {
            this.list.add(bean)
        }
        this.notifyDataSetChanged()
    }

    fun clear(){
        list.clear()
        this.notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ClassRankHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_credit_detail, parent, false)
        return ClassRankHolder(view)
    }
}
