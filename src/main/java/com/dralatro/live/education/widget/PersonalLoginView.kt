/*
 * Login prompt layout whose btn_login child calls Helper.showLoginDialog, skipping clicks for
 * which isFastDoubleClick returns true.
 */
package com.dralatro.live.education.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.Button

import androidx.constraintlayout.widget.ConstraintLayout

import com.dralatro.live.education.R
import com.dralatro.live.education.util.Helper
import com.dralatro.live.education.util.isFastDoubleClick

class PersonalLoginView(context: Context?, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Looked up here because the child views exist only after inflation finishes.
        findViewById<Button>(R.id.btn_login).setOnClickListener {
            if (isFastDoubleClick()) {
                return@setOnClickListener
            }
            Helper.showLoginDialog(context)
        }
    }
}
