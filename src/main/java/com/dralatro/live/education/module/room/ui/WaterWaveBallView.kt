/*
 * Draws a disc whose lower part is covered by a translucent wave up to a water level, rings it
 * with a stroked circle, and animates the wave by redrawing on a timer. setActivity turns the
 * difference of two activity values into one of six levels and ring colors through setWaterLevel.
 * onDraw reads that level along with the size saved in onSizeChanged. startWave and stopWave run a
 * Handler loop that invalidates every 60 ms, and each draw advances tick, which shifts the wave's
 * phase.
 */
package com.dralatro.live.education.module.room.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.View

import com.dralatro.live.education.EducationApplication

class WaterWaveBallView : View {

    /**
     * Phase advance per tick, in full cycles: one wave period takes about 30 frames, roughly 1.8 s
     * at the 60 ms frame delay.
     */
    private val waveFrequency = 0.033f     //波浪频率
    private val mWaveColor = Color.WHITE   //波浪颜色
    private val mAmplitude = 5.0f          //振幅
    private val mRingSTROKEWidth = 5*EducationApplication.density
    /**
     * Covered fraction of the disc's height, from 0.1 to 1; 0.5 puts the surface on the horizontal
     * diameter.
     */
    private var mWaterLevel = 0.5f       //水位高度
    private var mPath: Path? = null
    private var mRingPaint: Paint? = null
    private var mWavePaint: Paint? = null
    private var mCirclePaint:Paint? = null
    private var tick: Long = 0           //用于控制波浪
    private var mScreenWidth: Int = 0    //控件宽度
    private var mScreenHeight: Int = 0   //控件高度
    private var mHandler: Handler? = null
    private var mStarted: Boolean = false  //是否开始

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }


    private fun init() {
        mRingPaint = Paint()
        mRingPaint?.style = Paint.Style.STROKE      //空心
        mRingPaint?.isAntiAlias = true
        mRingPaint?.strokeWidth = mRingSTROKEWidth


        mCirclePaint =Paint()
        mCirclePaint?.style = Paint.Style.FILL
        mCirclePaint?.isAntiAlias = true


        mWavePaint = Paint()
        mWavePaint?.strokeWidth = 1.0f
        mWavePaint?.color = mWaveColor
        mWavePaint?.alpha = 165
        mPath = Path()

        // 初始化Handler
        mHandler = object : Handler() {
            // While mStarted stays true, each message 0 schedules the next one 60 ms later;
            // stopWave clears the flag and removes the queued message.
            override fun handleMessage(msg: Message) {
                if (msg.what == 0) {
                    invalidate()
                    if (mStarted) {
                        mHandler?.sendEmptyMessageDelayed(0, 60)
                    }
                }
            }
        }
    }

    /**
     * Vertical positions in onDraw use mScreenHeight, so the circle geometry relies on this square
     * size.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        //该方法设置宽高相等，所以波浪效果是始终限制在圆圈内的
        setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(widthMeasureSpec))
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mScreenWidth = w
        mScreenHeight = h
        ActivityBallView.VIEW_WIDTH = mScreenWidth
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val viewWidth = width
        setBackgroundColor(Color.parseColor("#00000000"))
        //先绘制一个实心圆，然后填充
        val cx = (mScreenWidth / 2).toFloat()
        val cy = (mScreenHeight / 2).toFloat()
        val radius = (mScreenWidth / 4).toFloat()
        canvas.drawCircle(cx, cy, radius, mCirclePaint!!)

        //波浪起始点的纵坐标在圆圈坐标系中的值
        var x = Math.abs(mScreenWidth / 2 * mWaterLevel - mScreenWidth / 4)
        //波浪起始点的纵坐标在圆圈坐标系中的角度
        var fangjiao =(Math.asin((x / (mScreenWidth / 4)).toDouble()) * 180 /Math.PI).toFloat()
        // For example, with width 400 and level 0.7, x = |140 - 100| = 40 and fangjiao = asin(0.4)
        // ≈ 23.6°, so the arc starts at 336.4° and sweeps 227.2° clockwise around the bottom.
        // Level 0.5 gives 0° and 180°, the lower half, and level 1 gives 270° and 360°, the whole
        // disc.
        var startAngle = 0F
        var sweep = 0f
        if (mWaterLevel > 0.5F) {

            sweep = 2 * fangjiao + 180
            startAngle = 360 - fangjiao

        } else {
            startAngle = fangjiao
            sweep = 180 - fangjiao *2
        }

        val localSweepOvalRectF = RectF((mScreenWidth / 4).toFloat(), (mScreenHeight / 4).toFloat(), (mScreenWidth * 3 / 4).toFloat(), (mScreenHeight * 3 / 4).toFloat())
        // With useCenter false and the paint's default fill style, this fills the segment below
        // the water-line chord, not a pie slice.
        canvas.drawArc(localSweepOvalRectF, startAngle, sweep, false, mWavePaint!!)
        if (tick >= 8388607) {
            tick = 0
        }
        tick++
        //波浪基线的纵坐标
        fangjiao = (mScreenHeight * (1.0f - (0.25f + mWaterLevel / 2)) - mAmplitude).toFloat()
        //水面与圆交点到竖直中线距离的平方
        val length = (mScreenWidth * mScreenWidth / 16 - x * x).toFloat()
        // x becomes the half-chord at the water line: sqrt(10000 - 1600) ≈ 91.7 in the 400-wide
        // example.
        x = ((Math.sqrt(length.toDouble())).toFloat())

        val f = (mScreenWidth / 4 - x).toFloat()
        // These are the left and right points where the water line meets the circle: about 108.3
        // and 291.7 in the example.
        val lengthObverse = (mScreenWidth / 4 + f)
        val lengthReverse = (mScreenWidth / 2 + mScreenWidth / 4 - f)

        val obverse = lengthObverse.toInt()
        val rigth = (lengthReverse + mAmplitude).toInt()
        val g = (lengthObverse - mAmplitude).toFloat()
        // bottom is the water line itself (baseline 155 plus amplitude 5 gives 160 in the
        // example), so each column fills from the wave curve down to the arc's chord.
        val bottom = (mAmplitude + fangjiao).toInt()
        var leftWaveToDrawX = 0
        var wightWaveToDrawX = 0
        mPath!!.reset()
        // Above half, the columns span the crossing points; otherwise the span is widened by the
        // amplitude on each side. At level 1 both ends are width/2, so no column is drawn and the
        // arc alone covers the disc.
        if (mWaterLevel > 0.5) {
            leftWaveToDrawX = obverse
            wightWaveToDrawX = lengthReverse.toInt()
        } else {
            leftWaveToDrawX = g.toInt()
            wightWaveToDrawX = rigth
        }
        var j = leftWaveToDrawX
        while (j < wightWaveToDrawX) {

            // The curve stays within ±mAmplitude of the baseline with phase 2π(0.033·tick +
            // j/viewWidth), so one wave spans the view's width and each frame shifts it by about
            // 0.21 rad.
            canvas.drawLine(j.toFloat(),
                            (fangjiao - mAmplitude * Math.sin(((tick.toFloat() * viewWidth * waveFrequency + j.toFloat()) * 2.0f).toDouble() * Math.PI / viewWidth)).toInt().toFloat(),
                            j.toFloat(),
                            bottom.toFloat(),
                            mWavePaint!!)
            j++
        }

        //绘制圆圈
        val cx1 = (mScreenWidth / 2).toFloat()
        val cy1 = (mScreenHeight / 2).toFloat()
        // Half the stroke is added so the ring's inner edge sits on the disc's rim instead of
        // covering it.
        val radius1 = (mScreenWidth / 4+mRingSTROKEWidth/2).toFloat()
        canvas.drawCircle(cx1, cy1, radius1, mRingPaint!!)

        canvas.restore()

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    }

    /**
     * 设置实际水位高度
     * @param height
     */
    private fun setWaterLevel(height: Int) {
        mRingPaint?.color = Color.parseColor("#00dad2")
        mCirclePaint?.color = Color.parseColor("#00dad2")
        when (height) {
            1 -> mWaterLevel = 0.1f
            2 ->  mWaterLevel = 0.2f
            3 ->  mWaterLevel = 0.5f
            4 ->  mWaterLevel = 0.6f
            5 ->  mWaterLevel = 0.7f
            6 -> {
                mRingPaint?.color = Color.parseColor("#f30030")
                mCirclePaint?.color = Color.parseColor("#f30030")

                mWaterLevel = 1f
            }
        }


    }

    /**
     * 开始波浪
     */
    fun startWave() {
        // The guard keeps a second call from starting a parallel message loop.
        if (!mStarted) {
            tick = 0
            mStarted = true
            mHandler?.sendEmptyMessage(0)
        }
    }

    /**
     * 停止波浪
     */
    fun stopWave() {
        if (mStarted) {
            tick = 0
            mStarted = false
            mHandler?.removeMessages(0)
        }
    }

    /**
     * 设置活跃度
     */

    fun setActivity(baseActivity: Int=0,userActivity:Int=0) {
        // A larger gap gives lower water: 100 or more maps to 0.1, 80 to 99 to 0.2, 60 to 79 to
        // 0.5, 20 to 59 to 0.6, 1 to 19 to 0.7, and below 1 to a full disc in the second color.
        // For example, 90 and 50 give 40, which is level 0.6. Nothing invalidates here, so the
        // change shows on the next draw.
        val x = baseActivity-userActivity
        if(x >= 100){
            setWaterLevel(1)
        } else
            if (80 <= x &&99 >= x ) {
                setWaterLevel(2)
            } else
                if (60 <= x &&79 >= x ) {
                setWaterLevel(3)
            } else
                if (20 <= x &&59 >= x ) {
                setWaterLevel(4)
            } else
                if (1 <= x &&19 >= x ) {
                setWaterLevel(5)
            } else if(x < 1){
                setWaterLevel(6)
            }
        }

    }
