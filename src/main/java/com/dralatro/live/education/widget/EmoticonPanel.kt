/*
 * Shows a paged grid of emoticon images decoded from assets and reports a tapped emoticon to a
 * listener as a scaled bitmap. A ViewPager holds one RecyclerView grid per page, and the pager
 * adapter keeps each grid for reuse. Each grid's adapter maps a cell to a global index, decodes
 * that asset on a worker thread and caches the result in a shared SparseArray on the main thread.
 * Attaching installs the pager adapter or rebinds the pages it still holds. Detaching shuts the
 * pool down and recycles every cached bitmap, so later binds decode again.
 */
package com.dralatro.live.education.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.util.SparseArray
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.util.forEach
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.dralatro.live.education.R
import com.dralatro.live.education.extension.sp2Px
import com.dralatro.live.education.itemview.ItemViewWrapper
import com.dralatro.live.education.util.ThreadPoolProxy
import java.io.IOException
import kotlin.math.ceil

class EmoticonPanel constructor(context: Context, attributeSet: AttributeSet):
    ConstraintLayout(context, attributeSet), ViewPager.OnPageChangeListener {

    /**
     * Called on the main thread after a tap; while it is null, a tap still builds the scaled
     * bitmap but nothing receives it.
     */
    var listener: OnEmoticonPanelListener? = null

    companion object {
        /**
         * Emoticon assets are indexed from 0 up to EMOTICON_ITEM_NUM - 1, and each page holds
         * DEFAULT_COLUMN × DEFAULT_ROW cells.
         */
        var EMOTICON_ITEM_NUM = 35
            private set
        var DEFAULT_COLUMN = 5
            private set
        var DEFAULT_ROW = 3
            private set
    }

    private var columnOfItem = DEFAULT_COLUMN
    private var rowOfItem = DEFAULT_ROW

    /**
     * Lazy, so the count is fixed the first time it is read, which happens in init. With the
     * defaults it is ceil(35 / 15.0) = ceil(2.33) = 3 pages.
     */
    private val pageNun by lazy {
        ceil(EMOTICON_ITEM_NUM/(columnOfItem*rowOfItem.toDouble())).toInt()
    }

    // Decoded emoticons, keyed by emoticon index
    private var emoticonArrays = SparseArray<Bitmap>(EMOTICON_ITEM_NUM)

    private val mAdapter  by lazy {
        ViewPagerAdapter()
    }

    init {
        inflate(context, R.layout.layout_emoticon_panel, this)
        findViewById<ViewPager>(R.id.vp_emoticon).addOnPageChangeListener(this)
        findViewById<ViewPagerIndicator>(R.id.vpiv).indicatorsCount = pageNun
        findViewById<ViewPagerIndicator>(R.id.vpiv).seletedIndex = 0
    }

    /**
     * Every event is consumed, so touches on the panel never reach the views behind it; only
     * ACTION_DOWN triggers performClick.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if(event?.action == MotionEvent.ACTION_DOWN) {
            performClick()
        }
        return true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // On the first attach no adapter is set yet, so installing it builds the pages from
        // scratch.
        if (findViewById<ViewPager>(R.id.vp_emoticon).adapter == null) {
            findViewById<ViewPager>(R.id.vp_emoticon).adapter = mAdapter
            mAdapter.notifyDataSetChanged()
        } else {
            // A later attach restarts the pool shut down at detach and rebinds the kept pages,
            // whose bitmaps were recycled.
            mThreadPoolProxy = ThreadPoolProxy(3)
            val pager = findViewById<ViewPager>(R.id.vp_emoticon)
            for (i in 0 until pager.childCount) {
                (pager.getChildAt(i) as? RecyclerView)?.adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The pages are released and the cached bitmaps recycled and cleared, so a later bind
        // finds no entry and decodes again instead of showing a recycled bitmap.
        mThreadPoolProxy.shutdown()
        (findViewById<ViewPager>(R.id.vp_emoticon).adapter as? ViewPagerAdapter)?.release()
        emoticonArrays.forEach { _, value ->
            value.recycle()
        }
        emoticonArrays.clear()
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    /**
     * Keeps the indicator in step with the visible page.
     */
    override fun onPageSelected(position: Int) {
        findViewById<ViewPagerIndicator>(R.id.vpiv).seletedIndex = position
    }

    inner class ViewPagerAdapter : PagerAdapter() {

        /**
         * Created on the first instantiateItem with room for every page, it keeps each grid so a
         * page the pager destroyed is added back rather than rebuilt.
         */
        private var pages : SparseArray<RecyclerView>? = null


        /**
         * Each page's RecyclerView is also its key object.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean = (view == `object`)

        override fun getCount(): Int = pageNun

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            if(pages == null) {
                pages = SparseArray(count)
            }
            var view = pages?.get(position)
            if (view == null) {
                view = RecyclerView(this@EmoticonPanel.context)
                view.layoutManager =
                    GridLayoutManager(view.context, columnOfItem, GridLayoutManager.VERTICAL, false)
                view.adapter = EmoticonAdapter(view.context, position)
                view.overScrollMode = RecyclerView.OVER_SCROLL_NEVER
                pages?.put(position, view)
            }
            container.addView(view)
            return view
        }

        /**
         * Removes the view from the pager but leaves it in pages for reuse.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            if (`object` is View) {
                container.removeView(`object`)
            }
        }

        fun release() {
            pages?.clear()
        }
    }

    class EmoticonItemView @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null) : ConstraintLayout(context, attributeSet) {
        init {
            inflate(context, R.layout.item_emoticon, this)
        }

        val emoticonBtn by lazy {
            findViewById<ImageButton>(R.id.btn_emoticon)
        }
    }

    /**
     * A var because each later attach replaces the pool that detach shut down.
     */
    private var mThreadPoolProxy = ThreadPoolProxy(3)

    inner class EmoticonAdapter(val context: Context, private val page: Int) : RecyclerView.Adapter<ItemViewWrapper<EmoticonItemView>>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewWrapper<EmoticonItemView> {
            val view = EmoticonItemView(context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            return ItemViewWrapper(view)
        }

        override fun onBindViewHolder(holder: ItemViewWrapper<EmoticonItemView>, position: Int) {
            // Turns a page-local position into a global index, e.g. page 2, position 4 gives 15 *
            // 2 + 4 = 34.
            val index = columnOfItem * rowOfItem * page + position
            var emoticon = emoticonArrays[index]
            if (emoticon != null) {
                holder.view.emoticonBtn.setImageBitmap(emoticon)
            } else {
                holder.view.emoticonBtn.setImageDrawable(null)
                // Indexes past the last asset are never requested.
                if(index < EMOTICON_ITEM_NUM ) {
                    // Decode off the main thread, then cache and show on the main thread
                    mThreadPoolProxy.submitOnAny {
                        // Assigning the captured var lets this cell's click listener see the
                        // decoded bitmap once it is ready.
                        emoticon = decodeEmoticon(index)
                        mThreadPoolProxy.submitOnMain {
                            // A failed decode leaves the cell empty and uncached, so the next bind
                            // tries again.
                            if (emoticon != null) {
                                emoticonArrays.put(index, emoticon)
                                holder.view.emoticonBtn.setImageBitmap(emoticon)
                            }
                        }
                    }
                }
            }
            holder.view.emoticonBtn.setOnClickListener {
                // Taps made before the decode has finished do nothing.
                if(emoticon != null) {
                    mThreadPoolProxy.submitOnAny {
                        // The 20sp square copy is built off the main thread, and the listener gets
                        // it on the main thread.
                        var emoticonBitmap = Bitmap.createScaledBitmap(
                            emoticon, 20.sp2Px(context),
                            20.sp2Px(context), false)
                        mThreadPoolProxy.submitOnMain {
                            listener?.onEmoticonSelected(index, emoticonBitmap)
                        }
                    }

                }
            }
        }

        // The last page only holds the remaining emoticons
        override fun getItemCount(): Int = if(page == this@EmoticonPanel.pageNun -1) {
            (EMOTICON_ITEM_NUM % (columnOfItem*rowOfItem.toDouble())).toInt()
        } else {
            // With 35 emoticons and 15 cells per page, pages 0 and 1 show 15 cells each and the
            // last page shows 35 % 15 = 5.
            columnOfItem * rowOfItem
        }

        fun decodeEmoticon(index: Int): Bitmap? {
            var emoticon: Bitmap? = null
            try {
                val assetManager = context.assets
                val inputStream = assetManager.open(String.format("emoticon/%d.png", index))
                val option = BitmapFactory.Options()
                // Decode at half size
                option.inSampleSize = 2
                // use closes the asset stream whether or not the decode succeeds.
                emoticon = inputStream.use { BitmapFactory.decodeStream(it, null, option) }
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return emoticon
        }
    }

    /**
     * Receives the global emoticon index and a scaled copy of the tapped image.
     */
    interface  OnEmoticonPanelListener {
        fun onEmoticonSelected(index: Int, emoticon: Bitmap)
    }
}
