/*
 * Runs the health tab of the home screen. A collapsible header names the selected family member,
 * and a drop-down list lets the user switch members. A grid of function cards opens feature
 * screens, and an embedded web view shows that member's health page. The selected family id in
 * UserConfigMMKV is the shared state: each change to its live value updates the header, reloads
 * the page and shows the device area only for the user's own id. bindEvent relies on the adapters
 * and web view set up in initialize, so initialize has to run first.
 */
package com.zenvolix.maiyue.module.home.health

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature

import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.bus.LifecycleBus
import com.zenvolix.maiyue.common.CommonFragment
import com.zenvolix.maiyue.database.AppDatabase
import com.zenvolix.maiyue.entity.DynamicCardInfo
import com.zenvolix.maiyue.entity.ProductType
import com.zenvolix.maiyue.entity.Relative
import com.zenvolix.maiyue.entity.User
import com.zenvolix.maiyue.event.RefreshMembershipStatus
import com.zenvolix.maiyue.mmkv.DeviceConfigMMKV
import com.zenvolix.maiyue.mmkv.UserConfigMMKV
import com.zenvolix.maiyue.module.connect.MyDeviceActivity
import com.zenvolix.maiyue.module.connect.aSeries.ASeriesDeviceSettingsActivity
import com.zenvolix.maiyue.module.connect.fSeries.FSeriesDeviceSettingsActivity
import com.zenvolix.maiyue.module.connect.gSeries.GSeriesDeviceSettingsActivity
import com.zenvolix.maiyue.module.connect.hwSeries.HwSeriesDeviceSettingsActivity
import com.zenvolix.maiyue.module.connect.jiaiFSeries.JiAiFSeriesDeviceSettingsActivity
import com.zenvolix.maiyue.module.connect.sSeries.SSeriesDeviceSettingsActivity
import com.zenvolix.maiyue.module.connect.wSeries.WSeriesDeviceSettingActivity
import com.zenvolix.maiyue.module.cvd.CVDIntroActivity
import com.zenvolix.maiyue.module.cvd.CVDResultActivity
import com.zenvolix.maiyue.module.h5.BaseJsInterface
import com.zenvolix.maiyue.module.h5.setCurrentPage
import com.zenvolix.maiyue.module.h5.ShowWebActivity
import com.zenvolix.maiyue.module.home.listenDeviceState
import com.zenvolix.maiyue.module.home.HomeXtActivity
import com.zenvolix.maiyue.module.home.main.HomeXtFragment
import com.zenvolix.maiyue.module.launch.SplashScreenActivity
import com.zenvolix.maiyue.module.relative.RelativesManagerActivity
import com.zenvolix.maiyue.module.report.HealthReportActivity
import com.zenvolix.maiyue.view.NestedScrollWebView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.jstudio.jkit.adapter.ListAdapter
import com.jstudio.jkit.adapter.BaseRecyclerAdapter

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import kotlinx.coroutines.Job

import kotlin.math.abs

class HealthXtFragment : CommonFragment() {
    override fun setViewLayout(): Int = R.layout.fragment_health

    var autoSwitchContent: Job? = null

    private lateinit var relativeAdapter: HomeXtFragment.Companion.HomeRelativeAdapter

    var dynamicBoxList: List<DynamicCardInfo>? = null

    /**
     * True when the selected family id equals the logged-in user's uid; because Kotlin compares
     * nullable values with ==, it is also true when both are null.
     */
    private fun isShowingMyInfo(): Boolean {
        return UserConfigMMKV.user?.uid == UserConfigMMKV.selectedFamilyId
    }

