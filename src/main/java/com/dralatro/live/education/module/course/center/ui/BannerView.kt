/*
 * Shows a self-playing ad carousel inside a ConstraintLayout that inflates layout_banner when the
 * view is built. requestBanners first rebuilds the carousel from a list kept as JSON in a
 * Preference. It then fetches the list on an io thread and, on a successful response number, saves
 * it and rebuilds again on the main thread. Tapping a slide opens TestWebViewActivity with that
 * slide's link and title.
 */
package com.dralatro.live.education.module.course.center.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.gson.reflect.TypeToken
import com.dralatro.live.education.R
import com.dralatro.live.education.activity.TestWebViewActivity
import com.dralatro.live.education.apis.CourseCenterApi
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.module.course.center.data.FAdListBean
import com.dralatro.live.education.module.ebag.api.ApiUtils
import com.dralatro.live.education.util.MyImageLoader
import com.dralatro.live.education.util.Preference
import com.dralatro.live.education.util.gson
import com.youth.banner.Banner

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class BannerView(context: Context?, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    var mBanners = ArrayList<FAdListBean>()
    private var mBannersCache: Preference<String>

    @SuppressLint("CheckResult")
    fun requestBanners(type: Int = 1) {
        // Show the cached banners first, then refresh them from the server
        val cache = mBannersCache.value ?: ""
        if (cache.isNotEmpty()) {
            // The cache holds the JSON written after a successful fetch, so it parses back to the
            // same list type; an empty cache keeps the current list.
            mBanners = gson.fromJson(
                cache,
                object : TypeToken<ArrayList<FAdListBean>>() {}.type
            )
        }
        // Rebuilding here shows cached ads at once, before any reply arrives.
        initBanner()
        CourseCenterApi.getBannerList()
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (ApiUtils.success(it.F_responseNo)) {
                    mBannersCache.value = gson.toJson(it.F_ad_list)
                    mBanners = it.F_ad_list
                    initBanner()
                }
            }, Throwable::printStackTrace)
    }

    private fun initBanner() {
        val banner = findViewById<Banner>(R.id.view_youth_banner)
        // Release runs first because this method rebuilds the same banner more than once.
        banner.releaseBanner()
        val banners = mBanners.map { it.F_pic }
        banner.setImages(banners)
            .setImageLoader(MyImageLoader())
            .setDelayTime(3000)
            .isAutoPlay(true)
            .start()
        banner.setOnBannerListener {
            // The index matches mBanners because the images were mapped from that list in order.
            val link = mBanners[it].F_link
            val title = mBanners[it].F_title
            if (link.isEmpty()) {
                return@setOnBannerListener
            }
            // For example, "a?b=1" becomes "a?b=1&uid=…", while "a" becomes "a?uid=…".
            val url = if (link.contains("?")) {
                "${link}&uid=${Personal.uid}"
            } else {
                "${link}?uid=${Personal.uid}"
            }
            val intent = Intent(
                banner.context,
                TestWebViewActivity::class.java
            )
            intent.putExtra("url", url)
            intent.putExtra("title", title)
            (banner.context as? Activity)?.startActivity(intent)
        }
    }

    init {
        // The `!!` makes a null Context throw a NullPointerException here.
        mBannersCache = Preference.banners(context!!)

        View.inflate(context, R.layout.layout_banner, this)
        // mBanners is still empty here, so the carousel has no images until requestBanners runs.
        initBanner()
    }
}
