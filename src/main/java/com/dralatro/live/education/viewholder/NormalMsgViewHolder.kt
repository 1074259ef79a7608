/*
 * Renders a user or teacher chat line as one styled string. bind sets the row background for own
 * messages, picks a name color from teacher status or PK rank, and builds the nickname label. It
 * then puts an optional VIP icon, the level, the name and the parsed content into the message
 * TextView. subNickname shortens long names first and briefly writes to that same TextView, and
 * bind overwrites that text afterwards.
 */
package com.dralatro.live.education.viewholder

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.DynamicDrawableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dralatro.live.education.EducationApplication
import com.dralatro.live.education.R
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.extension.appendX
import com.dralatro.live.education.extension.appendX2
import com.dralatro.live.education.im.IMMessage
import com.dralatro.live.education.im.IMMessageParser
import com.dralatro.live.education.module.room.pk.PKUtil

/**
 * 普通的文本消息列表条目持有者
 */
class NormalMsgViewHolder(context: Context, parent: ViewGroup?) :
    ChatMsgViewHolder(context, parent, R.layout.item_normal_message) {

    private val tvMessage: TextView = itemView.findViewById(R.id.tv_msg_content)
    private val item: View = itemView.findViewById(R.id.view_item)


    /**
     * 昵称过长时截断
     * */
    private fun subNickname(nickname:String?): String? {
        if (nickname.isNullOrEmpty()) {
            return nickname
        }
        tvMessage.text = nickname
        val paint = tvMessage.paint

        // Cuts the name to its first five characters plus "..." only when it is longer than five
        // characters and its width in the message paint exceeds 70 (density multiplies both
        // sides). For example, a wide seven-character name becomes five characters followed by
        // "...".
        val measureText: Float = paint.measureText(nickname)
        if (nickname.length > 5 && measureText * EducationApplication.density > 70*EducationApplication.density) {
            return nickname.substring(0, 5) + "..."
        }
        return nickname
    }

    @SuppressLint("SetTextI18n")
    override fun bind(message: IMMessage, userBadgeName: String?) {
        // Both branches set a color because a recycled row must drop any earlier own-message
        // highlight.
        if (message.isSelf) {
            item.setBackgroundColor(ContextCompat.getColor(context,R.color.color_myself))
        }else{
            item.setBackgroundColor(ContextCompat.getColor(context,R.color.transparent))
        }
        val namePkRankColor: Int
        // Teacher status wins over rank. Ranks share colors in pairs (TONGSHENG/XIUCAI,
        // JVREN/JINSHI, TANHUA/BANGYAN), and an unknown or missing rank gets the default name
        // color.
        namePkRankColor = if (message.isTeacher) {
            ContextCompat.getColor(context,R.color.color_teacher)
        } else if (message.pkRankName == PKUtil.PK_RANK_TONGSHENG) {
            ContextCompat.getColor(context,R.color.color_tongsheng)
        } else if (message.pkRankName == PKUtil.PK_RANK_XIUCAI) {
            ContextCompat.getColor(context,R.color.color_tongsheng)
        } else if (message.pkRankName == PKUtil.PK_RANK_JVREN) {
            ContextCompat.getColor(context,R.color.color_jvren)
        } else if (message.pkRankName == PKUtil.PK_RANK_JINSHI) {
            ContextCompat.getColor(context,R.color.color_jvren)
        } else if (message.pkRankName == PKUtil.PK_RANK_TANHUA) {
            ContextCompat.getColor(context,R.color.color_tanhua)
        } else if (message.pkRankName == PKUtil.PK_RANK_BANGYAN) {
            //探花与榜眼同色
            ContextCompat.getColor(context,R.color.color_tanhua)
        } else if (message.pkRankName == PKUtil.PK_RANK_ZHUANGYUAN) {
            ContextCompat.getColor(context,R.color.color_zhuangyuan)
        }else {
            ContextCompat.getColor(context,R.color.txt_live_chat_name)
        }
        val nickname = if (message.isTeacher) {
            if (message.nickname.isNullOrEmpty()) "助教老师（助教）:" else message.nickname + "："
        } else {
            // Own messages use Personal.name, not the message nickname. A missing rank shows as
            // （童生）, so the name "Tom" with no rank gives "Tom（童生）:".
            if (message.isSelf) {
                subNickname(Personal.name)+ (if (message.pkRankName.isNullOrEmpty())"（童生）"
                else "（${message.pkRankName}）")+":"
            }else{
                (if (message.nickname.isNullOrEmpty()) "匿名用户" else subNickname(message.nickname)) +
                        (if (message.pkRankName.isNullOrEmpty())"（童生）"
                        else "（${message.pkRankName}）")+":"
            }

        }
        tvMessage.text = SpannableStringBuilder().apply {

            // The four spaces give the VIP drawable placeholder text to cover. Indices 0 to 3 are
            // the start of the builder because this is the first append, and the drawable is
            // baseline-aligned.
            if (message.plus==1){
                append("    ")
                setSpan(object :DynamicDrawableSpan(1){

                    override fun getDrawable(): Drawable {
                        val drawable = context.resources.getDrawable(R.drawable.ic_vip)
                        drawable.setBounds(0,0,drawable.intrinsicWidth, drawable.intrinsicHeight)
                        return drawable
                    }
                }, 0, 3, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            }

            // Teachers show no level.
            if (!message.isTeacher){
                appendX(" Lv.${message.level}  ", ForegroundColorSpan(ContextCompat.getColor(context, R.color.nice_gold)), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            // The name label is padded with spaces and takes the rank color chosen above.
            appendX("  "+nickname+" ", ForegroundColorSpan(namePkRankColor), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Teacher content also takes the name color; all content is sized at 12 dip.
            if (message.isTeacher) {
                appendX2(IMMessageParser.parse(context, message), AbsoluteSizeSpan(12, true), ForegroundColorSpan(namePkRankColor), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else {
                appendX(IMMessageParser.parse(context, message), AbsoluteSizeSpan(12, true), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }


}
