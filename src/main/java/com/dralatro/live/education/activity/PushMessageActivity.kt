/*
 * Shows the current user's stored push-message history as a list and lets the user select and
 * delete messages. The list is kept as a Gson JSON array in shared preferences, under a key made
 * of the user's uid plus a fixed suffix. getDatas and delData read that array, and delData writes
 * it back. The inner adapter keeps one selection flag per message and a list of selected indices,
 * which delData consumes. setDelete and setAllSelect switch the adapter's delete mode and bulk
 * selection and force a full rebind, while onResume and onPause report the page's start and end to
 * statistics.
 */
package com.dralatro.live.education.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dralatro.live.education.R
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.data.PushMessageBean
import com.dralatro.live.education.extension.autoDispose
import com.dralatro.live.education.module.statistics.ClientStatisticsManager
import com.dralatro.live.education.module.statistics.Key
import com.dralatro.live.education.module.statistics.Page
import com.dralatro.live.education.util.RxBus
import com.dralatro.live.education.util.SPUtils
import com.dralatro.live.education.util.isFastDoubleClick
import com.dralatro.live.education.util.setOnclickAnimation

import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.activity_push_message.*
import org.jetbrains.anko.toast
import org.json.JSONObject

class PushMessageActivity : BaseActivity() {
    private val PUSH_MESSAGE_HISTORY = "PUSH_MESSAGE_HISTORY"

