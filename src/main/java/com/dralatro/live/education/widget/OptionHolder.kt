/*
 * ViewHolder for one answer option in a ResponderAdapter list. bindOption stores the option, shows
 * its text and installs a click toggle. changeCheck repaints the holder. When checked, it also
 * asks the adapter to uncheck the previous holder and records itself as lastCheckedHolder. init
 * resets the holder to a blank, unchecked state.
 */
package com.dralatro.live.education.widget

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dralatro.live.education.R
import com.dralatro.live.education.util.setOnclickAnimation

/**
 * 选择题选项的holder
 * @property adapter ResponderAdapter
 * @property answer CheckableOption?
 */
class OptionHolder(itemView: View, val adapter: ResponderAdapter) : RecyclerView.ViewHolder(itemView) {

    /**
     * Resources are fetched once per holder on first use and then reused for colours.
     */
    val resource by lazy { itemView.resources }

    var answer: CheckableOption? = null

    /**
     * Because changeCheck(false) runs here, it also clears checked on any option still bound, and
     * the empty listener replaces the toggle from bindOption.
     */
    fun init() {
        itemView.findViewById<TextView>(R.id.option_name).text = ""
        itemView.findViewById<TextView>(R.id.option_name).setTextColor(resource.getColor(R.color.option_un_check_text))
        changeCheck(false)
        itemView.setOnClickListener {}
    }

    /**
     * 给holder绑定选项和选择事件
     * @param answer 选项
     */
    fun bindOption(answer: CheckableOption) {
        this.answer = answer
        itemView.findViewById<TextView>(R.id.option_name).text = answer.content
        // Binding an already checked option also makes this holder the adapter's last checked
        // holder.
        changeCheck(answer.checked)
        itemView.setOnclickAnimation()
        itemView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {
                // In single mode, tapping a checked option keeps it checked. In multi mode the tap
                // turns it off, and an unchecked option becomes checked in either mode.
                if (answer.checked) {
                    if (!adapter.single) {
                        answer.checked = false
                    }
                } else {
                    answer.checked = true
                }
                changeCheck(answer.checked)
            }
        })

    }


    /**
     * 根据是否是选中状态，修改option弹框背景
     * @param checked 选中否
     */
    fun changeCheck(checked: Boolean) {
        if (checked) {
            itemView.findViewById<TextView>(R.id.option_name).setBackgroundResource(R.drawable.bg_circle_solid_25)
            itemView.findViewById<TextView>(R.id.option_name).setTextColor(resource.getColor(R.color.option_checked_text))
            // unCheckLast is called before lastCheckedHolder is set to this holder.
            adapter.unCheckLast(this)
            adapter.lastCheckedHolder = this
        } else {
            itemView.findViewById<TextView>(R.id.option_name).setBackgroundResource(R.drawable.bg_circle_stroke_25)
            itemView.findViewById<TextView>(R.id.option_name).setTextColor(resource.getColor(R.color.option_un_check_text))
            // Unchecking also writes false to the bound option, so a holder unchecked by the
            // adapter clears its answer too.
            answer?.checked = false
        }

    }
}
