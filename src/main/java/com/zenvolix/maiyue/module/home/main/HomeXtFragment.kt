/*
 * Runs a home screen for the signed-in user or a chosen relative: a relative picker, a list of
 * data modules and a short article list that can load more pages. initialize sets up the adapters,
 * bindEvent attaches clicks and two observers (the selected family id and the relatives table),
 * and doExtra does the first load and sets isLoaded. After that, each onResume does a lighter
 * refresh. Choosing a relative writes UserConfigMMKV.selectedFamilyId, and the observer of its
 * live value redraws the picker and reloads the content.
 */
package com.zenvolix.maiyue.module.home.main

import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.rxLifeScope
import androidx.transition.TransitionManager
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.bus.LifecycleBus
import com.zenvolix.maiyue.common.CommonActivity
import com.zenvolix.maiyue.common.HandleScanResultCommonFragment
import com.zenvolix.maiyue.common.PopUpAdDialogFragment
import com.zenvolix.maiyue.database.AppDatabase
import com.zenvolix.maiyue.entity.AdInfo
import com.zenvolix.maiyue.entity.Article
import com.zenvolix.maiyue.entity.PlatformSupportDevice
import com.zenvolix.maiyue.entity.Relative
import com.zenvolix.maiyue.event.RefreshHomeModule
import com.zenvolix.maiyue.mmkv.AppConfigMMKV
import com.zenvolix.maiyue.mmkv.DeviceConfigMMKV
import com.zenvolix.maiyue.mmkv.UserConfigMMKV
import com.zenvolix.maiyue.module.h5.ShowWebActivity
import com.zenvolix.maiyue.module.home.*
import com.zenvolix.maiyue.module.home.HomeXtActivity
import com.zenvolix.maiyue.module.launch.SplashScreenActivity
import com.zenvolix.maiyue.module.relative.RelativesManagerActivity
import com.zenvolix.maiyue.network.*
import com.zenvolix.maiyue.push.NotificationHelper
import com.zenvolix.maiyue.tools.*
import com.jstudio.jkit.*
import com.jstudio.jkit.adapter.ListAdapter
import kotlinx.android.synthetic.main.fragment_xt_home.*
import kotlinx.android.synthetic.main.item_rv_home_relative_avatar.*
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rxhttp.tryAwait
import rxhttp.wrapper.cahce.CacheMode

class HomeXtFragment : HandleScanResultCommonFragment() {

    companion object {
        /**
         * Shifts the backing list by one so position 0 is a placeholder: with three relatives the
         * count is 4, and position 2 maps to data index 1.
         */
        class HomeRelativeAdapter(context: Context) :
            ListAdapter<Relative>(context, null) {

            // Placeholder item at position 0 used as the "add relative" entry
            private val addRelative = Relative()

            override fun getItemCount(): Int = super.getItemCount() + 1

            override fun getItem(position: Int): Relative {
                return if (position == 0) {
                    addRelative
                } else {
                    super.getItem(position - 1)
                }
            }

            override fun fillContent(holder: Holder, position: Int, entity: Relative) {
                // An empty familyUserId marks the add entry. The click handler in bindEvent uses
                // the same test to open the relative manager.
                if (entity.familyUserId.isEmpty()) {
                    holder.relativeListAvatar.setImageResource(R.mipmap.ic_add_family)
                    holder.relativeListAvatar.setStrokeWidth(0f)
                    holder.unreadDot.invisible()
                } else {
                    holder.relativeListAvatar.auto(entity)
                    // A 2dp ring marks the selected relative. Every other row sets 0, so a
                    // recycled holder never keeps an old ring.
                    holder.relativeListAvatar.setStrokeWidth(
                        if (UserConfigMMKV.selectedFamilyId == entity.familyUserId) {
                            2f.dp
                        } else {
                            0f
                        }
                    )
                    holder.unreadDot.invisible()
                }
            }

            override fun setViewLayout(type: Int): Int {
                return R.layout.item_rv_home_relative_avatar
            }
        }
    }

    private lateinit var homeModuleAdapter: HomeDataModuleAdapter
    private lateinit var relativeAdapter: HomeRelativeAdapter
    lateinit var articleAdapter: ArticleAdapter

