/*
 * Shows a temperature summary screen with a tabbed day, week, month and year chart, a date
 * selector, and health-risk, dynamic box, evaluation and article sections loaded for the
 * "Temperature" module. Four calendars hold the chosen period for each tab, and all of them start
 * at the latest date with data that showContent passes in. onSetDate links the selected tab to its
 * calendar: it starts that tab's chart fetch, sets the date title and enables or disables the
 * next-date button. Each onResume reruns onSetDate, reloads the side sections and then replaces
 * the LoadSir loading state with success or error. A result from the manual input screen moves the
 * day calendar and reloads the page.
 */
package com.zenvolix.maiyue.module.data.temperature

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.RecyclerView
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonActivity
import com.zenvolix.maiyue.entity.Temperature
import com.zenvolix.maiyue.entity.TemperatureStatisticVo
import com.zenvolix.maiyue.loadsir.ListErrorCallback
import com.zenvolix.maiyue.loadsir.ListLoadingCallback
import com.zenvolix.maiyue.mmkv.AppConfigMMKV
import com.zenvolix.maiyue.mmkv.DeviceConfigMMKV
import com.zenvolix.maiyue.mmkv.UserConfigMMKV
import com.zenvolix.maiyue.module.connect.DeviceScanQRCodeActivity
import com.zenvolix.maiyue.module.data.DynamicBoxAdapter
import com.zenvolix.maiyue.module.data.EvaluationAdapter
import com.zenvolix.maiyue.module.data.RiskHistoryActivity
import com.zenvolix.maiyue.module.data.getDynamicBoxCardInfo
import com.zenvolix.maiyue.module.data.getEvaluationList
import com.zenvolix.maiyue.module.data.getHealthRiskCardInfo
import com.zenvolix.maiyue.module.data.getModuleArticle
import com.zenvolix.maiyue.module.data.navigateFromJumpParams
import com.zenvolix.maiyue.module.data.setXtWarningCardInfo
import com.zenvolix.maiyue.module.evaluation.EvaluationActivity
import com.zenvolix.maiyue.module.h5.ShowWebActivity
import com.zenvolix.maiyue.module.home.main.ArticleAdapter
import com.zenvolix.maiyue.module.launch.SplashScreenActivity
import com.zenvolix.maiyue.network.execute
import com.zenvolix.maiyue.network.getErrorMsg
import com.zenvolix.maiyue.tools.addPaddingItemDecoration
import com.zenvolix.maiyue.tools.forColor
import com.zenvolix.maiyue.tools.forString
import com.zenvolix.maiyue.tools.setTemperatureMultiDaysChartStyle
import com.zenvolix.maiyue.tools.setXtTemperatureDailyChartStyle
import com.zenvolix.maiyue.tools.transparentStatusBar
import com.github.mikephil.charting.charts.CandleStickChart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout
import com.jstudio.jkit.PopupWindowExt
import com.jstudio.jkit.ToastKit
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter
import com.jstudio.jkit.createPopupWindow
import com.jstudio.jkit.getMonth
import com.jstudio.jkit.getYear
import com.jstudio.jkit.gone
import com.jstudio.jkit.isSameDay
import com.jstudio.jkit.isSameWeek
import com.jstudio.jkit.round
import com.jstudio.jkit.setToMax
import com.jstudio.jkit.setToMin
import com.jstudio.jkit.toPatternString
import com.jstudio.jkit.visible
import com.jstudio.loadinglayout.LoadService
import com.jstudio.loadinglayout.LoadSir
import java.util.Calendar
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import rxhttp.tryAwait

