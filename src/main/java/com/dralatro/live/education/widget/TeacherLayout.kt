/*
 * Fills the child views with ids name and icon with a teacher's name and avatar. The avatar is
 * loaded by Picasso with a circle transform, or a default avatar is used when either value is
 * missing. updateInfo stores the values and records in loaded whether a full load happened, and
 * onFinishInflate loads again only while loaded is false.
 */
package com.dralatro.live.education.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dralatro.live.education.R
import com.dralatro.live.education.util.CircleImageTransform
import com.squareup.picasso.Picasso

class TeacherLayout(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs){

    var nameStr: String? = null
    var imageUrl: String? = null
    var loaded: Boolean = false

    override fun onFinishInflate() {
        super.onFinishInflate()
        if(!loaded){
            loadInfo()
        }
    }

    fun updateInfo(n: String?, url: String?) {
        nameStr = n
        imageUrl = url
        loaded = loadInfo()
    }

    /**
     * Returns true only when both strings are non-empty and both child views are found. An empty
     * name or url clears the name, shows the default avatar and returns false, so a later
     * onFinishInflate tries again.
     */
    fun loadInfo(): Boolean {
        if(nameStr.isNullOrEmpty() || imageUrl.isNullOrEmpty()){
            findViewById<TextView>(R.id.name).text = ""
            Picasso.with(context).load(R.drawable.ic_default_avatar).into(findViewById<ImageView>(R.id.icon))
            return false
        }
        if(findViewById<ImageView>(R.id.icon) != null && findViewById<TextView>(R.id.name) != null){
            findViewById<TextView>(R.id.name).text = nameStr
            Picasso.with(context)
                    .load(imageUrl)
                    .placeholder(R.drawable.ic_default_avatar)
                    .transform(CircleImageTransform)
                    .into(findViewById<ImageView>(R.id.icon))
        } else {
            return false
        }
        return true
    }
}