    /**
     * Set only after doExtra has started the first load, so onResume skips its partial refresh
     * until then.
     */
    private var isLoaded = false

    /**
     * The popup is built on first use, which is the delayed hint in showExtraInfoIfNeeded. Later
     * uses get the same instance.
     */
    internal val connectHint by lazy {
        supportActivity.createPopupWindow(R.layout.view_pop_connect_device_hint)
    }

    override fun setViewLayout(): Int = R.layout.fragment_xt_home

    override fun initialize() {
        LifecycleBus(this)
        relativeAdapter = HomeRelativeAdapter(supportActivity)
        homeRelativeList.adapter = relativeAdapter
        homeModuleAdapter =
            HomeDataModuleAdapter(this, homeModuleList, supportActivity, null)
        homeModuleList.adapter = homeModuleAdapter

        articleAdapter = ArticleAdapter(this, supportActivity, R.layout.item_rv_xt_article)
        articleRecyclerView.adapter = articleAdapter

        // In the preview version the article and portrait entries stay hidden. getArticle checks
        // the same flag before showing moreArticle.
        if (SplashScreenActivity.isPreviewingVersion()) {
            encyclopediaLabel.gone()
            discoveryEncyclopedia.gone()
            articleRecyclerView.gone()
            moreArticle.gone()

            homeHealthStatusPortrait.gone()
        }
    }

    override fun bindEvent() {
        homeMemberName.setOnClickListener {
            expandCollapseList()
        }
        homeExpandRelativeList.setOnClickListener {
            expandCollapseList()
        }
        // Position 0 opens the relative manager. Any other position stores the id only when it
        // differs, and the liveSelectedFamilyId observer below does the reload.
        relativeAdapter.setOnItemClickBlock { holder, pos, data ->
            val relative = relativeAdapter.getItem(pos)
            if (relative.familyUserId.isEmpty()) {
                RelativesManagerActivity.showList(supportActivity)
            } else {
                if (relative.familyUserId != UserConfigMMKV.selectedFamilyId) {
                    UserConfigMMKV.selectedFamilyId = relative.familyUserId
                }
                expandCollapseList()
            }
        }
        homeHealthStatusPortrait.setOnClickListener {
            ShowWebActivity.showHealthPortrait(supportActivity)
        }
        homeDevice.setOnClickListener {
            onClickDeviceIcon()
        }
        // finishRefresh is not called here. It runs in refreshContent's finallyBlock once the
        // loads end.
        homeRefreshLayout.setOnRefreshListener {
            refreshContent()
            syncData(false)
        }
        homeEditModule.setOnClickListener {
            startActivity(Intent(supportActivity, ModuleCombinationActivity::class.java))
        }
        homeModuleAdapter.setOnItemClickBlock { holder, pos, data ->
            val module = homeModuleAdapter.getItem(pos)
            supportActivity.toModuleDetail(module)
        }
        articleAdapter.setOnItemClickBlock { holder, pos, data ->
            val article = articleAdapter.getItem(pos)
            // contentType 0 needs an articleDuid and 1 needs a link. Any other type, or a missing
            // value, makes the click do nothing.
            if (article.contentType == 0 && !article.articleDuid.isNullOrEmpty()) {
                ShowWebActivity.showArticleByDuid(supportActivity, article.articleDuid!!)
            } else if (article.contentType == 1 && !article.link.isNullOrEmpty()) {
                ShowWebActivity.loadUrl(supportActivity, article.link!!, forString(R.string.article_detail))
            }
        }
        discoveryEncyclopedia.setOnClickListener {
            ShowWebActivity.showDiscoverHome(supportActivity)
        }
        moreArticle.setOnClickListener {

            // The pid of the last loaded article is the paging cursor. With no articles loaded,
            // the click is ignored.
            val id = articleAdapter.collection?.lastOrNull()?.pid ?: return@setOnClickListener

            // The start block disables the button and the finally block enables it again, so only
            // one page request runs at a time.
            rxLifeScope.execute({
                loadMoreArticleAfter(id)
            }, null, {
                moreArticle.isEnabled = false
            }, {
                moreArticle.isEnabled = true
            })
        }

        // notifyDataSetChanged redraws the selection ring, and refreshContent reloads data for the
        // newly chosen person.
        UserConfigMMKV.liveSelectedFamilyId.observe(this) {
            relativeAdapter.notifyDataSetChanged()
            refreshContent()
        }
        // Each emission replaces the data behind the placeholder, so the add entry stays at
        // position 0.
        AppDatabase.obtain().relativeDao().getRelatives().observe(this) { relatives ->
            LogKit.d(javaClass.simpleName, "update relative list")
            relativeAdapter.setData(relatives)
        }
    }

