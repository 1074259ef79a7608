/*
 * Builds a button from a layout with a text, an image and a background. All of them come from
 * RadiusButton XML attributes, which the constructor reads once and then applies to the inflated
 * views.
 */
package com.dralatro.live.education.widget

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.dralatro.live.education.R
import com.dralatro.live.education.util.px2sp
import com.dralatro.live.education.util.sp2px
import kotlinx.android.synthetic.main.radius_button.view.*
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.textColor

class RadiusButton : FrameLayout {

    private var buttonText: String? = null
    private var buttonImage = 0
    private var buttonBackground = 0
    private var buttonTextSize: Float = 0F
    private val defaultTextColor = Color.rgb(0, 0, 0)
    private var buttonTextColor = 0
    /**
     * The default text size is kept in pixels because getDimension returns pixels; initView
     * converts it back to sp before setting textSize.
     */
    private val defaultTextSize = 18F.sp2px(resources)

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs) {

        // 读取自定义属性
        val attributes = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.RadiusButton,
            defStyleAttr,
            0
        )
        // The values are read and stored first, and initView applies them only after the layout is
        // inflated, because it needs both the values and the child views.
        initByAttributes(attributes)
        attributes.recycle()

        View.inflate(context, R.layout.radius_button, this)
        initView()
    }

    // indices into R.styleable.RadiusButton
    private fun initByAttributes(attributes: TypedArray) {
        buttonText = attributes.getString(2)
        buttonTextColor = attributes.getColor(3, defaultTextColor)
        buttonTextSize = attributes.getDimension(4, defaultTextSize)
        // A missing image or background attribute gives resource id 0, which initView passes to
        // backgroundResource, so that view has no background.
        buttonImage = attributes.getResourceId(1, 0)
        buttonBackground = attributes.getResourceId(0, 0)
    }

    /**
     * Public, so it can be called again, but it only reapplies the values read at construction.
     */
    fun initView() {
        button_txt.text = buttonText
        button_txt.textColor = buttonTextColor
        button_txt.textSize = buttonTextSize.px2sp(resources).toFloat()
        radius_root.backgroundResource = buttonBackground
        button_img.backgroundResource = buttonImage
    }

}
