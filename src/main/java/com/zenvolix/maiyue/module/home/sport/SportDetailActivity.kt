/*
 * Shows one sport record by its id. It fetches the record detail and its per-minute list in
 * parallel, then fetches the device the record came from. Based on the device series and the
 * activity type, it may also fetch a footprint path, then builds one to three tabs in a ViewPager.
 * The results are kept in public fields of the activity. The loadService field is lateinit and is
 * set in initialize, so it must be registered before fetchDetail touches it.
 */
package com.zenvolix.maiyue.module.home.sport

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.rxLifeScope
import androidx.viewpager.widget.ViewPager
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonActivity
import com.zenvolix.maiyue.entity.PlatformSupportDevice
import com.zenvolix.maiyue.entity.SingleSportRecordData
import com.zenvolix.maiyue.entity.SportDiagram
import com.zenvolix.maiyue.entity.SportMinute
import com.zenvolix.maiyue.entity.SportPathData
import com.zenvolix.maiyue.loadsir.ListErrorCallback
import com.zenvolix.maiyue.loadsir.ListLoadingCallback
import com.zenvolix.maiyue.module.data.sport.SportDetailSummaryXtFragment
import com.zenvolix.maiyue.network.ResultBodyArrayParser
import com.zenvolix.maiyue.network.ResultBodyDataParser
import com.zenvolix.maiyue.network.execute
import com.zenvolix.maiyue.network.getRequest
import com.zenvolix.maiyue.tools.forString
import com.zenvolix.maiyue.tools.resolveData
import com.zenvolix.maiyue.tools.setListRetry
import com.google.android.material.tabs.TabLayout
import com.jstudio.jkit.ToastKit
import com.jstudio.loadinglayout.LoadService
import com.jstudio.loadinglayout.LoadSir
import rxhttp.async
import rxhttp.toParser
import rxhttp.tryAwait
import rxhttp.wrapper.cahce.CacheMode

class SportDetailActivity : CommonActivity() {

    // （如果是A系列设备则有路线但是没有图标）
    // （G系列设备有路线同时有图标）
    // （其他设备没有路线没有图标）
    companion object {
        /**
         * The record id is stored under "arg1", which is the same key that sportRecordId reads
         * back.
         */
        fun viewDetail(context: Context, sportRecordId: String) {
            context.startActivity(Intent(context, SportDetailActivity::class.java).apply {
                putExtra("arg1", sportRecordId)
            })
        }

        /**
         * fragments and titles are parallel lists where each index pairs a page with its title
         * resource, so titles needs at least as many entries as fragments or getPageTitle goes out
         * of bounds.
         */
        class PagerAdapter(
            private val fragments: List<Fragment>,
            private val titles: List<Int>,
            fm: FragmentManager
        ) : FragmentPagerAdapter(
            fm
        ) {

            override fun getCount(): Int {
                return fragments.size
            }

            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            /**
             * The stored value is a string resource id, which forString turns into display text.
             */
            override fun getPageTitle(position: Int): CharSequence {
                return titles[position].forString()
            }

        }
    }

    /**
     * This is null when the intent has no "arg1" extra, and that null is then sent as the "duid"
     * and "sportSingleDuid" request parameters.
     */
    val sportRecordId by lazy {
        intent.getStringExtra("arg1")
    }

    /**
     * Each of these fields stays null until a fetchDetail run gets past the detail and minutes
     * check, and a failed run leaves them as they were.
     */
    var singleSportDataDetail: SingleSportRecordData? = null

    private lateinit var loadService: LoadService<Any>

    var platformDevice: PlatformSupportDevice? = null

    var singleSportDiagrams: List<SportDiagram>? = null

    override fun doExtra() {
        fetchDetail()
    }

    override fun initialize() {
        // Retry on the error screen calls fetchDetail again, which rebuilds the whole tab set from
        // scratch.
        loadService = LoadSir.getDefault().register(this)

        loadService.setListRetry {
            fetchDetail()
        }
    }

    override fun bindEvent() {
        findViewById<ImageView>(R.id.appBarLeftButton).setOnClickListener {
            onBackPressedSupport()
        }
    }

