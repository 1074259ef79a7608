/*
 * Runs a rolling feed of gift messages. push sorts each message into mydatas (the current user's
 * own) or datas (other students) and then calls addToList, which moves at most one queued item
 * into the shown list. A Handler loop, started by sendHandler, fires remove every 800 ms; remove
 * drops the oldest shown row, refills from the queues and re-arms itself. listener.visiGiftMsgs is
 * told when the feed gains rows or becomes empty.
 */
package com.dralatro.live.education.adapter

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dralatro.live.education.R
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.feature.MessageContent
import com.dralatro.live.education.feature.MessageInfo
import com.dralatro.live.education.util.CircleImageTransform
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

class GiftMessageAdapter(val context: Context) :
    RecyclerView.Adapter<GiftMessageAdapter.ViewHolder>() {

    /**
     * Queue of other students' gifts waiting to be shown.
     */
    var datas = ArrayList<GiftInfo>();
    /**
     * Queue of the current user's own gifts, which are shown ahead of datas.
     */
    var mydatas = ArrayList<GiftInfo>();

    var listener: OnStateChangeListener? = null

    /**
     * Rows currently on screen; getItemCount reads its size.
     */
    var showGift = ArrayList<GiftInfo>();
    var lastAddTime = System.currentTimeMillis()
    var  locker = Any()

    /**
     * The callback returns true, so each message counts as handled here.
     */
    var handle = Handler(Handler.Callback {
        if(it.what== REMOVE_LIST_MSG) {
            remove();
        }
        return@Callback true;
    })

    override fun getItemCount(): Int = showGift.size

    fun remove() {
        // Drops the oldest row before refilling one slot, so the feed moves like a queue.
        if (showGift.size > FLOWER_LIST_EMPTY) {
            showGift.removeAt(0);
            notifyItemRemoved(0);
            addToList();
        }
        // Clears any pending tick before scheduling the next one, so one remove message is queued
        // at a time; the loop keeps running even when the feed is empty.
        removeHandle();
        handle.sendEmptyMessageDelayed(257, REMOVE_LIST_DUR);
        if (showGift.size == FLOWER_LIST_EMPTY) {
            listener?.visiGiftMsgs(false);
        }
    }

    private fun addToList() {
        // Own gifts skip both the three-row limit and the time check.
        if (mydatas.size > FLOWER_LIST_EMPTY) {
            showGift.add(mydatas.removeAt(FLOWER_LIST_EMPTY))
            notifyItemInserted(showGift.size - 1)
            return;
        }
        // Other students' gifts are added only while fewer than three rows are shown and at least
        // 400 ms have passed since lastAddTime.
        if (showGift.size < 3) {
            if (System.currentTimeMillis() - lastAddTime >= 400) {
                if (datas.size > FLOWER_LIST_EMPTY) {
                    showGift.add(datas.removeAt(FLOWER_LIST_EMPTY))
                    notifyItemInserted(showGift.size - 1)
                }
            }
        }
    }

    fun push(msg: MessageContent,info: MessageInfo) {
        // When no own gifts are waiting, a datas queue that already holds more than 200 items
        // loses its oldest entry first. For example, 201 drops to 200, then rises back to 201
        // after the add.
        if (mydatas.size <= FLOWER_LIST_EMPTY && datas.size > FLOWER_LIST_EMPTY && datas.size > FLOWER_LIST_MAX_SIZE) {
            datas.removeAt(FLOWER_LIST_EMPTY);
        }

        var giftinfo=GiftInfo(msg.description,info.student_name,info.student_avatar)

        // Sorting uses the student id against Personal.uid.
        if (info.student_id == Personal.uid)
            mydatas.add(giftinfo);
        else
            datas.add(giftinfo);

        addToList();

        // Tells the listener to show the feed only if addToList left at least one row.
        if (showGift.size > FLOWER_LIST_EMPTY) {
            listener?.visiGiftMsgs(true);
        }
    }

    //打赏分页
    fun removeHandle() {
        handle.removeMessages(REMOVE_LIST_MSG)
    }

    /**
     * Starts or restarts the removal loop, with its first tick after REMOVE_LIST_DUR.
     */
    fun sendHandler() {
        removeHandle()
        handle.sendEmptyMessageDelayed(257, REMOVE_LIST_DUR)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(showGift[position],position);
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_gift_message,parent,false))
    }
    inner class ViewHolder(view: View):RecyclerView.ViewHolder(view){
        fun bind(s: GiftInfo,position: Int){
            itemView.findViewById<TextView>(R.id.item_nickname).text=s.gift_use_name
            itemView.findViewById<TextView>(R.id.item_content).text=s.gift_msg

            val picasso = Picasso.with(context);
            // Cancels any pending load for this reused view, so an older avatar can't land in this
            // row.
            picasso.cancelRequest(itemView.findViewById<CircleImageView>(R.id.item_avator));
            var temp_url=s.gift_use_avator;
            // An empty avatar string loads the default drawable; otherwise the default is shown as
            // a placeholder while loading.
            if(TextUtils.isEmpty(temp_url))
                picasso.load(R.drawable.ic_default_avatar)
                    .transform(CircleImageTransform)
                    .into(itemView.findViewById<CircleImageView>(R.id.item_avator));
            else
                picasso.load(Uri.parse(temp_url))
                    .placeholder(R.drawable.ic_default_avatar)
                    .transform(CircleImageTransform)
                    .into(itemView.findViewById<CircleImageView>(R.id.item_avator));

        }
    }

    companion object {
        private const val REMOVE_LIST_DUR: Long = 800L
        private const val FLOWER_LIST_MAX_SIZE = 200 //最大存200
        /**
         * Zero, used both as the empty-size test and as the head index removed from the queues.
         */
        private const val FLOWER_LIST_EMPTY = 0 //空
        private const val REMOVE_LIST_MSG: Int = 257 //点赞钱往外拖的消息
    }

}
