/*
 * Shows a weight summary: a week, month or year line chart of weight records with a period
 * selector, a trend list, a weight control target, a risk card, and lists of evaluations and
 * articles. The launch intent carries whether history exists and the latest record time, and the
 * three period calendars all start at that time. The date controls pass the activity to previous,
 * next and pickDate, while onSetDate reloads the chart for the selected tab and updates the period
 * label and the next button. onResume runs the whole refresh inside one lifecycle-bound request
 * block, and any exception there shows a toast and switches the LoadSir layer to its error state.
 * That layer starts in loading, may be replaced by an evaluation guide in doExtra, and is cleared
 * by onResume's success path or by the guide's buttons.
 */
package com.zenvolix.maiyue.module.data.weight

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.RecyclerView

import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonActivity
import com.zenvolix.maiyue.entity.WeightItem
import com.zenvolix.maiyue.loadsir.ListErrorCallback
import com.zenvolix.maiyue.loadsir.ListLoadingCallback
import com.zenvolix.maiyue.loadsir.NoDataAndEvaluationCallback
import com.zenvolix.maiyue.mmkv.UserConfigMMKV
import com.zenvolix.maiyue.module.data.EvaluationAdapter
import com.zenvolix.maiyue.module.data.RiskHistoryActivity
import com.zenvolix.maiyue.module.data.getControlTarget
import com.zenvolix.maiyue.module.data.getEvaluationList
import com.zenvolix.maiyue.module.data.getHealthRiskCardInfo
import com.zenvolix.maiyue.module.data.getModuleArticle
import com.zenvolix.maiyue.module.data.setXtWarningCardInfo
import com.zenvolix.maiyue.module.evaluation.EvaluationActivity
import com.zenvolix.maiyue.module.h5.ShowWebActivity
import com.zenvolix.maiyue.module.home.main.ArticleAdapter
import com.zenvolix.maiyue.module.launch.SplashScreenActivity
import com.zenvolix.maiyue.network.execute
import com.zenvolix.maiyue.network.getErrorMsg
import com.zenvolix.maiyue.tools.buildWeightTargetLimitLine
import com.zenvolix.maiyue.tools.forColor
import com.zenvolix.maiyue.tools.forString
import com.zenvolix.maiyue.tools.setWeightLineChartStyle
import com.zenvolix.maiyue.tools.transparentStatusBar
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout
import com.jstudio.jkit.ToastKit
import com.jstudio.jkit.TimeKit
import com.jstudio.jkit.gone
import com.jstudio.jkit.visible
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter
import com.jstudio.jkit.round
import com.jstudio.loadinglayout.LoadService
import com.jstudio.loadinglayout.LoadSir

import java.util.Calendar

import kotlinx.coroutines.Job

import rxhttp.tryAwait

class WeightDataSummaryXtActivity : CommonActivity() {

    companion object {
        /**
         * Binds trend rows to a list of numbers. Each row's title comes only from its position, so
         * the list must be ordered maximum, minimum, difference, and every row past index 1 is
         * labelled as the difference.
         */
        class TrendAdapter(context: Context) : ListAdapter<Double>(context, null) {

            override fun setViewLayout(type: Int): Int = R.layout.item_rv_weight_trend

            override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: Double) {
                val titleStringRes = when (position) {
                    0 -> R.string.max_weight
                    1 -> R.string.min_weight
                    else -> R.string.dif_weight
                }
                // containerView is asserted non-null, and the value is shown after round to one
                // decimal place.
                holder.containerView!!.apply {
                    findViewById<TextView>(R.id.title).setText(titleStringRes)
                    findViewById<TextView>(R.id.weight).text = "${round(entity, 1)}"
                }
            }
        }

