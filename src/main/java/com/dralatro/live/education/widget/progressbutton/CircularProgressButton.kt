package com.dralatro.live.education.widget.progressbutton

import android.content.Context
import android.util.AttributeSet

/**
 * The app's progress button: the circular-progress-button library's button (progress 0 idle,
 * 1..99 loading, 100 done, -1 error) under the app's package.
 */
class CircularProgressButton(context: Context, attrs: AttributeSet?) :
        com.dd.CircularProgressButton(context, attrs)
