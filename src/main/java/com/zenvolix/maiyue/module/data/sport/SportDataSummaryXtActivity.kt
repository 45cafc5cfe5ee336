/*
 * Builds a sport summary screen that reloads five sections on every resume: a health-risk warning
 * card, the sport sub-module items, weekly sport records, exercise articles and recommended
 * sports. initialize attaches each adapter to its RecyclerView and styles the recommendation
 * subtitle. bindEvent wires the taps that open the detail, web, history and plan screens. doExtra
 * shows a loading layout, which onResume later replaces with the success or error layout. Each
 * loader yields a deferred result that onResume awaits in a fixed order before updating the
 * matching views. The first card button's label, written by buildWarningCard, is read back by its
 * click handler to pick the action, and preview versions keep the article and recommended-sport
 * sections hidden.
 */
package com.zenvolix.maiyue.module.data.sport

import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.RecyclerView
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonActivity
import com.zenvolix.maiyue.entity.SportLibraryItem
import com.zenvolix.maiyue.entity.WarningCardInfo
import com.zenvolix.maiyue.loadsir.ListErrorCallback
import com.zenvolix.maiyue.loadsir.ListLoadingCallback
import com.zenvolix.maiyue.mmkv.DeviceConfigMMKV
import com.zenvolix.maiyue.mmkv.UserConfigMMKV
import com.zenvolix.maiyue.module.connect.DeviceScanQRCodeActivity
import com.zenvolix.maiyue.module.data.getHealthRiskCardInfo
import com.zenvolix.maiyue.module.data.getModuleArticle
import com.zenvolix.maiyue.module.data.getSubModule
import com.zenvolix.maiyue.module.h5.ShowWebActivity
import com.zenvolix.maiyue.module.home.health.HealthPlanActivity
import com.zenvolix.maiyue.module.home.health.SportLibraryActivity
import com.zenvolix.maiyue.module.home.main.ArticleAdapter
import com.zenvolix.maiyue.module.home.onStartSportLogic
import com.zenvolix.maiyue.module.home.sport.SportDetailActivity
import com.zenvolix.maiyue.module.home.sport.SportHistoryActivity
import com.zenvolix.maiyue.module.home.sport.SportRecordAdapter
import com.zenvolix.maiyue.module.launch.SplashScreenActivity
import com.zenvolix.maiyue.network.ResultBodyArrayParser
import com.zenvolix.maiyue.network.execute
import com.zenvolix.maiyue.network.getErrorMsg
import com.zenvolix.maiyue.network.getRequest
import com.zenvolix.maiyue.tools.forColor
import com.zenvolix.maiyue.tools.forString
import com.zenvolix.maiyue.tools.transparentStatusBar
import com.zenvolix.maiyue.view.CenterImageSpan
import com.jstudio.jkit.ResKit
import com.jstudio.jkit.ToastKit
import com.jstudio.jkit.UIKit
import com.jstudio.loadinglayout.LoadService
import com.jstudio.loadinglayout.LoadSir
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import rxhttp.async
import rxhttp.toParser
import rxhttp.tryAwait
import rxhttp.wrapper.cahce.CacheMode

class SportDataSummaryXtActivity : CommonActivity() {

    /**
     * Registered in initialize, switched to loading in doExtra and to success or error at the end
     * of onResume, so it must be set before either of those runs.
     */
    private lateinit var loadService: LoadService<Any>
    private lateinit var sportSummaryXtAdapter: SportSummaryXtAdapter
    private lateinit var sportRecordAdapter: SportRecordAdapter
    private lateinit var articleAdapter: ArticleAdapter
    /**
     * Reuses the adapter type nested in SportLibraryActivity's companion, so its items are
     * SportLibraryItem rows.
     */
    private lateinit var recommendAdapter: SportLibraryActivity.Companion.Adapter

    override fun setViewLayout(): Int {
        return R.layout.activity_sport_data_summary_xt
    }