        /**
         * Opens this screen. latestTime goes under arg2 and becomes the starting time of all three
         * period calendars. hasHistory goes under arg1 and, together with the stored flags,
         * decides whether the evaluation guide can appear.
         */
        fun showContent(context: Context, latestTime: Long, hasHistory: Boolean) {
            context.startActivity(Intent(context, WeightDataSummaryXtActivity::class.java).apply {
                putExtra("arg1", hasHistory)
                putExtra("arg2", latestTime)
            })
        }
    }

    /**
     * Defaults to true when arg1 is missing, which keeps the evaluation guide in doExtra from
     * showing.
     */
    private val hasHistoryData by lazy {
        intent.getBooleanExtra("arg1", true)
    }

    /**
     * Defaults to 0 when arg2 is missing, which places the first week, month and year at the
     * epoch.
     */
    private val latestDateWithData by lazy {
        intent.getLongExtra("arg2", 0)
    }

    /**
     * Captured once when the activity is created and never updated, so the next-button checks in
     * onSetDate compare against that moment rather than the current clock.
     */
    private val nowCalendar = Calendar.getInstance()
    /**
     * Each period keeps its own calendar, so switching tabs keeps the position already chosen on
     * another tab.
     */
    val weekCalendar = Calendar.getInstance()
    val monthCalendar = Calendar.getInstance()
    val yearCalendar = Calendar.getInstance()
    private lateinit var articleAdapter: ArticleAdapter

    lateinit var loadService: LoadService<Any>
    var loadChartJob: Job? = null
    lateinit var trendAdapter: TrendAdapter
    private lateinit var evaluationAdapter: EvaluationAdapter

    /**
     * A successful return from the weight input screen re-runs onResume, so the chart, target,
     * risk card and lists reload with the new record. Any other result code leaves the screen as
     * it is.
     */
    private val launchInputWeight: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        if (it.resultCode != RESULT_OK) return@registerForActivityResult
        onResume()
    }

    override fun initialize() {
        transparentStatusBar(this, true)
        findViewById<View>(R.id.appBar).elevation = 0f
        findViewById<View>(R.id.appBar).setBackgroundColor(forColor(R.color.transparent))

        setAppBarTitle(R.string.weight_manage)

        // All three periods start at the latest recorded time, so the first chart shows data
        // instead of an empty current period.
        weekCalendar.timeInMillis = latestDateWithData
        monthCalendar.timeInMillis = latestDateWithData
        yearCalendar.timeInMillis = latestDateWithData

        // Registers the LoadSir layer over this activity. doExtra and onResume switch its states,
        // so it has to be assigned before either touches this lateinit field.
        loadService = LoadSir.getDefault().register(this)
        // Fills the guide placeholder each time that state is shown. Both buttons first record,
        // for the selected family, that the guide has been shown, so doExtra will not show it
        // again. They then reveal the content. selectedFamilyId must be non-null, or the click
        // throws.
        loadService.setCallBack(NoDataAndEvaluationCallback::class.java) { _: Context, view: View ->
            view.findViewById<ImageView>(R.id.placeholderImage)
                .setImageResource(R.mipmap.img_no_weight)
            view.findViewById<TextView>(R.id.title).setText(R.string.weight_data_empty)
            view.findViewById<TextView>(R.id.subTitle)
                .setText(R.string.evaluate_weight_to_get_more_help)
            view.findViewById<TextView>(R.id.toEvaluateBs).setText(R.string.evaluate_weight)
            view.findViewById<View>(R.id.toEvaluateBs).setOnClickListener {
                UserConfigMMKV.setUserShownWeightEvaluate(UserConfigMMKV.selectedFamilyId!!)
                ShowWebActivity.showEvaluationDetail(this, 4)
                loadService.showSuccess()
            }
            view.findViewById<View>(R.id.notToEvaluateBsYet).setOnClickListener {
                UserConfigMMKV.setUserShownWeightEvaluate(UserConfigMMKV.selectedFamilyId!!)
                loadService.showSuccess()
            }
        }
        // The same style is applied to all three charts, and each is tied to the shared scroll
        // view.
        setWeightLineChartStyle(
            this,
            findViewById<LineChart>(R.id.chartWeekly),
            findViewById<NestedScrollView>(R.id.nestedScrollView)
        )
        setWeightLineChartStyle(
            this,
            findViewById<LineChart>(R.id.chartMonthly),
            findViewById<NestedScrollView>(R.id.nestedScrollView)
        )
        setWeightLineChartStyle(
            this,
            findViewById<LineChart>(R.id.chartYearly),
            findViewById<NestedScrollView>(R.id.nestedScrollView)
        )
        // The adapters are attached here, while bindEvent installs their click handlers and
        // onResume fills them, so they must exist before either runs.
        trendAdapter = TrendAdapter(this)
        findViewById<RecyclerView>(R.id.trendRecyclerView).adapter = trendAdapter
        evaluationAdapter = EvaluationAdapter(this)
        findViewById<RecyclerView>(R.id.evaluationList).adapter = evaluationAdapter
        articleAdapter = ArticleAdapter(null, this, R.layout.item_rv_article)
        findViewById<RecyclerView>(R.id.articleRecyclerView).adapter = articleAdapter

        if (SplashScreenActivity.isPreviewingVersion()) {
            // 仅审核版本，屏蔽健康文章
            findViewById<FrameLayout>(R.id.articleTitleLayout).gone()
            findViewById<RecyclerView>(R.id.articleRecyclerView).gone()
        }
    }

    override fun bindEvent() {
        findViewById<ImageView>(R.id.appBarLeftButton).setOnClickListener {
            onBackPressedSupport()
        }

        // Opens weight input through the result launcher, so a saved record triggers a refresh.
        findViewById<TextView>(R.id.appBarRightText).setOnClickListener {
            launchInputWeight.launch(Intent(this, InputWeightActivity::class.java))
        }

        // The risk history screen is opened for the Weight item, matching the item used when the
        // risk card is loaded in onResume.
        findViewById<LinearLayout>(R.id.xTHealthCardLevLayout).setOnClickListener {
            //跳转风险等级变化页面
            RiskHistoryActivity.showRiskByType(this, item = "Weight")
        }

        findViewById<MaterialButton>(R.id.functionButton).setOnClickListener {
            ShowWebActivity.showEvaluationDetail(this, 4)
        }

        findViewById<TextView>(R.id.allWeightData).setOnClickListener {
            startActivity(Intent(this, AllWeightDataActivity::class.java))
        }


        findViewById<TabLayout>(R.id.tabLayout)
            .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    // Shows only the chart container child whose index equals the tab position and
                    // hides the rest. The do-while covers indexes 0 to count-1: with three
                    // children it handles 0, 1 and 2, then stops when the check 2 < 2 fails. The
                    // children therefore have to be in the same order as the tabs.
                    findViewById<FrameLayout>(R.id.chartViewContainer).apply {
                        val count = childCount
                        if (count > 0) {
                            var index = 0
                            do {
                                getChildAt(index).visibility = if (tab.position == index) {
                                    View.VISIBLE
                                } else {
                                    View.GONE
                                }
                            } while (index++ < count - 1)
                        }
                    }
                    // The label takes the calendar of the newly selected tab, so each tab shows
                    // its own stored period rather than one shared date.
                    findViewById<TextView>(R.id.selectedDate).text = when (tab.position) {
                        0 -> {
                            weekStr
                        }
                        1 -> {
                            monthStr
                        }
                        else -> {
                            yearStr
                        }
                    }
                    // Reloads the chart for the new tab and rechecks the next button against that
                    // tab's calendar.
                    onSetDate()
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {

                }

                override fun onTabReselected(tab: TabLayout.Tab) {

                }
            })

        // The three chart listeners are identical. A selected point shows its record's date as
        // MM-dd and its weight rounded to one decimal. A point whose data is not a WeightItem is
        // treated as no selection and shows the dash placeholders.
        findViewById<LineChart>(R.id.chartWeekly).setOnChartValueSelectedListener(object :
            OnChartValueSelectedListener {
            override fun onValueSelected(e: Entry, h: Highlight) {
                val weightItem = e.data as? WeightItem ?: run {
                    this.onNothingSelected()
                    return
                }
                setTouchInfo(
                    TimeKit.toPatternString(weightItem.recordTime, "MM-dd"),
                    round(weightItem.weight, 1)
                )
            }

            override fun onNothingSelected() {
                setTouchInfo("--:--", "--")
            }

        })

        findViewById<LineChart>(R.id.chartMonthly).setOnChartValueSelectedListener(object :
            OnChartValueSelectedListener {
            override fun onValueSelected(e: Entry, h: Highlight) {
                val weightItem = e.data as? WeightItem ?: run {
                    this.onNothingSelected()
                    return
                }
                setTouchInfo(
                    TimeKit.toPatternString(weightItem.recordTime, "MM-dd"),
                    round(weightItem.weight, 1)
                )
            }

            override fun onNothingSelected() {
                setTouchInfo("--:--", "--")
            }

        })

        findViewById<LineChart>(R.id.chartYearly).setOnChartValueSelectedListener(object :
            OnChartValueSelectedListener {
            override fun onValueSelected(e: Entry, h: Highlight) {
                val weightItem = e.data as? WeightItem ?: run {
                    this.onNothingSelected()
                    return
                }
                setTouchInfo(
                    TimeKit.toPatternString(weightItem.recordTime, "MM-dd"),
                    round(weightItem.weight, 1)
                )
            }

            override fun onNothingSelected() {
                setTouchInfo("--:--", "--")
            }

        })

        // The period controls hand the activity itself to previous, next and pickDate.
        findViewById<ImageView>(R.id.previousDate).setOnClickListener {
            previous(this)
        }

        findViewById<ImageView>(R.id.nextDate).setOnClickListener {
            next(this)
        }

        findViewById<TextView>(R.id.selectedDate).setOnClickListener {
            pickDate(this)
        }

        findViewById<TextView>(R.id.moreEvaluations).setOnClickListener {
            startActivity(Intent(this, EvaluationActivity::class.java))
        }
        // Only items with both a title and a questionnaire id open an evaluation detail. An item
        // missing either is ignored.
        evaluationAdapter.setOnItemClickBlock { view, position, id ->
            val evaluation = evaluationAdapter.getItem(position)
            val title = evaluation.title ?: return@setOnItemClickBlock
            evaluation.params?.questionnaire?.let { id ->
                ShowWebActivity.showEvaluationDetail(this, id)
            }
        }

        findViewById<TextView>(R.id.moreArticle).setOnClickListener {
            ShowWebActivity.showDiscoverHome(this)
        }
        // Content type 0 with a non-empty duid opens the article by duid. Type 1 with a non-empty
        // link loads the URL under the article detail title. Any other type, or a missing duid or
        // link, does nothing.
        articleAdapter.setOnItemClickBlock { _, position, _ ->
            val article = articleAdapter.getItem(position)
            if (article.contentType == 0) {
                val duid = article.articleDuid
                if (!duid.isNullOrEmpty()) {
                    ShowWebActivity.showArticleByDuid(this@WeightDataSummaryXtActivity, duid)
                    return@setOnItemClickBlock
                }
            }

            if (article.contentType == 1) {
                val link = article.link
                if (!link.isNullOrEmpty()) {
                    ShowWebActivity.loadUrl(
                        this,
                        link,
                        forString(R.string.article_detail)
                    )
                }
            }

        }
    }

    override fun setViewLayout(): Int {
        return R.layout.activity_weight_data_summary_xt
    }

    /**
     * The loading state goes up first so nothing shows until onResume finishes. The guide needs
     * three conditions at once: it has not been shown for the selected family, isShowingMyInfo is
     * set, and there is no history.
     */
    override fun doExtra() {
        // 直接显示loading
        loadService.showCallback(ListLoadingCallback::class.java)

        // 未提示过体重评估且无历史数据时, 显示评估引导
        if (!UserConfigMMKV.hasUserShownWeightEvaluate(
                UserConfigMMKV.selectedFamilyId!!
            ) && UserConfigMMKV.isShowingMyInfo && !hasHistoryData
        ) {
            // Replaces the loading state shown just above. The guide stays until one of its
            // buttons calls showSuccess, because onResume leaves the guide up.
            loadService.showCallback(NoDataAndEvaluationCallback::class.java)
        }
    }

    /**
     * Starts the chart load for the selected tab, then updates the period label and enables the
     * next button only when the selected period is not the one containing nowCalendar.
     */
    fun onSetDate() {
        fetchChartData()
        val nextEnabled = when (findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition) {
            0 -> {
                findViewById<TextView>(R.id.selectedDate).text = weekStr
                !TimeKit.isSameWeek(nowCalendar, weekCalendar)
            }
            1 -> {
                findViewById<TextView>(R.id.selectedDate).text = monthStr
                // The month tab compares formatted yyyy-MM strings, so the next button turns off
                // only when both month and year match now. The year tab compares only the year
                // numbers.
                monthStr != TimeKit.toPatternString(nowCalendar, "yyyy-MM")
            }
            else -> {
                findViewById<TextView>(R.id.selectedDate).text = yearStr
                TimeKit.getYear(nowCalendar) != TimeKit.getYear(yearCalendar)
            }
        }
        findViewById<ImageView>(R.id.nextDate).isEnabled = nextEnabled
    }

    /**
     * Builds "start ~ end" for the selected week, each side formatted yyyy-MM-dd.
     */
    val weekStr: String
        get() {
            // The calendar helpers run on a fresh Calendar that only copies weekCalendar's time,
            // so they cannot shift weekCalendar itself. The end of the week is taken from the same
            // calendar after the start has been set.
            Calendar.getInstance().also {
                it.timeInMillis = weekCalendar.timeInMillis
                val mondayTimestamp = TimeKit.setToMin(it, Calendar.DAY_OF_WEEK).timeInMillis
                val sundayTimestamp = TimeKit.setToMax(it, Calendar.DAY_OF_WEEK).timeInMillis
                return "${TimeKit.toPatternString(mondayTimestamp, "yyyy-MM-dd")} ~ ${
                    TimeKit.toPatternString(
                        sundayTimestamp,
                        "yyyy-MM-dd"
                    )
                }"
            }
        }

    val monthStr: String
        get() {
            return TimeKit.toPatternString(monthCalendar, "yyyy-MM")
        }

    val yearStr: String
        get() {
            return TimeKit.toPatternString(yearCalendar, "yyyy")
        }

    /**
     * Positions other than 0 to 2, such as -1 when no tab is selected, load nothing.
     */
    private fun fetchChartData() {
        when (findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition) {
            0 -> fetchWeeklyData(this)
            1 -> fetchMonthlyData(this)
            2 -> fetchYearlyData(this)
        }
    }

    /**
     * Each step runs in order inside execute. A throw at any step skips the later sections and
     * goes straight to the error handler.
     */
    override fun onResume() {
        super.onResume()
        rxLifeScope.execute({
            onSetDate()
            // The risk card result is handed unchanged to setXtWarningCardInfo below.
            val deferredCard = getHealthRiskCardInfo(item = "Weight")
            // The control section is shown only for a non-empty BMI target. Its text and the chart
            // limit lines change only in that case, so an empty target leaves earlier limit lines
            // on the charts.
            val controlTarget = getControlTarget(itemCode = "bmi")?.targetData
            findViewById<LinearLayout>(R.id.controlLayout).visibility =
                if (!controlTarget.isNullOrEmpty()) View.VISIBLE else View.GONE
            if (findViewById<LinearLayout>(R.id.controlLayout).visibility == View.VISIBLE) {
                findViewById<TextView>(R.id.controlTarget).text = "$controlTarget kg"
                addLimitLine(controlTarget)
            }
            val deferredEvaluationList = getEvaluationList(moduleCode = "Weight")

            val riskCard = setXtWarningCardInfo(this@WeightDataSummaryXtActivity, deferredCard)
            // No card, or a card whose risk list is null or empty, turns the function button into
            // a BMI evaluation prompt. Otherwise the button is hidden.
            val shouldReEvaluate = riskCard?.riskList.isNullOrEmpty()
            if (shouldReEvaluate) {
                findViewById<MaterialButton>(R.id.functionButton).setText(R.string.bmi_evaluation)
                findViewById<MaterialButton>(R.id.functionButton).visible()
            } else {
                findViewById<MaterialButton>(R.id.functionButton).gone()
            }
            val evaluationTitleLayout =
                findViewById<ViewGroup>(R.id.evaluationTitleLayout)
            val evaluationList = findViewById<RecyclerView>(R.id.evaluationList)
            // tryAwait gives null on failure, so a failed request and an empty list both hide the
            // evaluation header and list.
            deferredEvaluationList?.tryAwait()?.takeIf { it.isNotEmpty() }?.let {
                evaluationTitleLayout?.visible()
                evaluationList?.visible()
                evaluationAdapter.setData(it)
            } ?: run {
                evaluationTitleLayout?.gone()
                evaluationList?.gone()
            }

            val deferredArticle = getModuleArticle(moduleCode = "Weight")
            val articleTitleLayout = findViewById<ViewGroup>(R.id.articleTitleLayout)
            val articleRecyclerView = findViewById<RecyclerView>(R.id.articleRecyclerView)
            // As with evaluations, a failed or empty article result hides the article header and
            // list; the preview version keeps them hidden.
            deferredArticle?.tryAwait()?.takeIf { it.isNotEmpty() && !SplashScreenActivity.isPreviewingVersion() }?.let {
                articleTitleLayout?.visible()
                articleRecyclerView?.visible()

                articleAdapter.setData(it)
            } ?: run {
                articleTitleLayout?.gone()
                articleRecyclerView?.gone()
            }

            // Replaces the loading state, or the error state of an earlier failed refresh. If
            // doExtra switched to the evaluation guide, that state stays.
            if (loadService.currentCallback != NoDataAndEvaluationCallback::class.java) {
                loadService.showSuccess()
            }
        }, {
            // Reached for any exception thrown in the block above, including a non-numeric target
            // part in addLimitLine. The user sees a toast, and the layer switches to the error
            // state until a later refresh succeeds.
            ToastKit.show(it.getErrorMsg())
            loadService.showCallback(ListErrorCallback::class.java)
        })

    }

    /**
     * Shared by the three chart listeners to show the touched point's value and date, or the dash
     * placeholders when nothing is selected.
     */
    @SuppressLint("SetTextI18n")
    fun setTouchInfo(time: String, content: String) {
        findViewById<TextView>(R.id.subModuleData1).text = content
        findViewById<TextView>(R.id.dataPointTime).text = time
    }

    /**
     * Expects the target as lower~upper. For example, "18.5~24" splits into ["18.5", "24"], giving
     * an upper line at 24 labelled "target <" and a lower line at 18.5 labelled "target >" on each
     * chart's right axis. A value with fewer than two parts returns without touching the charts,
     * and parts past the second are ignored.
     */
    private fun addLimitLine(targetData: String?) {
        val infoList = targetData?.split("~")?.takeIf { it.size >= 2 } ?: return
        listOf<LineChart>(
            findViewById(R.id.chartWeekly),
            findViewById(R.id.chartMonthly),
            findViewById(R.id.chartYearly)
        ).forEach {
            val upTargetLabel =
                "${forString(R.string.target)} < ${round(infoList[1].toFloat(), 1)}"
            val downTargetLabel =
                "${forString(R.string.target)} > ${round(infoList[0].toFloat(), 1)}"
            // Clearing first keeps repeated refreshes from stacking duplicate target lines on the
            // same axis.
            it.axisRight.removeAllLimitLines()
            it.axisRight.addLimitLine(
                infoList[1].toFloat().buildWeightTargetLimitLine(
                    label = upTargetLabel,
                    context = this
                )
            )
            it.axisRight.addLimitLine(
                infoList[0].toFloat().buildWeightTargetLimitLine(
                    label = downTargetLabel,
                    context = this
                )
            )
            // Requests a redraw so the new limit lines appear without waiting for the next data
            // update.
            it.postInvalidate()
        }
    }

}