    /**
     * Creates both adapters and configures the web view before any page is loaded, so that
     * settings and dark mode apply to the first load.
     */
    override fun initialize() {
        LifecycleBus(this)
        relativeAdapter = HomeXtFragment.Companion.HomeRelativeAdapter(supportActivity)
        requireView().findViewById<RecyclerView>(R.id.healthRelativeList).adapter = relativeAdapter
        webView.apply {
            settings.apply {
                allowFileAccess = true
                javaScriptEnabled = true
                domStorageEnabled = true
                javaScriptCanOpenWindowsAutomatically = true
                cacheMode = WebSettings.LOAD_DEFAULT
                layoutAlgorithm = android.webkit.WebSettings.LayoutAlgorithm.NORMAL
                useWideViewPort = true
                loadWithOverviewMode = true
                mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW
                setGeolocationEnabled(true)
                setSupportZoom(false)
            }
            switchMode()
            // The bridge is exposed to page scripts under the name basic; its callback reloads the
            // current member's page through loadPageContent.
            addJavascriptInterface(BaseJsInterface(supportActivity) {
                loadPageContent()
            }, "basic")
        }
        adapter = FunctionAdapter(supportActivity)
        requireView().findViewById<RecyclerView>(R.id.xtFunctionRecyclerView).adapter = adapter
        val functionList = getHealthFunctionList()
        // Index 1 is the health_housekeeper entry in getHealthFunctionList, so previews show three
        // cards; the report card then sits at position 2 and takes that position's background
        // color.
        if (SplashScreenActivity.isPreviewingVersion()) {
            functionList.removeAt(1)
        }
        adapter.setData(functionList)
    }