    override fun doExtra() {
        refreshContent()
        isLoaded = true

        // Device state drives the three device views: loading, syncing and the device icon.
        listenDeviceState(
            homeDeviceLoading,
            homeDeviceSyncing,
            homeDevice
        )
        (supportActivity as? CommonActivity)?.uploadUserLocation()
        showExtraInfoIfNeeded()
    }

    override fun onResume() {
        super.onResume()
        // Only the avatar, target and warning card are reloaded here. Modules and articles wait
        // for refreshContent or pull-to-refresh.
        if (isLoaded) {
            rxLifeScope.launch {
                getTarget(sportStatus)
                setAvatarInfo()
                getWarningCardInfo()
                LogKit.d("%%%", "HomeXtFragment refresh content")
            }
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        (supportActivity as? HomeXtActivity)?.setStatusBarColor(R.attr.windowBg_1)
    }

    private fun showExtraInfoIfNeeded() {
        // Runs as one sequence. The connect hint and the old-device dialog each end the sequence
        // when shown. The ad and the notification prompt can both appear in the same pass.
        rxLifeScope.launch {
            if (!AppConfigMMKV.hasShownConnectDeviceHint) {
                // 弹出一次连接设备提示
                delay(4000L)
                // If the fragment is not visible after the 4 s wait, the hint is skipped and the
                // steps below still run.
                if (isVisible) {
                    // 展示气泡
                    connectHint.show(homeDevice, 0, 0, Gravity.END)
                    connectHint.containerView.setOnClickListener(ConnectHintDismissListener(this@HomeXtFragment))
                    return@launch
                }
            }

            // Only runs with no saved product type. A null from fetchDeviceList falls through to
            // the ad step.
            if (DeviceConfigMMKV.savedProductType == null) {
                // 提示老设备是否要连接
                fetchDeviceList()?.let { device ->
                    delay(2000)
                    val dialog = OldDeviceReconnectDialog()
                    dialog.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogFragmentTheme)
                    dialog.deviceInfo = device
                    dialog.cancelBlock = DisconnectOldDeviceAction(this@HomeXtFragment, device)
                    dialog.confirmBlock = ReconnectOldDeviceAction(this@HomeXtFragment, device)
                    dialog.show(parentFragmentManager, null)
                    return@launch
                }
            }

            if (AppConfigMMKV.shouldShowAD()) {
                // REQUEST_NETWORK_FAILED_READ_CACHE reads the cached response only when the
                // network call fails.
                val adList = getRequest(
                    "/advert-popup/getPopup",
                    hashMapOf<String, Any?>("uid" to UserConfigMMKV.user?.uid),
                    true,
                    false,
                    CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
                ).getList<AdInfo>()
                if (!adList.isNullOrEmpty()) {
                    delay(1000)
                    // Picks one ad at random: with three ads, the index is 0, 1 or 2.
                    val ad = adList[(0 until adList.size).random()]
                    PopUpAdDialogFragment.show(parentFragmentManager, ad)
                }
            }

            delay(1000)
            if (!NotificationHelper.isNotificationEnable && AppConfigMMKV.shouldShowNotificationPopup()) {
                newAlertDialog(
                    R.string.enable_notification_tip,
                    OpenNotificationSettingAction,
                    null,
                    R.string.go_to_open
                )
                // Records when the prompt was shown, and only when it was shown.
                AppConfigMMKV.lastShowNotificationPopupTime = System.currentTimeMillis()
            }
        }
    }

