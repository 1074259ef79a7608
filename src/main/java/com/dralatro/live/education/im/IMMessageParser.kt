/*
 * Turns a message's element list into styled text for a chat view. parse walks message.elems in
 * order and appends each element's text to a single SpannableStringBuilder. Face elements become
 * emoticon bitmaps, which parseImageSpan loads from assets and places over a placeholder made of
 * the index digits. Group system elements get a coloured notice. message.type decides how text and
 * face elements are rendered.
 */
package com.dralatro.live.education.im

import android.content.Context
import android.graphics.BitmapFactory
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.DynamicDrawableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan

import androidx.core.content.ContextCompat

import com.dralatro.live.education.R
import com.dralatro.live.education.extension.formatToChatDateString

import java.io.IOException

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.debug
import org.jetbrains.anko.error

object IMMessageParser: AnkoLogger {

    val DEFINED_NICKNAME = "name"
    val DEFINED_AVATAR = "avatar"
    val DEFINED_LEVEL = "level"
    val DEFINED_IS_TEACHER = "is_teacher"
    val DEFINED_BADGE_NAME = "badge_name"
    val DEFINED_PK_RANK_NAME = "pk_rank_name"
    val DEFINED_PLUS = "plus"

    private fun parseImageSpan(context: Context, faceElem: IMFaceElem): ImageSpan? {
        try {
            // The asset path comes from the face index; for example, index 12 opens
            // emoticon/12.png.
            val inputStream = context.assets.open(String.format("emoticon/%d.png", faceElem.index))
            val options = BitmapFactory.Options()
            // A sample size of 4 decodes at a quarter of the width and height, so one sixteenth of
            // the pixels.
            options.inSampleSize = 4
            // use closes the asset stream after decoding, even if decoding throws.
            val bitmap = inputStream.use { BitmapFactory.decodeStream(it, null, options) }
            if (bitmap == null) {
                error("emoticon with index ${faceElem.index} is null!")
            }
            return ImageSpan(context, bitmap, DynamicDrawableSpan.ALIGN_BOTTOM)
        }catch (e: IOException) {
            // A missing or unreadable asset is logged, and null is returned to the caller.
            error("parse image span error: ${e.localizedMessage}")
        }
        return null
    }

    @Suppress("IMPLICIT_CAST_TO_ANY")
    fun parse(context: Context, message: IMMessage): SpannableStringBuilder {
        val contentBuilder = SpannableStringBuilder()
        for (elem in message.elems) {
            when(elem) {
                is IMTextElem -> {
                    debug { "parse text ${elem.text}" }
                    when (message.type) {
                        IMMessageType.TIMESTAMP -> {
                            // TIMESTAMP messages carry a number in their text, which is formatted
                            // as a chat date instead of being shown raw.
                            contentBuilder.append(elem.text.toLongOrNull()?.formatToChatDateString(context))
                        }
                        else -> {
                            // All other message types show the text trimmed and with line feeds
                            // removed, keeping it on one line.
                            contentBuilder.append(trim(elem.text))
                        }
                    }
                }
                is IMFaceElem -> {
                    debug { "parse face index ${elem.index}, data ${elem.data}" }
                    when (message.type) {
                        IMMessageType.NORMAL -> {
                            // The index digits are placeholder characters; with index 7 at builder
                            // length 5, "7" fills range [5,6), and the image span is drawn over
                            // it.
                            val text = elem.index.toString()
                            val start = contentBuilder.length
                            debug { "set emoticon at index $start" }
                            contentBuilder.append(text).setSpan(
                                parseImageSpan(context, elem), start, start + text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                        else -> {}
                    }
                }
                is IMGroupSystemElem -> {
                    // ban chooses which of the two fixed notices follows the teacher label.
                    val type = if (!elem.ban) "打开了发言功能，积极发言参与课堂讨论吧" else "关闭了发言功能，请认真听课哦~"
                    val start = contentBuilder.length
                    // Only the prefix range gets this first colour span.
                    contentBuilder.append("系统：").setSpan(
                        ForegroundColorSpan(
                            ContextCompat.getColor(
                                context,
                                R.color.color_system_message
                            )
                        ),
                        start,
                        start + "系统：".length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    // This span reuses the same start, so it covers the prefix, the teacher label
                    // and the notice, up to the current end.
                    contentBuilder.append("老师")
                        .append(type)
                        .setSpan(
                            ForegroundColorSpan(
                                ContextCompat.getColor(
                                    context,
                                    R.color.color_system_message
                                )
                            ),
                            start,
                            contentBuilder.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                }
                is IMGroupRewardElem -> {
                    contentBuilder.append(elem.content)
                }
                is IMGroupBanElem -> {
                    contentBuilder.append(elem.content)
                }
            }
        }
        // A trailing space is always appended, so a message with no elements still yields " ".
        contentBuilder.append(" ")
        return contentBuilder
    }

    private fun trim(content: String): CharSequence {
        // Trims the ends, then removes every line feed; for example, "  hi\nthere " becomes
        // "hithere".
        return content.trim().replace("\n".toRegex(), "")
    }
}
