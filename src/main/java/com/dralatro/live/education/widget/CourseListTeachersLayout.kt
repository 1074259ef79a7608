/*
 * A LinearLayout with no added behaviour, built through the two-argument XML constructor.
 */
package com.dralatro.live.education.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

class CourseListTeachersLayout(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs)