    fun refreshContent() {
        // Warning cards and modules load twice: first with the flag true, then after 300 ms
        // without it. Errors are only printed. finishRefresh uses a safe call because the view may
        // be gone when the block ends.
        rxLifeScope.execute(
            {
                setAvatarInfo()

                getWarningCardInfo(true)
                getDataModuleList(homeModuleAdapter, true)
                delay(300)

                getWarningCardInfo()
                getDataModuleList(homeModuleAdapter)

                getTarget(sportStatus)
                getArticle()

                // The edit entry hides when the module list ends up null or empty.
                homeEditModule.visibility = if (homeModuleAdapter.collection.isNullOrEmpty()) View.GONE else View.VISIBLE
            },
            errorBlock = {
                it.printStackTrace()
            },
            finallyBlock = {
                homeRefreshLayout?.finishRefresh()
            }
        )
    }

    /**
     * Own profile: shows the device and sport areas. Relative: looks the relative up in the
     * database by selected id and hides those areas.
     */
    private suspend fun setAvatarInfo() {
        if (UserConfigMMKV.isShowingMyInfo) {
            val user = UserConfigMMKV.user ?: return
            homeMemberName.text = user.nickName
            homeDeviceLayout.visible()
            collapseToolbarLayout.title = user.nickName
            sportLayout.visible()
        } else {
            val relative =
                AppDatabase.obtain().relativeDao()
                    .getRelative(UserConfigMMKV.selectedFamilyId ?: return)
            if (relative != null) {
                homeMemberName.text = relative.nickName
                collapseToolbarLayout.title = relative.nickName
            }
            homeDeviceLayout.invisible()
            sportLayout.gone()
        }
    }

    /**
     * The arrow's isSelected flag is the expanded state. It is flipped last, so the branch reads
     * the state from before the click.
     */
    private fun expandCollapseList(animate: Boolean = true) {
        if (animate) {
            TransitionManager.beginDelayedTransition(homeLayout)
        }
        if (homeExpandRelativeList.isSelected) {
            homeExpandRelativeList.animate().setDuration(200).rotation(0.0f)
                .setListener(object : AnimatorListenerAdapter() {})
            homeRelativeList.gone()
        } else {
            homeExpandRelativeList.animate().setDuration(200).rotation(180.0f)
                .setListener(object : AnimatorListenerAdapter() {})
            homeRelativeList.visible()
        }
        homeExpandRelativeList.isSelected = !homeExpandRelativeList.isSelected
    }


    /**
     * Reloads only the module list, on the main thread. The finally block also ends a running
     * pull-to-refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshModuleList(event: RefreshHomeModule) {
        rxLifeScope.execute(
            {
                getDataModuleList(homeModuleAdapter)
            },
            errorBlock = {
                it.printStackTrace()
            },
            finallyBlock = {
                homeRefreshLayout.finishRefresh()
            },
        )
    }

    /**
     * Loads the first page of three released articles. With no signed-in user, the list is left as
     * it is.
     */
    private suspend fun getArticle() = coroutineScope {
        val user = UserConfigMMKV.user ?: return@coroutineScope
        val params = HashMap<String, Any?>().apply {
            put("uid", user.uid)
            put("pageSize", 3)
            put("releaseStatus", 0)
            put("type", 0)
        }
        val newList =
            getRequest(
                "/find/article/list/base/article",
                params,
                true,
                true,
                CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
            ).getListAsync<Article>(this).tryAwait()
        if (!SplashScreenActivity.isPreviewingVersion()) {
            moreArticle.visibility = if (newList.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        articleAdapter.setData(newList)
    }

    /**
     * Wraps the shared loadMoreArticles in a coroutine scope so its requests are children of the
     * caller.
     */
    internal suspend fun getMoreArticle(lastIndex: Long) {
        coroutineScope {
            loadMoreArticles(this@HomeXtFragment, lastIndex)
        }
    }

    /**
     * Used by DisconnectOldDeviceAction from the old-device dialog. The task runs in this
     * fragment's lifecycle scope.
     */
    internal fun disconnectOldDevice(device: PlatformSupportDevice) {
        rxLifeScope.launch {
            disconnectDeviceTask(device)
        }
    }

    /**
     * Used by ReconnectOldDeviceAction, which the dialog runs on confirm.
     */
    internal fun reconnectOldDevice(device: PlatformSupportDevice) {
        rxLifeScope.launch {
            reconnectDeviceTask(device)
        }
    }


}