class TemperatureDataSummaryXtActivity : CommonActivity() {
    companion object {
        /**
         * Puts the two flags under "arg1" and "arg2", which the lazy fields below read back; when
         * no date is given, the screen opens on the current moment.
         */
        fun showContent(context: Context, hasHistoryData: Boolean = true, latestDateWithData: Long = System.currentTimeMillis()) {
            context.startActivity(Intent(context, TemperatureDataSummaryXtActivity::class.java).apply {
                putExtra("arg1", hasHistoryData)
                putExtra("arg2", latestDateWithData)
            })
        }

        /**
         * Fills each statistic row with the entity's title and value as text, with no formatting
         * of its own.
         */
        class TemperatureDataAdapter(context: Context) :
            ListAdapter<TemperatureStatisticVo>(context, null) {
            override fun setViewLayout(type: Int) = R.layout.item_rv_temperature_data

            override fun fillContent(
                holder: BaseRecyclerAdapter.Holder,
                position: Int,
                entity: TemperatureStatisticVo
            ) {
                holder.containerView.findViewById<TextView>(R.id.itemTitle).text = entity.title
                holder.containerView.findViewById<TextView>(R.id.itemData).text = entity.value
            }
        }
    }

    override fun setViewLayout() = R.layout.activity_temperature_data_summary_xt
    /**
     * Assigned in initialize by registering the activity with LoadSir; doExtra and onResume use
     * it, so it must be set before either runs.
     */
    private lateinit var loadService: LoadService<Any>