    private fun fetchDetail() {
        // The first lambda is the request body and the second shows the error state. The third
        // lambda shows the loading state.
        rxLifeScope.execute({
            // The detail and minutes requests are both started with async before either is
            // awaited, so they run at the same time. Each request falls back to the cache only
            // when the network fails.
            val detailDeffered = getRequest(
                    "/sport/data/sport/single/detail",
                    hashMapOf("duid" to sportRecordId),
                    isEncode = true,
                    isSolo = false,
                    cacheMode = CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
                )
                .toParser(object :
                    ResultBodyDataParser<SingleSportRecordData>() {})
                .async(this)

            val detailMinutesDeffered = getRequest(
                    "/sport/data/minute/list",
                    paramMap = hashMapOf("sportSingleDuid" to sportRecordId),
                    isEncode = true,
                    isSolo = false,
                    cacheMode = CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
                )
                .toParser(object : ResultBodyArrayParser<SportMinute>() {})
                .async(this)
            // tryAwait yields null instead of throwing when its request fails.
            val detail: SingleSportRecordData? = detailDeffered.tryAwait()
            val minutes: List<SportMinute>? = detailMinutesDeffered.tryAwait()

            // Both results are required. A failed device request below does not abort, because
            // platformDevice then stays null and the page falls through to the detail-only branch.
            if (detail == null || minutes == null) {
                ToastKit.show(R.string.no_detail_found)
                loadService.showCallback(ListErrorCallback::class.java)
                return@execute
            }

            //获取设备
            platformDevice = getRequest(
                    "/client/device/${detail.deviceTypeDuid}",
                    hashMapOf(),
                    isEncode = true,
                    isSolo = false,
                    cacheMode = CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
                )
                .toParser(object : ResultBodyDataParser<PlatformSupportDevice>() {})
                .async(this)
                .tryAwait()

            // The minutes are attached to the detail before it is published and passed to
            // resolveData.
            detail.sportMinutes = minutes
            singleSportDataDetail = detail
            setAppBarTitle(detail.activityName ?: "")

            singleSportDiagrams = resolveData(this@SportDetailActivity, detail, minutes)
            val fragments = mutableListOf<Fragment>()
            val titlesRes = mutableListOf<Int>()
            // For example, a G-series device with activityType 5 gets three tabs: path, diagram
            // and detail. An A-series device with the same type 5 fails its check and gets only
            // the detail tab.
            if (platformDevice?.isGSeries() == true && (detail.activityType == 1 || detail.activityType == 2 || detail.activityType == 5 || detail.activityType == 7)) {// G系列：路线+图表+详情
                val sportPathDetailDeffered = getRequest(
                        "/sport/data/sport/single/footprint",
                        hashMapOf("duid" to sportRecordId),
                        isEncode = true,
                        isSolo = false,
                        cacheMode = CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
                    )
                    .toParser(object : ResultBodyArrayParser<SportPathData>() {})
                    .async(this)

                // A failed footprint request leaves the path null, but the path tab is still
                // added.
                val path = sportPathDetailDeffered.tryAwait()

                detail.sportLocusList = path
                fragments.add(SportDetailPathFragment())
                fragments.add(SportDetailDiagramFragment())
                fragments.add(SportDetailSummaryXtFragment())
                titlesRes.add(R.string.path)
                titlesRes.add(R.string.diagram)
                titlesRes.add(R.string.detail)
            } else if (platformDevice?.isASeries() == true && (detail.activityType == 1 || detail.activityType == 7)) {// A系列不支持图表：路线+详情
                val sportPathDetailDeffered = getRequest(
                        "/sport/data/sport/single/footprint",
                        hashMapOf("duid" to sportRecordId),
                        isEncode = true,
                        isSolo = false,
                        cacheMode = CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
                    )
                    .toParser(object : ResultBodyArrayParser<SportPathData>() {})
                    .async(this)

                val path = sportPathDetailDeffered.tryAwait()
                detail.sportLocusList = path

                fragments.add(SportDetailPathFragment())
                fragments.add(SportDetailSummaryXtFragment())
                titlesRes.add(R.string.path)
                titlesRes.add(R.string.detail)
            } else {
                // 表头：详情
                fragments.add(SportDetailSummaryXtFragment())
                titlesRes.add(R.string.detail)
            }

            val pagerAdapter =
                PagerAdapter(fragments, titlesRes, supportFragmentManager)

            //设置页签相关
            findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = 3
            findViewById<ViewPager>(R.id.viewPager).adapter = pagerAdapter
            // The tab labels come from PagerAdapter.getPageTitle.
            findViewById<TabLayout>(R.id.sportTabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))

            // The content is only revealed after the adapter is set, which replaces the loading or
            // error callback.
            loadService.showSuccess()
        }, {
            loadService.showCallback(ListErrorCallback::class.java)
        }, {
            loadService.showCallback(ListLoadingCallback::class.java)
        })
    }

    override fun setViewLayout(): Int {
        return R.layout.activity_sport_detail
    }

}