    override fun initialize() {
        findViewById<View>(R.id.appBar).elevation = 0f
        findViewById<View>(R.id.appBar).setBackgroundColor(forColor(R.color.transparent))
        transparentStatusBar(true)
        setAppBarTitle(R.string.sport)

        // Registering the activity lets the callbacks below replace its content view; every later
        // showCallback or showSuccess depends on this assignment.
        loadService = LoadSir.getDefault().register(this)

        sportRecordAdapter = SportRecordAdapter(this)
        findViewById<RecyclerView>(R.id.sportRecordList).adapter = sportRecordAdapter

        // Starts with no data; onResume supplies the list once the article request returns.
        articleAdapter = ArticleAdapter(null, this, R.layout.item_rv_article)
        findViewById<RecyclerView>(R.id.articleRecyclerView).adapter = articleAdapter


        recommendAdapter = SportLibraryActivity.Companion.Adapter(this)
        findViewById<RecyclerView>(R.id.recommendSportRecyclerView).adapter = recommendAdapter
        // 正常模块信息
        sportSummaryXtAdapter = SportSummaryXtAdapter(
            this,
            findViewById(R.id.sportSummaryRecyclerView),
            findViewById(R.id.nestedScrollView)
        )
        findViewById<RecyclerView>(R.id.sportSummaryRecyclerView).adapter = sportSummaryXtAdapter

        // 设置查看更多运动计划
        val recommendSportTitle = findViewById<TextView>(R.id.recommendSportSubTitle)
        val sb = StringBuilder()
        sb.append(forString(R.string.recommend_sport_sub_title))
        // The length is taken before the second string is appended, so only that suffix gets the
        // theme colour. For example, a 10-character subtitle and a 4-character suffix give a span
        // over indices 10 to 14.
        val suffixStart = sb.length
        sb.append(forString(R.string.check_more_sport_scheme))
        val spannableStringBuilder = SpannableStringBuilder(sb)
        spannableStringBuilder.setSpan(
            ForegroundColorSpan(forColor(R.color.theme)),
            suffixStart,
            spannableStringBuilder.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        // Wraps the builder in an immutable SpannedString so the TextView keeps a fixed copy of
        // the styled text.
        recommendSportTitle.text = SpannedString(spannableStringBuilder)


        // 预览版本隐藏文章模块
        if (SplashScreenActivity.isPreviewingVersion()) {
            // onResume checks the same flag again, because otherwise its visibility updates would
            // show these views.
            UIKit.gone(findViewById<FrameLayout>(R.id.articleTitleLayout))
            UIKit.gone(findViewById<RecyclerView>(R.id.articleRecyclerView))
        }
    }

    override fun bindEvent() {
        // 后退
        findViewById<ImageView>(R.id.appBarLeftButton).setOnClickListener {
            onBackPressedSupport()
        }
        findViewById<TextView>(R.id.cardButton1).setOnClickListener {
            // The button's action is chosen from its current label, which buildWarningCard sets, so
            // these strings must stay the same as the ones used there.
            val label = findViewById<TextView>(R.id.cardButton1).text.toString()
            // A label that matches none of the three strings does nothing.
            if (label == forString(R.string.bind_device)) {
                DeviceScanQRCodeActivity.scanAndBindDirectly(this)
            } else if (label == forString(R.string.evaluate_again)) {
                // Opens the same evaluation detail as tapping the tip.
                ShowWebActivity.showEvaluationDetail(this, 25L)
            } else if (label == forString(R.string.start_sport)) {
                onStartSportLogic()
            }
        }

        // 点击查看风险评测
        findViewById<TextView>(R.id.cardButton2).setOnClickListener {
            ShowWebActivity.showEvaluationDetail(this, 24L)
        }

        findViewById<TextView>(R.id.tip).setOnClickListener {
            ShowWebActivity.showEvaluationDetail(this, 25L)
        }

        // 点击模块单项信息
        sportSummaryXtAdapter.setOnItemClickBlock { _, position, _ ->
            val moduleSubDataResponse = sportSummaryXtAdapter.getItem(position)
            // A missing itemData or a missing recordTime becomes 0, and the detail screens below
            // then open at the current time instead.
            val timestamp = moduleSubDataResponse.itemData?.recordTime ?: 0L
            val type = moduleSubDataResponse.itemDict.itemType
            // The item type string picks the destination; any type not listed is ignored.
            when (type) {
                "sport_step" -> {
                    // For steps, the has-data flag also needs a nonzero timestamp, unlike distance
                    // and duration. For example, itemData with recordTime 0 gives false here but
                    // true for distance, and both open at the current time.
                    SportDataDetailActivity.showContent(
                        this,
                        1,
                        moduleSubDataResponse.itemData != null && timestamp != 0L,
                        if (timestamp > 0) timestamp else System.currentTimeMillis()
                    )
                }
                "sport_distance" -> {
                    SportDataDetailActivity.showContent(
                        this, 2,
                        moduleSubDataResponse.itemData != null,
                        if (timestamp > 0) timestamp else System.currentTimeMillis()
                    )
                }
                "sport_duration" -> {
                    SportDataDetailActivity.showContent(
                        this, 3,
                        moduleSubDataResponse.itemData != null,
                        if (timestamp > 0) timestamp else System.currentTimeMillis()
                    )
                }
                "oxygen_uptake" -> {
                    // 最大摄氧量
                    MaxOxygenUptakeActivity.showContent(
                        this,
                        moduleSubDataResponse.itemData?.recordTime,
                        moduleSubDataResponse.itemDict.orderNum == 1
                    )
                }
                else -> {}
            }
        }

        findViewById<TextView>(R.id.moreSportRecord).setOnClickListener {
            startActivity(Intent(this, SportHistoryActivity::class.java))
        }
        // A record without a duid can't be opened, so the tap is dropped.
        sportRecordAdapter.setOnItemClickBlock { _, position, _ ->
            sportRecordAdapter.getItem(position).duid?.let {
                SportDetailActivity.viewDetail(this, it)
            }
        }

        findViewById<TextView>(R.id.moreArticle).setOnClickListener {
            ShowWebActivity.showDiscoverHome(this)
        }
        articleAdapter.setOnItemClickBlock { _, position, _ ->
            val article = articleAdapter.getItem(position)
            // Content type 0 opens an article by its duid and type 1 loads its link. Other types,
            // and a null or empty id or link, do nothing.
            if (article.contentType == 0) {
                val articleDuid = article.articleDuid
                if (!articleDuid.isNullOrEmpty()) {
                    ShowWebActivity.showArticleByDuid(this, articleDuid)
                }
            } else if (article.contentType == 1) {
                val url = article.link
                if (!url.isNullOrEmpty()) {
                    ShowWebActivity.loadUrl(this, url, forString(R.string.article_detail))
                }
            }
        }

        // With no selected family member, the tap does nothing; the subtitle handler below uses
        // the same guard.
        findViewById<TextView>(R.id.moreSport).setOnClickListener {
            UserConfigMMKV.selectedFamilyId?.let { familyId ->
                SportLibraryActivity.showContentByUid(this, familyId)
            }
        }
        findViewById<TextView>(R.id.recommendSportSubTitle).setOnClickListener {
            UserConfigMMKV.selectedFamilyId?.let { familyId ->
                HealthPlanActivity.showPlanByUid(this, familyId)
            }
        }
        recommendAdapter.setOnItemClickBlock { _, position, _ ->
            val sportLibraryItem = recommendAdapter.getItem(position)
            ShowWebActivity.showSportDetail(this, sportLibraryItem.duid)
        }
    }

    override fun doExtra() {
        // The loading layout stays until onResume's block finishes or fails.
        loadService.showCallback(ListLoadingCallback::class.java)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from a detail screen refreshes all sections. A throw
        // anywhere in the first block skips showSuccess and goes to the second block, which toasts
        // the message and shows the error layout.
        rxLifeScope.execute({

            // The card and the sub-modules share the "SportRecord" key, while the articles use
            // "Exercise".
            val healthRiskCardInfo = getHealthRiskCardInfo("SportRecord")
            val subModule = getSubModule("SportRecord")
            val weeklySportRecord = getWeeklySportRecord()
            val moduleArticle = getModuleArticle("Exercise")
            val recommendSport = getRecommendSport(UserConfigMMKV.selectedFamilyId)

            // When no card request is returned, the risk layout keeps whatever visibility it
            // already had.
            if (healthRiskCardInfo != null) {
                healthRiskCardInfo.buildWarningCard()
            }

            // tryAwait yields null on failure, so a failed or absent sub-module request passes
            // null to setData.
            sportSummaryXtAdapter.setData(subModule?.tryAwait())
            val weeklySportRecordResponse = weeklySportRecord?.tryAwait()
            val recordTitleLayout = findViewById<LinearLayout>(R.id.recordTitleLayout)

            // A null or empty week hides both the title row and the list.
            if (weeklySportRecordResponse.isNullOrEmpty()) {
                UIKit.gone(recordTitleLayout)
                UIKit.gone(findViewById<RecyclerView>(R.id.sportRecordList))
            } else {
                UIKit.visible(recordTitleLayout)
                UIKit.visible(findViewById<RecyclerView>(R.id.sportRecordList))
                sportRecordAdapter.setData(weeklySportRecordResponse)
            }


            // Declared nullable, so the let calls below skip any view the layout lacks.
            val articleTitleLayout: FrameLayout? = findViewById(R.id.articleTitleLayout)
            val articleRecyclerView: RecyclerView? = findViewById(R.id.articleRecyclerView)
            val moduleArticleResponse = moduleArticle?.tryAwait()
            // A null or empty article result hides both the title and the list, and so does the
            // preview version, as initialize left them.
            if (moduleArticleResponse.isNullOrEmpty() || SplashScreenActivity.isPreviewingVersion()) {
                articleTitleLayout?.let { UIKit.gone(it) }
                articleRecyclerView?.let { UIKit.gone(it) }
            } else {
                articleTitleLayout?.let { UIKit.visible(it) }
                articleRecyclerView?.let { UIKit.visible(it) }
                articleAdapter.setData(moduleArticleResponse)
            }

            // 推荐运动服务
            val recommendSportResponse = recommendSport?.tryAwait()
            // The section shows only for a non-empty result. An empty list is still passed to
            // setData, which clears old rows, while null leaves the previous rows in place.
            setRecommendSportVisible(!recommendSportResponse.isNullOrEmpty())
            if (recommendSportResponse != null) {
                recommendAdapter.setData(recommendSportResponse)
            }

            // Reached only after every await above has finished without throwing.
            loadService.showSuccess()
        }, {
            ToastKit.show(it.getErrorMsg())
            loadService.showCallback(ListErrorCallback::class.java)
        })
    }


    /**
     * Returns null when no family member is selected or no user uid is stored. Otherwise it builds
     * a GET to the recommendation endpoint with both ids, reads the cache when the network fails
     * and parses an array of SportLibraryItem. The Deferred is started in the withContext scope.
     */
    private suspend fun getRecommendSport(familyUserId: String?): Deferred<List<SportLibraryItem>>? {
        return withContext(Dispatchers.IO) {
            if (familyUserId == null) {
                null
            } else {
                // return@withContext leaves only the lambda, so a missing uid also makes the
                // function return null.
                val mainUserId = UserConfigMMKV.user?.uid ?: return@withContext null
                val params = HashMap<String, String>()
                params["familyUserId"] = familyUserId
                params["mainUserId"] = mainUserId
                getRequest(
                    "/health/sports/recommend",
                    params,
                    true,
                    true,
                    CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
                ).toParser(object : ResultBodyArrayParser<SportLibraryItem>() {})
                    .async(this)
            }
        }
    }


    /**
     * Awaits the card info; null hides the risk layout and stops. Otherwise it fills the title,
     * interpretation, tip and buttons. cardButton1's label here drives its click handler in
     * bindEvent.
     */
    private suspend fun Deferred<WarningCardInfo?>.buildWarningCard() {
        val healthRiskCardInfo = tryAwait()
        findViewById<ConstraintLayout>(R.id.sportSummaryRiskLayout).visibility =
            if (healthRiskCardInfo != null) View.VISIBLE else View.GONE

        if (healthRiskCardInfo == null) return

        // Only the first risk entry counts, and a null or empty list defaults to "0", which shows
        // the same text as "1". For example, ["2","1"] uses "2" and shows the not-recommended
        // text.
        val risk = healthRiskCardInfo.riskList?.firstOrNull() ?: "0"
        findViewById<TextView>(R.id.headTitle).apply {
            text = when (risk) {
                "1" -> forString(R.string.undone)
                "2" -> forString(R.string.exercise_is_not_recommended)
                "3" -> forString(R.string.finish)
                else -> forString(R.string.undone)
            }
            // Risk "3" gets one colour; every other value, including the default, gets the other.
            setTextColor(
                Color.parseColor(
                    if (risk == "3") "#FF206F00" else "#FFCC410E"
                )
            )
        }
        findViewById<TextView>(R.id.subTitle).text = healthRiskCardInfo.riskInterpret

        // 风险提示
        findViewById<TextView>(R.id.tip).text = SpannableStringBuilder().run {
            // ImageSpan
            append(
                "--", CenterImageSpan(
                    this@SportDataSummaryXtActivity,
                    R.drawable.ic_info_small
                ), Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            // The "--" placeholder above is drawn as the info icon by CenterImageSpan, and the tip
            // text follows it.
            append(forString(R.string.sport_risk_card_tip))
            // The start is recorded so only the evaluate-after-sport phrase takes the theme
            // attribute colour. The span is set before the last append, and its exclusive end
            // keeps the final phrase uncoloured.
            val start = length
            append(forString(R.string.evaluate_feel_after_sport))
            setSpan(
                ForegroundColorSpan(ResKit.forAttrColor(this@SportDataSummaryXtActivity, R.attr.theme_color)),
                start,
                length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            append(forString(R.string.to_adjust_sport_plan))
            // The run block returns this immutable copy as the TextView text.
            SpannedString(this)
        }


        // The device check comes first: with no ready device the label is always bind_device.
        // Otherwise risks "1" and "3" give start_sport, and anything else gives evaluate_again.
        // For example, a ready device with risk "2" gives evaluate_again.
        val buttonText = when {
            !DeviceConfigMMKV.isConnectedDeviceReady -> R.string.bind_device
            risk == "1" || risk == "3" -> R.string.start_sport
            else -> R.string.evaluate_again
        }

        // 正在查看其他人且按钮不是重新评测时，隐藏按钮
        if (!UserConfigMMKV.isShowingMyInfo && buttonText != R.string.evaluate_again) {
            // The early return also skips the cardButton2 update below, so that button keeps its
            // earlier visibility while another person's data is shown.
            findViewById<TextView>(R.id.cardButton1).run { UIKit.gone(this) }
            return
        } else {
            findViewById<TextView>(R.id.cardButton1).apply {
                UIKit.visible(this)
                // The click handler reads this label back, so it must be one of the three strings
                // it compares against.
                setText(buttonText)
                // 如果是开始运动，显示箭头图标
                UIKit.setCompoundDrawable(
                    this,
                    if (buttonText == R.string.start_sport)
                        R.drawable.ic_arrow_right_solid else null
                )
            }
        }
        // 查看自己的信息且设备已连接时隐藏
        findViewById<TextView>(R.id.cardButton2).visibility =
            if (UserConfigMMKV.isShowingMyInfo && DeviceConfigMMKV.isConnectedDeviceReady
            ) View.GONE else View.VISIBLE

    }

    /**
     * In a preview version, all three views are hidden whatever the argument is.
     */
    private fun setRecommendSportVisible(visible: Boolean) {
        if (SplashScreenActivity.isPreviewingVersion()) {
            UIKit.gone(findViewById<TextView>(R.id.recommendSportSubTitle))
            UIKit.gone(findViewById<FrameLayout>(R.id.recommendSportTitleLayout))
            UIKit.gone(findViewById<RecyclerView>(R.id.recommendSportRecyclerView))
            return
        }

        findViewById<TextView>(R.id.recommendSportSubTitle).visibility =
            if (visible) View.VISIBLE else View.GONE
        findViewById<FrameLayout>(R.id.recommendSportTitleLayout).visibility =
            if (visible) View.VISIBLE else View.GONE
        // The condition is written the other way round but gives the same result as the two lines
        // above.
        findViewById<RecyclerView>(R.id.recommendSportRecyclerView).visibility =
            if (!visible) View.GONE else View.VISIBLE
    }
}
