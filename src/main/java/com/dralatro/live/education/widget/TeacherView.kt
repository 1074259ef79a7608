/*
 * Inflates item_teacher into itself and binds a name and avatar to its name and img children. The
 * data comes either from a Teacher record loaded by Picasso or from a Bitmap already at hand.
 * textSize and imgRadius are optional overrides that must be set before setTeacher is called, and
 * a value of zero keeps the layout's own setting.
 */
package com.dralatro.live.education.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.dralatro.live.education.R
import com.dralatro.live.education.data.Teacher
import com.dralatro.live.education.util.CircleImageTransform
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.item_teacher.view.*

class TeacherView : ConstraintLayout{

    constructor(context: Context, attributeSet: AttributeSet?): super(context, attributeSet){
        LayoutInflater.from(context).inflate(R.layout.item_teacher, this)
    }
    var textSize = 0f
    constructor(context: Context): this(context, null)

    var imgRadius = 0
    fun setTeacher(teacher: Teacher){
        if(textSize != 0f){
            name.textSize = textSize
        }
        if(imgRadius != 0){
            // imgRadius is used as both width and height in pixels. The new params keep only a
            // start-to-parent constraint and drop any others from the layout, so a value of 120
            // gives a 120 x 120 px avatar pinned to the start.
            img.layoutParams = LayoutParams(imgRadius, imgRadius).apply {
                startToStart = 0
            }
        }
        name.text = teacher.f_name
        val picasso = Picasso.with(context)
        // A null or empty avatar url falls back to the bundled default avatar, which is drawn
        // without the circle transform.
        if(!TextUtils.isEmpty(teacher.f_avatar)) {
            picasso.load(teacher.f_avatar)
                    .apply {
                        placeholder(R.drawable.ic_default_avatar)
                        transform(CircleImageTransform)
                    }.into(img)
        } else {
            picasso.load(R.drawable.ic_default_avatar).into(img)
        }
    }

    // This variant also forces white text and sets the bitmap directly, with no placeholder or
    // transform. A null bitmap clears the image.
    fun setTeacher(myName: String?, myIcon: Bitmap?) {
        if(textSize != 0f){
            name.textSize = textSize
        }
        name.setTextColor(Color.WHITE)
        if(imgRadius != 0){
            img.layoutParams = LayoutParams(imgRadius, imgRadius).apply {
                startToStart = 0
            }
        }
        name.text = myName
        img.setImageBitmap(myIcon)
    }
}
