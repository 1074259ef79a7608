package com.dralatro.live.education.util

import android.content.Context
import android.text.InputFilter
import android.text.Spanned
import com.dralatro.utils.ToastUtil

/** Limits input to [max] characters and tells the user when text is cut. */
class LengthFilter(private val context: Context?, private val max: Int) : InputFilter.LengthFilter(max) {

    override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
        val result = super.filter(source, start, end, dest, dstart, dend)
        if (result != null && context != null) {
            ToastUtil.showToast(context, "最多输入${max}个字")
        }
        return result
    }
}