    /**
     * Falls back to false and 0 when the extras are absent, for example when the activity is
     * started without showContent.
     */
    private val hasHistoryData by lazy { intent.getBooleanExtra("arg1", false) }
    private val latestDateWithData by lazy { intent.getLongExtra("arg2", 0) }
    /**
     * Registered while the activity is being constructed, which meets the AndroidX rule that
     * result launchers be registered before the activity starts.
     */
    private val launchInputTemperature: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        when (result.resultCode) {
            Activity.RESULT_OK -> {
                // A null result intent leaves the chosen day unchanged and skips the reload;
                // otherwise the returned time becomes the new day.
                val inputTimeInMillis = result.data?.getLongExtra("arg1", 0) ?: return@registerForActivityResult
                dayCalendar.timeInMillis = inputTimeInMillis
                // Rerunning the resume work fetches the day chart for the entered reading's date;
                // the week, month and year calendars keep their values.
                onResume()
            }
            else -> {}
        }
    }
    override fun initialize() {
        transparentStatusBar(this, true)

        findViewById<View>(R.id.appBar).setBackgroundColor(forColor(R.color.transparent))
        findViewById<TextView>(R.id.appBarTitle).setText(R.string.temperature)
        findViewById<View>(R.id.chartLoadingLayout).setBackgroundColor(forColor(R.color.transparent))
        loadService = LoadSir.getDefault().register(this)

        // The daily line chart gets its own style, and the three candle charts share the multi-day
        // style; each one receives the nested scroll view.
        setXtTemperatureDailyChartStyle(this, findViewById(R.id.chartDaily), findViewById(R.id.nestedScrollView))
        setTemperatureMultiDaysChartStyle(this, findViewById(R.id.chartWeekly), findViewById(R.id.nestedScrollView))
        setTemperatureMultiDaysChartStyle(this, findViewById(R.id.chartMonthly), findViewById(R.id.nestedScrollView))
        setTemperatureMultiDaysChartStyle(this, findViewById(R.id.chartYearly), findViewById(R.id.nestedScrollView))

        // All four calendars start at the same instant, so every tab first shows the period that
        // contains the latest data.
        dayCalendar.timeInMillis = latestDateWithData
        weekCalendar.timeInMillis = latestDateWithData
        monthCalendar.timeInMillis = latestDateWithData
        yearCalendar.timeInMillis = latestDateWithData

        dynamicBoxAdapter = DynamicBoxAdapter(this).apply {
            findViewById<RecyclerView>(R.id.dynamicBoxList).adapter = this
        }

        adapter = TemperatureDataAdapter(this).also { adapter ->
            findViewById<RecyclerView>(R.id.temperatureDataList).addPaddingItemDecoration()
            findViewById<RecyclerView>(R.id.temperatureDataList).adapter = adapter
        }

        evaluationAdapter = EvaluationAdapter(this).apply {
            findViewById<RecyclerView>(R.id.evaluationList).adapter = this
        }

        articleAdapter = ArticleAdapter(null, this, R.layout.item_rv_article).apply {
            findViewById<RecyclerView>(R.id.articleRecyclerView).adapter = this
        }
        // The daily-average tip starts out visible because the day tab is the first one, which
        // matches the rule the tab listener applies later.
        findViewById<TextView>(R.id.dailyAverageTip).visible()
        // In the preview version the article title and list stay hidden; onResume follows the same
        // rule and does not show them again.
        if (SplashScreenActivity.isPreviewingVersion()) {
            findViewById<FrameLayout>(R.id.articleTitleLayout).gone()
            findViewById<RecyclerView>(R.id.articleRecyclerView).gone()
        }
    }

    override fun bindEvent() {
        // top bar
        findViewById<ImageView>(R.id.appBarLeftButton).setOnClickListener {
            onBackPressedSupport()
        }

        findViewById<TextView>(R.id.appBarRightText).setOnClickListener {
            // Goes through the launcher so the entered reading's time comes back to the result
            // callback above.
            launchInputTemperature.launch(Intent(this, InputTemperatureActivity::class.java))
        }
        // health risk card
        findViewById<LinearLayout>(R.id.xTHealthCardLevLayout).setOnClickListener {
            RiskHistoryActivity.showRiskByType(this, "Temperature")
        }
        // 被动绑定设备
        findViewById<MaterialButton>(R.id.functionButton).setOnClickListener {
            DeviceScanQRCodeActivity.scanAndBindDirectly(this)
        }
        // graphics
        findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Tab index i shows child i of the chart container and hides the rest, so the
                // child order must match the tab order; for example, tab 2 shows only the monthly
                // chart.
                findViewById<FrameLayout>(R.id.chartViewContainer).let {
                    val childCount = it.childCount
                    if (childCount > 0) {
                        for (i in 0 until childCount) {
                            it.getChildAt(i).visibility =
                                if (tab.position == i) View.VISIBLE else View.GONE
                        }
                    }
                }
                findViewById<TextView>(R.id.dailyAverageTip).visibility =
                    if (tab.position == 0) View.VISIBLE else View.GONE
                // titles and loads the tab's period, and enables the next button for it
                onSetDate()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}

        })
        findViewById<ImageView>(R.id.previousDate).setOnClickListener {
            previous()
        }

        findViewById<TextView>(R.id.selectedDate).setOnClickListener {
            pickDate()
        }

        // Whether this button is enabled is set in onSetDate, which disables it once the selected
        // period contains the current time.
        findViewById<ImageView>(R.id.nextDate).setOnClickListener {
            next()
        }

        findViewById<ImageView>(R.id.toFullscreen).setOnClickListener {
            // Always passes the day calendar's time, whichever tab is selected.
            TemperatureDataDiagramActivity.showContent(this, dayCalendar.timeInMillis)
        }
        findViewById<LineChart>(R.id.chartDaily).setOnChartValueSelectedListener(object :
            OnChartValueSelectedListener {
            override fun onValueSelected(e: Entry, h: Highlight) {
                // Markers are turned on only for the daily chart, and only when a point is
                // selected.
                findViewById<LineChart>(R.id.chartDaily).setDrawMarkers(true)
                (e.data as? Temperature).let {
                    if (it == null)
                        setTouchInfo("--:--", "--")
                    else
                        setTouchInfo(
                            it.recordTime.toPatternString("HH:mm"),
                            it.avgValue.round()
                        )
                }
            }

            override fun onNothingSelected() {
                setTouchInfo("--:--", "--")
            }
        })
        // The weekly and monthly charts label a point by month and day and show its min–max range;
        // the yearly chart uses a format string from resources.
        findViewById<CandleStickChart>(R.id.chartWeekly).setOnChartValueSelectedListener(object :
            OnChartValueSelectedListener {
            override fun onValueSelected(e: Entry, h: Highlight) {
                (e.data as? Temperature).let {
                    if (it == null)
                        setTouchInfo("--:--", "--")
                    else
                        setTouchInfo(
                            it.recordTime.toPatternString("MM/dd"),
                            "${it.minValue.round()} ~ ${it.maxValue.round()}"
                        )
                }
            }

            override fun onNothingSelected() {
                setTouchInfo("--:--", "--")
            }
        })
        findViewById<CandleStickChart>(R.id.chartMonthly).setOnChartValueSelectedListener(object :
            OnChartValueSelectedListener {
            override fun onValueSelected(e: Entry, h: Highlight) {
                (e.data as? Temperature).let {
                    if (it == null)
                        setTouchInfo("--:--", "--")
                    else
                        setTouchInfo(
                            it.recordTime.toPatternString("MM/dd"),
                            "${it.minValue.round()} ~ ${it.maxValue.round()}"
                        )
                }
            }

            override fun onNothingSelected() {
                setTouchInfo("--:--", "--")
            }
        })
        findViewById<CandleStickChart>(R.id.chartYearly).setOnChartValueSelectedListener(object :
            OnChartValueSelectedListener {
            override fun onValueSelected(e: Entry, h: Highlight) {
                (e.data as? Temperature).let {
                    if (it == null)
                        setTouchInfo("--:--", "--")
                    else
                        setTouchInfo(
                            it.recordTime.toPatternString(forString(R.string.mm_date_format)),
                            "${it.minValue.round()} ~ ${it.maxValue.round()}"
                        )
                }
            }

            override fun onNothingSelected() {
                setTouchInfo("--:--", "--")
            }
        })
        // 所有评估
        findViewById<TextView>(R.id.moreEvaluations).setOnClickListener {
            startActivity(Intent(this, EvaluationActivity::class.java))
        }
        // dynamic box card
        dynamicBoxAdapter.setOnItemClickBlock { _, position, _ ->
            dynamicBoxAdapter.getItem(position).also {
                // Navigates only when the card has jump params; a card without them ignores the
                // tap.
                it.params?.let { params ->
                    navigateFromJumpParams(this, it.jumpType, params)
                }
            }
        }
        // 评估列表
        evaluationAdapter.setOnItemClickBlock { _, position, _ ->
            evaluationAdapter.getItem(position).also {
                val title = it.title
                val questionnaire = it.params?.questionnaire
                // Both fields must be present, but only the questionnaire is passed on.
                if (title != null && questionnaire != null)
                    ShowWebActivity.showEvaluationDetail(this, questionnaire)
            }
        }
        // 全部文章
        findViewById<TextView>(R.id.moreArticle).setOnClickListener {
            ShowWebActivity.showDiscoverHome(this)
        }
        // 查看文章
        articleAdapter.setOnItemClickBlock { _, position, _ ->
            articleAdapter.getItem(position).also {
                // Content type 0 opens the article by its id, and type 1 opens its link; any other
                // type, or an empty id or link, does nothing.
                if (it.contentType == 0 && !it.articleDuid.isNullOrEmpty()) {
                    ShowWebActivity.showArticleByDuid(this, it.articleDuid!!)
                } else if (it.contentType == 1 && !it.link.isNullOrEmpty()) {
                    ShowWebActivity.loadUrl(this, it.link!!, forString(R.string.article_detail))
                }
            }
        }
    }

    override fun doExtra() {
        // expand the hint that the connected device does not support temperature
        if (DeviceConfigMMKV.isConnectedDeviceReady && UserConfigMMKV.isShowingMyInfo && !DeviceConfigMMKV.isSupportTemperature()) {
            rxLifeScope.launch {
                delay(1500)
                findViewById<TextView>(R.id.isSupportTemperatureText).let { view ->
                    view.measure(-1, -2)
                    val targetHeight = view.measuredHeight

                    // Setting the height to zero before making the view visible makes it grow from
                    // nothing instead of appearing at full size.
                    view.layoutParams.height = 0
                    view.visibility = View.VISIBLE

                    val expandAnimation = object : Animation() {
                        override fun applyTransformation(
                            interpolatedTime: Float,
                            t: Transformation?
                        ) {
                            // During the animation the height grows in a straight line; for
                            // example, a 120 px target is 60 px at half time. At the end it
                            // becomes WRAP_CONTENT so later text changes can resize it.
                            view.layoutParams.height =
                                if (interpolatedTime == 1f)
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                else (targetHeight * interpolatedTime).toInt()
                            view.requestLayout()
                        }

                        override fun willChangeBounds() = true
                    }

                    // 1dp/ms
                    expandAnimation.duration =
                        (targetHeight / view.context.resources.displayMetrics.density).toLong()
                    view.startAnimation(expandAnimation)
                    expandAnimation.setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation) {}
                        override fun onAnimationEnd(animation: Animation) {}
                        override fun onAnimationRepeat(animation: Animation) {}

                    })
                }
            }
        }
        // Shows the list loading state, which stays up until onResume's block calls showSuccess or
        // the error callback.
        loadService.showCallback(ListLoadingCallback::class.java)
    }

    override fun onResume() {
        super.onResume()
        // The first block does the loading, and any failure thrown in it goes to the second block,
        // which shows the error text and the error state.
        this@TemperatureDataSummaryXtActivity.rxLifeScope.execute({
            // Runs first so the chart fetch and the date title start before the side sections are
            // awaited.
            onSetDate()
            // All four deferreds are obtained before any is awaited; each one may be null, which
            // the calls below treat as an empty list.
            val healthRiskCardInfoDeferred =
                getHealthRiskCardInfo("Temperature")
            val dynamicBoxCardInfoDeferred =
                getDynamicBoxCardInfo("Temperature")
            val evaluationListDeferred = getEvaluationList("Temperature")
            val articleListDeferred = getModuleArticle("Temperature")
            setXtWarningCardInfo(this@TemperatureDataSummaryXtActivity, healthRiskCardInfoDeferred)
            findViewById<RecyclerView>(R.id.dynamicBoxList).apply {
                // A null deferred or a failed await becomes an empty list, which hides the dynamic
                // box list instead of failing the whole page.
                dynamicBoxCardInfoDeferred?.tryAwait().orEmpty().let {
                    if (it.isEmpty())
                        gone()
                    else {
                        visible()
                        dynamicBoxAdapter.setData(it)
                    }
                }
            }

            findViewById<LinearLayout>(R.id.evaluationTitleLayout).apply {
                // The evaluation title and list are shown or hidden together, depending on whether
                // any evaluations came back.
                evaluationListDeferred?.tryAwait().orEmpty().let {
                    if (it.isEmpty()) {
                        gone()
                        this@TemperatureDataSummaryXtActivity.findViewById<RecyclerView>(R.id.evaluationList).gone()
                    } else {
                        visible()
                        this@TemperatureDataSummaryXtActivity.findViewById<RecyclerView>(R.id.evaluationList).visible()
                        evaluationAdapter.setData(it)
                    }
                }
            }
            findViewById<FrameLayout>(R.id.articleTitleLayout).apply {
                articleListDeferred?.tryAwait().orEmpty().let {
                    // The preview version keeps the article section hidden, as initialize left it.
                    if (it.isEmpty() || SplashScreenActivity.isPreviewingVersion()) {
                        gone()
                        this@TemperatureDataSummaryXtActivity.findViewById<RecyclerView>(R.id.articleRecyclerView).gone()
                    } else {
                        visible()
                        this@TemperatureDataSummaryXtActivity.findViewById<RecyclerView>(R.id.articleRecyclerView).visible()
                        articleAdapter.setData(it)
                    }
                }
            }
            // Switches to the success state only after every section has been filled.
            loadService.showSuccess()
            // The manual-record hint is shown once; the flag is saved right after the popup is
            // shown, so later resumes skip it.
            if (!AppConfigMMKV.hasShowTempRecordManuallyHint) {
                rxLifeScope.launch {
                    delay(2000)
                    // Anchored below the top-bar text that opens manual input, so the hint points
                    // at that control.
                    recordManuallyHint.showAsDropDown(findViewById(R.id.appBarRightText), 0, 0, Gravity.START)
                    AppConfigMMKV.hasShowTempRecordManuallyHint = true
                    recordManuallyHint.containerView.setOnClickListener {
                        recordManuallyHint.dismiss()
                    }
                }
            }
        }, {
            ToastKit.show(it.getErrorMsg())
            loadService.showCallback(ListErrorCallback::class.java)
        })
    }


    /**
     * Created lazily on first use, so the popup is inflated only if the hint is actually shown.
     */
    internal val recordManuallyHint: PopupWindowExt by lazy { createPopupWindow(this, R.layout.view_pop_record_manually_grey_hint) }
    private lateinit var articleAdapter: ArticleAdapter
    lateinit var dynamicBoxAdapter: DynamicBoxAdapter
    lateinit var evaluationAdapter: EvaluationAdapter
    /**
     * Captured once when the activity is created; all next-button checks compare against that
     * moment.
     */
    private val nowCalendar: Calendar = Calendar.getInstance()
    val dayCalendar: Calendar = Calendar.getInstance()
    // 选中星期任意一天
    val weekCalendar: Calendar = Calendar.getInstance()
    val monthCalendar: Calendar = Calendar.getInstance()
    val yearCalendar: Calendar = Calendar.getInstance()
    /**
     * Fetches first, then sets the title and the next button for the selected tab. Positions 0 to
     * 2 are day, week and month, and any other position falls to the year branch.
     */
    fun onSetDate() {
        fetchChartData()
        when (findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition) {
            0 -> {
                findViewById<TextView>(R.id.selectedDate).text = dayStr
                findViewById<ImageView>(R.id.nextDate).isEnabled =
                    !isSameDay(nowCalendar, dayCalendar)
            }
            1 -> {
                findViewById<TextView>(R.id.selectedDate).text = weekStr
                findViewById<ImageView>(R.id.nextDate).isEnabled =
                    !isSameWeek(nowCalendar, weekCalendar)
            }
            2 -> {
                findViewById<TextView>(R.id.selectedDate).text = monthStr
                findViewById<ImageView>(R.id.nextDate).isEnabled =
                    monthCalendar.toPatternString("yyyy-MM") != nowCalendar.toPatternString("yyyy-MM")
            }
            else -> {
                findViewById<TextView>(R.id.selectedDate).text = yearStr
                findViewById<ImageView>(R.id.nextDate).isEnabled =
                    getYear(nowCalendar) != getYear(yearCalendar)
            }
        }
    }

    /**
     * Used by every chart listener; the time goes above the value, and "--:--" and "--" stand for
     * no selection.
     */
    fun setTouchInfo(time: String, content: String) {
        findViewById<TextView>(R.id.dataPointTime).text = time
        findViewById<TextView>(R.id.subModuleData1).text = content
    }

    val dayStr: String
        get() = dayCalendar.timeInMillis.toPatternString("yyyy-MM-dd")
    /**
     * Works on a copy so that moving to the first and last day of the week does not change
     * weekCalendar; the label is those two days joined by " ~ ".
     */
    val weekStr: String
        get() {
            val calendar = Calendar.getInstance().apply {
                timeInMillis = weekCalendar.timeInMillis
            }
            val start = calendar.setToMin(Calendar.DAY_OF_WEEK).timeInMillis
            // Computed on the same copy right after the minimum, so it gives the last day of that
            // same week.
            val end = calendar.setToMax(Calendar.DAY_OF_WEEK).timeInMillis
            return "${start.toPatternString("yyyy-MM-dd")} ~ ${end.toPatternString("yyyy-MM-dd")}"
        }
    val monthStr: String
        get() = monthCalendar.toPatternString("yyyy-MM")

    val yearStr: String
        get() = yearCalendar.toPatternString("yyyy")

    /**
     * Starts the fetch that matches the selected tab; a position outside 0 to 3 fetches nothing,
     * although onSetDate still sets the year title for it.
     */
    private fun fetchChartData() {
        when (findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition) {
            0 -> fetchDailyData()
            1 -> fetchWeeklyData()
            2 -> fetchMonthlyData()
            3 -> fetchYearlyData()
        }
    }

    /**
     * Holds the temperature statistic rows; it is created in initialize and attached to the
     * temperature data list there.
     */
    lateinit var adapter: TemperatureDataAdapter
    var loadChartJob: Job? = null
}