    /**
     * Wires the header, member list, function cards, device icon and tabs; every handler reads the
     * selected member from UserConfigMMKV at the time it fires.
     */
    override fun bindEvent() {
        // The collapsed title is shown only once the app bar is fully collapsed
        requireView().findViewById<AppBarLayout>(R.id.appBar).addOnOffsetChangedListener { appBarLayout, verticalOffset ->
            requireView().findViewById<View>(R.id.memberName).visibility =
                if (abs(verticalOffset) == requireView().findViewById<AppBarLayout>(R.id.appBar).totalScrollRange) View.VISIBLE else View.GONE
        }
        requireView().findViewById<View>(R.id.healthMemberName).setOnClickListener {
            expandCollapseList()
        }
        requireView().findViewById<View>(R.id.healthExpandRelativeList)
            .setOnClickListener {
                expandCollapseList()
            }
        relativeAdapter.onItemClickBlock = { _, position, _ ->
            val entity = relativeAdapter.getItem(position)
            if (entity.familyUserId.isEmpty()) {
                RelativesManagerActivity.showList(supportActivity)
            } else {
                // Only a different id is written, so tapping the current member just closes the
                // list.
                if (entity.familyUserId != UserConfigMMKV.selectedFamilyId) {
                    UserConfigMMKV.selectedFamilyId = entity.familyUserId
                }
                expandCollapseList()
            }
        }
        // Each change of the selected id redraws the member list and refreshes the header, page
        // and device area through fetchContent.
        UserConfigMMKV.liveSelectedFamilyId.observe(this) {
            relativeAdapter.notifyDataSetChanged()
            fetchContent()
        }
        // The member list follows the relatives table, so database changes appear without a manual
        // refresh.
        AppDatabase.obtain().relativeDao().getRelatives().observe(this) {
            relativeAdapter.setData(it)
        }
        webView.setWebViewClient(HealthXtFragmentWebViewClient())
        // Returning true consumes the long press, so the web view's default long-press handling,
        // such as text selection, does not start.
        webView.setOnLongClickListener {
            true
        }
        adapter.onItemClickBlock = { _, position, _ ->
            val cvdResult = (supportActivity as? HomeXtActivity)?.liveCvdResult?.value
            when (adapter.getItem(position).first) {
                R.string.cvd -> {
                    if (cvdResult == null) startActivity(
                        Intent(
                            supportActivity,
                            CVDIntroActivity::class.java
                        )
                    )
                    else CVDResultActivity.showResult(supportActivity)
                }

                R.string.health_portrait -> {
                    ShowWebActivity.showHealthPortrait(supportActivity)
                }

                R.string.report_analyse -> {
                    // Nothing opens when no member is selected.
                    UserConfigMMKV.selectedFamilyId?.let {
                        HealthReportActivity.loadReport(
                            supportActivity, it
                        )
                    }
                }

                R.string.health_housekeeper -> {
                    ShowWebActivity.showOnlineService(supportActivity)
                }
            }
        }
        requireView().findViewById<View>(R.id.homeDevice).setOnClickListener {
            onClickDeviceIcon()
        }
        requireView().findViewById<TabLayout>(R.id.xtHealthTabLayout)
            .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    // Tab positions start at 0 and the page numbers passed to the web page start
                    // at 1, so tab 0 becomes page 1.
                    webView.setCurrentPage(tab.position + 1)
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {}
                override fun onTabReselected(tab: TabLayout.Tab) {}
            })
    }

    /**
     * Starts watching the connected device with the loading, syncing and device icon views, then
     * loads the first content.
     */
    override fun doExtra() {
        listenDeviceState(
            requireView().findViewById(R.id.homeDeviceLoading),
            requireView().findViewById(R.id.homeDeviceSyncing),
            requireView().findViewById(R.id.homeDevice)
        )
        fetchContent()
        getUnReadyMsgCount()
    }

    /**
     * Looked up on each access; requireView throws when the fragment has no view, so this is only
     * usable while the view exists.
     */
    private val webView: NestedScrollWebView
        get() = requireView().findViewById(R.id.webView)
    private lateinit var adapter: FunctionAdapter

    /**
     * Delivered on the main thread, where loadUrl must run; reloading lets the page reflect the
     * new membership status.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMembershipStatusChanged(event: RefreshMembershipStatus) {
        loadPageContent()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        (supportActivity as? HomeXtActivity)?.setStatusBarColor(R.attr.windowBg_1)
    }

    /**
     * Maps the night bits of the current configuration onto the web view's force-dark setting.
     * Nothing changes when the WebView lacks FORCE_DARK support or the bits hold any other value.
     */
    private fun switchMode() {
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            val uiMode =
                supportActivity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
            when (uiMode) {
                Configuration.UI_MODE_NIGHT_YES -> WebSettingsCompat.setForceDark(
                    webView.settings,
                    WebSettingsCompat.FORCE_DARK_ON
                )

                Configuration.UI_MODE_NIGHT_NO,
                Configuration.UI_MODE_NIGHT_UNDEFINED -> WebSettingsCompat.setForceDark(
                    webView.settings,
                    WebSettingsCompat.FORCE_DARK_OFF
                )
            }
        }
    }

    /**
     * The header is filled inside a coroutine because the relative is read from the database. The
     * page reload and the device-area visibility run at once, without waiting for that lookup.
     */
    private fun fetchContent() {
        rxLifeScope.launch {
            if (isShowingMyInfo()) {
                val user: User = UserConfigMMKV.user ?: return@launch
                requireView().findViewById<TextView>(R.id.healthMemberName).text = user.nickName
                requireView().findViewById<TextView>(R.id.memberName).text = user.nickName
                requireView().findViewById<TextView>(R.id.memberName).setText(R.string.health_tab)
                return@launch
            }
            val relativeDao = AppDatabase.obtain().relativeDao()
            // With no selected member, the header is left as it was.
            val selectedFamilyId = UserConfigMMKV.selectedFamilyId ?: return@launch
            val relative: Relative? = relativeDao.getRelative(selectedFamilyId)
            // If the relative is not in the database, the header keeps the previous name.
            if (relative != null) {
                requireView().findViewById<TextView>(R.id.healthMemberName).text = relative.nickName
                requireView().findViewById<TextView>(R.id.memberName).text = relative.nickName
            }
            requireView().findViewById<TextView>(R.id.memberName).setText(R.string.health_tab)
        }
        loadPageContent()
        requireView().findViewById<View>(R.id.homeDeviceLayout).visibility =
            if (isShowingMyInfo()) View.VISIBLE else View.INVISIBLE
    }

    /** Loads the health page of the selected member into the web view. */
    private fun loadPageContent() {
        webView.loadUrl(ShowWebActivity.pageUrl("health", "familyUserId" to UserConfigMMKV.selectedFamilyId))
    }

    /** Shows or hides the member list; the arrow's selected state holds whether it is shown. */
    private fun expandCollapseList() {
        val arrow = requireView().findViewById<View>(R.id.healthExpandRelativeList)
        // Animates the list's visibility change on the next layout pass.
        TransitionManager.beginDelayedTransition(requireView() as ViewGroup)
        // Both this line and the next read the state from before the toggle: a hidden list rotates
        // the arrow to 180 and shows the list, a shown one rotates back to 0 and hides it.
        arrow.animate().setDuration(200).rotation(if (arrow.isSelected) 0f else 180f)
        requireView().findViewById<View>(R.id.healthRelativeList).visibility = if (arrow.isSelected) View.GONE else View.VISIBLE
        // Flipped last because the two lines above depend on the old value.
        arrow.isSelected = !arrow.isSelected
    }

    private fun getUnReadyMsgCount() {
        SplashScreenActivity.isPreviewingVersion()
    }

    /**
     * Without a ready connected device, opens the device list. Otherwise it opens the settings
     * screen for the saved product type; any other type does nothing.
     */
    private fun onClickDeviceIcon() {
        if (!DeviceConfigMMKV.isConnectedDeviceReady) {
            startActivity(
                Intent(
                    supportActivity,
                    MyDeviceActivity::class.java
                )
            )
            return
        }
        when (DeviceConfigMMKV.savedProductType) {
            ProductType.GSeries -> GSeriesDeviceSettingsActivity.goSetting(supportActivity)
            ProductType.SSeries -> SSeriesDeviceSettingsActivity.goSetting(supportActivity)
            ProductType.FSeries -> FSeriesDeviceSettingsActivity.goSetting(supportActivity)
            ProductType.ASeries -> ASeriesDeviceSettingsActivity.goSetting(supportActivity)
            ProductType.JiAifSeries -> JiAiFSeriesDeviceSettingsActivity.goSetting(supportActivity)
            ProductType.HwSeries -> HwSeriesDeviceSettingsActivity.goSetting(supportActivity)
            ProductType.WSeries -> WSeriesDeviceSettingActivity.goSetting(supportActivity)
            else -> {}
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            getUnReadyMsgCount()
        }
    }

    override fun onResume() {
        super.onResume()
        // Forwards the fragment's resume and pause to the web view, so its page processing pauses
        // while the fragment is not in the foreground.
        requireView().findViewById<NestedScrollWebView>(R.id.webView).onResume()
        getUnReadyMsgCount()
    }

    override fun onPause() {
        super.onPause()
        requireView().findViewById<NestedScrollWebView>(R.id.webView).onPause()
    }

    /**
     * Tears the web view down while the view still exists, before super runs; any exception is
     * swallowed so that super.onDestroyView is still reached.
     */
    override fun onDestroyView() {
        try {
            webView.apply {
                stopLoading()
                webChromeClient = null
                setDownloadListener(null)
                destroy()
            }
        } catch (e: Exception) {
        }
        super.onDestroyView()
    }

    /**
     * Each triple holds a title string, a subtitle string and an icon. The order matters because
     * backgrounds are chosen by position and the preview build removes index 1.
     */
    private fun getHealthFunctionList(): MutableList<Triple<Int, Int, Int>> {
        return mutableListOf(
            Triple(
                R.string.cvd, R.string.cvd_disease_subtitle, R.mipmap.ic_xt_cardiovascular_disease
            ),
            Triple(
                R.string.health_housekeeper,
                R.string.expert_consultation_subtitle,
                R.mipmap.ic_xt_expert_consult
            ),
            Triple(
                R.string.health_portrait,
                R.string.health_portrait_subtitle,
                R.mipmap.ic_xt_health_portrait
            ),
            Triple(
                R.string.report_analyse,
                R.string.report_analyse_subtitle,
                R.mipmap.ic_xt_report_analyza
            )
        )
    }

    companion object {
        /**
         * Positions 0 to 2 each get their own color; position 3 and any later one share the last
         * color.
         */
        private fun getItemBgColor(position: Int): Int {
            return when (position) {
                0 -> Color.parseColor("#FFEDF8F5")
                1 -> Color.parseColor("#FFF4E9DF")
                2 -> Color.parseColor("#FFF5F1E2")
                else -> Color.parseColor("#FFE6F1F9")
            }
        }

        class FunctionAdapter(context: Context) : ListAdapter<Triple<Int, Int, Int>>(context) {

            override fun setViewLayout(type: Int): Int {
                return R.layout.item_rv_xt_health_app_bar_function
            }

            override fun fillContent(
                holder: BaseRecyclerAdapter.Holder,
                position: Int,
                entity: Triple<Int, Int, Int>
            ) {
                holder.containerView.findViewById<TextView>(R.id.title).setText(entity.first)
                holder.containerView.findViewById<TextView>(R.id.desc).setText(entity.second)
                holder.containerView.findViewById<ImageView>(R.id.icon).setImageResource(entity.third)
                // Tints the item's background drawable with the color chosen for its position,
                // drawing the color over the drawable.
                holder.containerView.findViewById<ConstraintLayout>(R.id.xtFunctionItemLayout).background.colorFilter =
                    PorterDuffColorFilter(
                        getItemBgColor(position),
                        PorterDuff.Mode.SRC_OVER
                    )
            }
        }
    }
}