    var adapter: PushMessageAdapter? = null
    private var isAllSelect = false
    private var isDelete = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_push_message)
        initViews()
    }

    private fun initViews() {
        adapter = PushMessageAdapter()
        // isAllSelected is true while some row is still unselected, so in that case the box shows
        // unchecked. Once every row is selected, setAllSelect(true) checks the box and rebuilds
        // the index list with every row.
        adapter?.setOnSelectListener(object : OnSelectListener {
            override fun select(isSelect: Boolean) {
                if (isSelect) {
                    all_select_img.setImageResource(R.drawable.ic_checkbox_unchecked)
                } else {
                    setAllSelect(true)
                }
            }
        })
        push_message_recyerview.adapter = adapter
        push_message_recyerview.layoutManager = LinearLayoutManager(this)
        push_message_recyerview.itemAnimator = DefaultItemAnimator()
        back_up.setOnClickListener {
            finish()
        }
        // Entering delete mode also clears every selection, so each delete session starts with no
        // rows marked.
        delete_msg.setOnClickListener {
            setDelete(true)
            setAllSelect(false)
        }
        // With no rows marked, the user gets a prompt and stays in delete mode. Only a non-empty
        // selection goes on to delData.
        push_msg_del_ok.setOnClickListener {
            if (adapter != null) {
                if (adapter!!.isDelArray.size == 0) {
                    toast("请选择需要删除的消息")
                    return@setOnClickListener
                }
            }
            delData()
        }
        push_msg_del_cancal.setOnClickListener {
            setDelete(false)
        }
        all_select_img.setOnClickListener {
            setAllSelect(!isAllSelect)
        }
        getDatas(adapter)

        // Until the page is destroyed, any published PushMessageBean reloads the list from storage
        // on the UI thread, which also resets every row's selection.
        RxBus.getInstance().register(PushMessageBean::class.java)
                .autoDispose(this, Lifecycle.Event.ON_DESTROY).subscribe {
            runOnUiThread {
                getDatas(adapter = adapter)
            }
        }
    }

    /**
     * Re-reads the list from storage instead of using the adapter's copy, so indices in isDelArray
     * refer to the stored order, which getDatas shows unchanged. Example: 4 stored items with
     * selection [1,3] sort to [3,1]; removing 3 and then 1 leaves items 0 and 2.
     */
    private fun delData() {
        val key = Personal.uid + PUSH_MESSAGE_HISTORY
        val type = object : TypeToken<List<PushMessageBean>>() {
        }.type
        var list = Gson().fromJson<ArrayList<PushMessageBean>>(SPUtils.getSharedStringData(this, key), type)
        var delArray = adapter?.isDelArray
        if (delArray != null) {
            // remove from the highest index down so earlier removals don't shift later ones
            delArray.sortDescending()
            var tempArray = ArrayList<Int>()
            // Indices at or past the end of the stored list are dropped, so removeAt is only
            // called with a position inside the list.
            delArray.forEach {
                if (list.size > it) {
                    tempArray.add(it)
                }
            }
            tempArray.forEach {
                if (list.size > it) {
                    list.removeAt(it)
                }
            }
        }
        // Assigning pushdatas resets every row's selection flag to false.
        adapter?.pushdatas = list
        // When nothing is left, the key is set to an empty string, which getDatas treats as having
        // no history.
        if (list.size <= 0) {
            nodatas_tip_txt.visibility = View.VISIBLE
            nodata_layout.visibility = View.GONE
            delete_msg.visibility = View.GONE
            SPUtils.setSharedStringData(this, key, "")
        } else {
            SPUtils.setSharedStringData(this, key, Gson().toJson(list))
            setDelete(false)
        }
    }

    /**
     * A missing or blank stored string shows the empty-state tip and hides the list and delete
     * button, without touching the adapter. Otherwise the JSON is parsed and handed to the
     * adapter, which resets all selection.
     */
    fun getDatas(adapter: PushMessageAdapter?) {
        val key = Personal.uid + PUSH_MESSAGE_HISTORY
        if (SPUtils.getSharedStringData(this, key).isNullOrBlank()) {
            nodata_layout.visibility = View.GONE
            nodatas_tip_txt.visibility = View.VISIBLE
            delete_msg.visibility = View.GONE
            return
        } else {
            nodata_layout.visibility = View.VISIBLE
            nodatas_tip_txt.visibility = View.GONE
            delete_msg.visibility = View.VISIBLE
            val type = object : TypeToken<List<PushMessageBean>>() {
            }.type
            val list = Gson().fromJson<ArrayList<PushMessageBean>>(SPUtils.getSharedStringData(this, key), type)
            adapter?.apply {
                pushdatas = list
            }
        }
    }

    /**
     * Setting adapter.allSelect selects or clears every row and rebuilds the selected-index list
     * before the rebind. The field mirrors that state so the select-all button can toggle it.
     */
    private fun setAllSelect(isAllSelect: Boolean) {
        if (isAllSelect) {
            all_select_img.setImageResource(R.drawable.ic_checkbox_checked)
        } else {
            all_select_img.setImageResource(R.drawable.ic_checkbox_unchecked)
        }
        this.adapter?.apply {
            allSelect = isAllSelect
            notifyDataSetChanged()
        }
        this.isAllSelect = isAllSelect
    }

    /**
     * Only the bottom delete bar and the adapter's showDel flag change here; rows show or hide
     * their checkboxes after the forced rebind.
     */
    private fun setDelete(isDelete: Boolean) {
        if (isDelete) {
            delete_layout.visibility = View.VISIBLE
        } else {
            delete_layout.visibility = View.GONE
        }
        adapter?.apply {
            showDel = isDelete
            notifyDataSetChanged()
        }
        this.isDelete = isDelete
    }

    /**
     * The input is whole seconds as a decimal string, multiplied by 1000 because Date takes
     * milliseconds: "90" becomes 90000 ms. Formatting uses the default time zone and locale, and a
     * non-numeric string makes parseLong throw NumberFormatException.
     */
    @SuppressLint("SimpleDateFormat")
    fun TimeStamp2Date(timestampString: String, formats: String): String {
        val timestamp: Long = java.lang.Long.parseLong(timestampString) * 1000
        return SimpleDateFormat(formats).format(Date(timestamp))
    }

    inner class PushMessageAdapter : RecyclerView.Adapter<PushMessageAdapter.ViewHolder>() {
        var listener: OnSelectListener? = null
        /**
         * One flag per message, in the same order as pushdatas, rebuilt as all false whenever the
         * list is replaced.
         */
        var isSelectArray = ArrayList<Boolean>()
        /**
         * Positions of selected rows. The allSelect setter keeps them in step with isSelectArray,
         * and so does onBindViewHolder for the rows it binds.
         */
        var isDelArray = ArrayList<Int>()
        var showDel: Boolean = false
        var allSelect: Boolean = false
            set(value) {
                isDelArray.clear()
                if (isSelectArray.size > 0) {
                    for (i in 0 until isSelectArray.size) {
                        isSelectArray[i] = value
                        if (value) {
                            isDelArray.add(i)
                        }
                    }
                }
                field = value
            }
        var pushdatas = ArrayList<PushMessageBean>()
            set(value) {
                // The flags are resized to the new list, so onBindViewHolder can index
                // isSelectArray with any position of that list.
                isSelectArray.clear()
                value.forEach { pushMessageBean ->
                    isSelectArray.add(false)
                }
                notifyDataSetChanged()
                field = value
            }

        fun setOnSelectListener(listener: OnSelectListener) {
            this.listener = listener
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_push_message, parent, false))
        }

        override fun getItemCount(): Int {
            return pushdatas.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Type 1 gets the course-reminder title, color and icon; any other type gets the
            // system-message ones.
            val bean = pushdatas[position]
            holder.time.text = TimeStamp2Date(bean.publish_time.toString(), "yyyy-MM-dd HH:mm:ss")
            if (bean.type == 1) {
                holder.title.text = "课程提醒"
                holder.title.setTextColor(ContextCompat.getColor(this@PushMessageActivity, R.color.system_remind_message_color))
                holder.icon.setBackgroundResource(R.drawable.system_remind_message_icon)
            } else {
                holder.title.text = "系统消息"
                holder.title.setTextColor(ContextCompat.getColor(this@PushMessageActivity, R.color.class_remind_message_color))
                holder.icon.setBackgroundResource(R.drawable.class_remind_message_icon)
            }
            holder.content.text = bean.content
            if (showDel) {
                holder.delIcon.visibility = View.VISIBLE
            } else {
                holder.delIcon.visibility = View.GONE
            }
            // Binding is where a row's flag is copied into isDelArray. On an ArrayList<Int>,
            // Kotlin's remove(position) removes the matching value, not the element at that index.
            if (isSelectArray[position]) {
                holder.delIcon.setBackgroundResource(R.drawable.ic_checkbox_checked)
                if (!isDelArray.contains(position)) {
                    isDelArray.add(position)
                }
            } else {
                holder.delIcon.setBackgroundResource(R.drawable.ic_checkbox_unchecked)
                if (isDelArray.contains(position)) {
                    isDelArray.remove(position)
                }
            }
            holder.itemView.setOnclickAnimation()
            // position is captured when the row is bound; the full rebind after each toggle
            // re-binds the rows and refreshes the captured values.
            holder.itemView.setOnClickListener {
                // In delete mode, a tap toggles that row's flag and rebinds the rows so isDelArray
                // follows. It then tells the activity whether any row is still unselected.
                if (showDel) {
                    isSelectArray[position] = !isSelectArray[position]
                    notifyDataSetChanged()
                    listener?.select(isAllSelected())
                    return@setOnClickListener
                }
                if (!isFastDoubleClick()) {
                    // A null courseid gives null != false, which is true; an empty one gives true
                    // != false, also true; both return. Only a non-empty id opens the course
                    // detail page.
                    if (bean.courseid?.isNullOrEmpty() != false) return@setOnClickListener
                    val intent = Intent(this@PushMessageActivity, CourseDetailActivity::class.java)
                    intent.putExtra("courseId", bean.courseid)
                    startActivity(intent)
                }
            }
        }

        // true as soon as at least one item is not selected
        fun isAllSelected(): Boolean {
            return isSelectArray.any { !it }
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var v: View? = view
            var title: TextView = view.findViewById(R.id.push_message_title) as TextView
            var time: TextView = view.findViewById(R.id.push_message_time) as TextView
            var icon: ImageView = view.findViewById(R.id.push_message_icon) as ImageView
            var content: TextView = view.findViewById(R.id.push_message_content) as TextView
            var delIcon: ImageView = view.findViewById(R.id.push_message_del) as ImageView
        }
    }

    override fun onResume() {
        super.onResume()
        setStatisticsEvent(true)
    }

    override fun onPause() {
        super.onPause()
        setStatisticsEvent(false)
    }

    /**
     * Sends the message page's name with a flag that is true on resume and false on pause, so each
     * visible period is reported as a start and an end.
     */
    private fun setStatisticsEvent(isResume : Boolean){
        ClientStatisticsManager.onPage(this, JSONObject().apply {
            put(Key.PAGE_NAME, Page.MESSAGE)
            put(Key.PAGE_START, isResume)
        })
    }
}
