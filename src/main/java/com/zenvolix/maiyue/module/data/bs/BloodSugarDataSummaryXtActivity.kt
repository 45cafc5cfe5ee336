/*
 * Builds the blood-sugar summary screen and the list rows and labels it shows. initialize sets up
 * the status bar, the load-state service, four list adapters and the chart, and bindEvent wires
 * clicks to the detail screens. onResume reloads every section on each visit: risk card,
 * blood-sugar and HbA1c summaries, evaluations, articles, glucometer binding, and the latest
 * uric-acid and ketone readings. It then shows a one-time popup hint under the record button. A
 * failure that reaches the error block shows a toast and switches the page to the error state.
 */
package com.zenvolix.maiyue.module.data.bs

import android.content.Context
import android.content.Intent
import android.text.SpannableStringBuilder
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.RecyclerView

import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonActivity
import com.zenvolix.maiyue.entity.GlucometerBind
import com.zenvolix.maiyue.entity.UaDataRecords
import com.zenvolix.maiyue.entity.UcDataRecords
import com.zenvolix.maiyue.loadsir.ListErrorCallback
import com.zenvolix.maiyue.loadsir.ListLoadingCallback
import com.zenvolix.maiyue.loadsir.NoDataAndEvaluationCallback
import com.zenvolix.maiyue.mmkv.AppConfigMMKV
import com.zenvolix.maiyue.mmkv.UserConfigMMKV
import com.zenvolix.maiyue.module.data.EvaluationAdapter
import com.zenvolix.maiyue.module.data.RiskHistoryActivity
import com.zenvolix.maiyue.module.data.getEvaluationList
import com.zenvolix.maiyue.module.data.getHealthRiskCardInfo
import com.zenvolix.maiyue.module.data.getModuleArticle
import com.zenvolix.maiyue.module.data.setXtWarningCardInfo
import com.zenvolix.maiyue.module.evaluation.EvaluationActivity
import com.zenvolix.maiyue.module.h5.ShowWebActivity
import com.zenvolix.maiyue.module.home.main.ArticleAdapter
import com.zenvolix.maiyue.module.launch.SplashScreenActivity
import com.zenvolix.maiyue.network.ResultBodyDataParser
import com.zenvolix.maiyue.network.execute
import com.zenvolix.maiyue.network.getErrorMsg
import com.zenvolix.maiyue.network.getRequest
import com.zenvolix.maiyue.tools.createScaleFontSpan
import com.zenvolix.maiyue.tools.forColor
import com.zenvolix.maiyue.tools.forString
import com.zenvolix.maiyue.tools.setBloodSugarLast30DaysChartStyle
import com.zenvolix.maiyue.tools.transparentStatusBar
import com.github.mikephil.charting.charts.ScatterChart
import com.google.android.material.button.MaterialButton
import com.jstudio.jkit.PopupWindowExt
import com.jstudio.jkit.ToastKit
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter
import com.jstudio.jkit.createPopupWindow
import com.jstudio.jkit.gone
import com.jstudio.jkit.invisible
import com.jstudio.jkit.round
import com.jstudio.jkit.toPatternString
import com.jstudio.jkit.visible
import com.jstudio.loadinglayout.LoadService
import com.jstudio.loadinglayout.LoadSir

import kotlinx.coroutines.delay

import rxhttp.tryAwait
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode

class BloodSugarDataSummaryXtActivity : CommonActivity() {

    companion object {

        /**
         * One row of the per-period blood-sugar list; timePeriod and recordTime are forwarded as
         * "arg1" and "arg2" when the row is clicked.
         */
        data class BsData(
            var ghb: Double,
            var gradeCode: String,
            var recordTime: Long,
            var timePeriodStringRes: Int,
            var timePeriod: Int
        )

        data class BsGoal(val title: String, val targetValue: String)

        /**
         * Binds BsData rows, showing the value with its unit and a coloured grade label picked
         * from gradeCode.
         */
        class BsDataSummaryAdapter(context: Context) : ListAdapter<BsData>(context, null) {

            override fun setViewLayout(type: Int): Int = R.layout.item_rv_bs_data_summary

            override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: BsData) {
                // Text is cleared before appending because a recycled holder still holds the
                // previous row's spans.
                val valueText = holder.containerView!!.findViewById<TextView>(R.id.valueText)
                valueText.text = ""
                // Only a positive ghb is shown rounded; 0.0 or a negative value shows "--"
                // followed by the unit string.
                valueText.append(
                    createScaleFontSpan(if (entity.ghb > 0.0) entity.ghb.round() else "--")
                )
                valueText.append(R.string.mmolL.forString())
                holder.containerView!!.findViewById<TextView>(R.id.descText)
                    .setText(entity.timePeriodStringRes)

                // Each matched branch calls visible() explicitly because a recycled row may have
                // been made invisible by the else branch; an unknown code hides the label but
                // keeps its layout space.
                when (entity.gradeCode) {
                    "BS_NORMAL" -> holder.containerView!!.findViewById<TextView>(R.id.labelText).apply {
                        visible()
                        setText(R.string.normal)
                        setTextColor(R.color.label_normal.forColor())
                        setBackgroundResource(R.drawable.shape_normal_label)
                    }
                    "BS_LOW" -> holder.containerView!!.findViewById<TextView>(R.id.labelText).apply {
                        visible()
                        setText(R.string.too_low)
                        setTextColor(R.color.label_warning.forColor())
                        setBackgroundResource(R.drawable.shape_warning_label)
                    }
                    "BS_HIGH" -> holder.containerView!!.findViewById<TextView>(R.id.labelText).apply {
                        visible()
                        setText(R.string.too_high)
                        setTextColor(R.color.label_error.forColor())
                        setBackgroundResource(R.drawable.shape_error_label)
                    }
                    else -> holder.containerView!!.findViewById<View>(R.id.labelText).invisible()
                }

            }
        }

        /**
         * Binds BsGoal rows as a plain title and target-value pair with no formatting.
         */
        class BsGoalAdapter(context: Context) : ListAdapter<BsGoal>(context, null) {

            override fun setViewLayout(type: Int): Int = R.layout.item_rv_bs_control_target

            override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: BsGoal) {
                holder.containerView!!.findViewById<TextView>(R.id.targetName).text = entity.title
                holder.containerView!!.findViewById<TextView>(R.id.targetValue).text =
                    entity.targetValue
            }
        }

    }

    /**
     * Created in initialize and used by onResume and its callbacks to switch between loading,
     * error, evaluation-prompt and success states.
     */
    lateinit var loadService: LoadService<Any>

    override fun setViewLayout(): Int = R.layout.activity_blood_sugar_data_summary_xt

    private lateinit var evaluationAdapter: EvaluationAdapter
    private lateinit var articleAdapter: ArticleAdapter
    lateinit var dataSummaryAdapter: BsDataSummaryAdapter
    lateinit var bsGoalAdapter: BsGoalAdapter
    /**
     * Start at 0; a summary click before they are set passes 0 as the time extra.
     */
    var bsLatestTime: Long = 0
    var gHbLatestTime: Long = 0

    /**
     * Must run before bindEvent, which reads the lateinit adapters and would throw if they were
     * not yet assigned.
     */
    override fun initialize() {
        transparentStatusBar(true)
        // Zero elevation and a transparent background let the app bar blend into the transparent
        // status bar set just above.
        findViewById<View>(R.id.appBar).elevation = 0f
        findViewById<View>(R.id.appBar).setBackgroundColor(R.color.transparent.forColor())
        setAppBarTitle(R.string.blood_sugar_management)
        loadService = LoadSir.getDefault().register(this)
        // Both buttons of the evaluation prompt store the selected family id as the user already
        // prompted, then dismiss the prompt with showSuccess. selectedFamilyId is force-unwrapped,
        // so a null id throws on click.
        loadService.setCallBack(NoDataAndEvaluationCallback::class.java) { _, view ->
            view.findViewById<TextView>(R.id.toEvaluateBs).setOnClickListener {
                // Only this button also opens evaluation detail type 3 before the prompt is
                // dismissed.
                UserConfigMMKV.userShownBsEvaluate = UserConfigMMKV.selectedFamilyId!!
                ShowWebActivity.showEvaluationDetail(this@BloodSugarDataSummaryXtActivity, 3)
                loadService.showSuccess()
            }
            view.findViewById<TextView>(R.id.notToEvaluateBsYet).setOnClickListener {
                UserConfigMMKV.userShownBsEvaluate = UserConfigMMKV.selectedFamilyId!!
                loadService.showSuccess()
            }
        }

        dataSummaryAdapter = BsDataSummaryAdapter(this).also {
            findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.bsDataList).adapter = it
        }
        bsGoalAdapter = BsGoalAdapter(this).also {
            findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.controlTargetListXt).adapter = it
        }
        evaluationAdapter = EvaluationAdapter(this).also {
            findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.evaluationList).adapter = it
        }
        articleAdapter = ArticleAdapter(null, this, R.layout.item_rv_article).also {
            findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.articleRecyclerView).adapter = it
        }
        setBloodSugarLast30DaysChartStyle(
            findViewById<ScatterChart>(R.id.bsChart),
            findViewById<NestedScrollView>(R.id.scrollView)
        )

        // The article section is hidden here and again in onResume, which otherwise makes it
        // visible when articles arrive.
        if (SplashScreenActivity.isPreviewingVersion()) {
            findViewById<FrameLayout>(R.id.articleTitleLayout).gone()
            findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.articleRecyclerView).gone()
        }
    }

    override fun bindEvent() {
        findViewById<ImageView>(R.id.appBarLeftButton).setOnClickListener {
            onBackPressedSupport()
        }
        findViewById<TextView>(R.id.appBarRightText).setOnClickListener {
            startActivity(Intent(this, InputBloodSugarActivity::class.java))
        }
        findViewById<LinearLayout>(R.id.xTHealthCardLevLayout).setOnClickListener {
            RiskHistoryActivity.showRiskByType(this, "BloodSugar")
        }
        findViewById<MaterialButton>(R.id.functionButton).setOnClickListener {
            ShowWebActivity.showEvaluationDetail(this, 3)
        }
        // The overall summary opens the data screen with period 0 and the latest blood-sugar time.
        findViewById<ConstraintLayout>(R.id.bsSummaryLayout).setOnClickListener {
            startActivity(
                Intent(this, BloodSugarDataActivity::class.java).apply {
                    putExtra("arg1", 0)
                    putExtra("arg2", bsLatestTime)
                }
            )
        }
        findViewById<ConstraintLayout>(R.id.hb1AcSummaryLayout).setOnClickListener {
            startActivity(
                Intent(this, GHbDataActivity::class.java).apply {
                    putExtra("arg1", gHbLatestTime)
                }
            )
        }
        // A row click opens the same data screen as the summary, but for that row's period and
        // record time.
        dataSummaryAdapter.setOnItemClickBlock { _, position, _ ->
            startActivity(
                Intent(this, BloodSugarDataActivity::class.java).apply {
                    putExtra("arg1", dataSummaryAdapter.getItem(position).timePeriod)
                    putExtra("arg2", dataSummaryAdapter.getItem(position).recordTime)
                }
            )
        }
        findViewById<View>(R.id.uaCardLayout).setOnClickListener {
            UcOrUaHistoryActivity.showUAHistory(this)
        }
        findViewById<View>(R.id.ucCardLayout).setOnClickListener {
            UcOrUaHistoryActivity.showUCHistory(this)
        }
        findViewById<TextView>(R.id.moreEvaluations).setOnClickListener {
            startActivity(Intent(this, EvaluationActivity::class.java))
        }
        // The click is ignored unless the item has both a title and a questionnaire type.
        evaluationAdapter.setOnItemClickBlock { _, position, _ ->
            val model = evaluationAdapter.getItem(position)
            val title = model.title
            val evaluationType = model.params?.questionnaire
            if (title != null && evaluationType != null) {
                ShowWebActivity.showEvaluationDetail(this, evaluationType)
            }
        }
        findViewById<TextView>(R.id.moreArticle).setOnClickListener {
            ShowWebActivity.showDiscoverHome(this)
        }
        // contentType 0 opens an article by its duid and contentType 1 loads its link; an empty
        // duid or link, or any other type, does nothing.
        articleAdapter.setOnItemClickBlock { _, position, _ ->
            val articleModel = articleAdapter.getItem(position)
            val contentType = articleModel.contentType
            if (contentType == 0) {
                if (!articleModel.articleDuid.isNullOrEmpty()) {
                    ShowWebActivity.showArticleByDuid(this, articleModel.articleDuid!!)
                    return@setOnItemClickBlock
                }
            }
            if (articleModel.contentType == 1) {
                if (!articleModel.link.isNullOrEmpty()) {
                    val title = R.string.article_detail.forString()
                    ShowWebActivity.loadUrl(this, articleModel.link!!, title)
                }
            }
        }
    }

    /**
     * Starts in the loading state until onResume's results replace it.
     */
    override fun doExtra() {
        loadService.showCallback(ListLoadingCallback::class.java)
    }

    /**
     * Reloading on every resume refreshes the page after returning from the input, binding or
     * detail screens opened from here.
     */
    override fun onResume() {
        super.onResume()
        // The first block fetches then fills sections top to bottom; the second block receives the
        // failure, toasts its message and shows the error callback.
        rxLifeScope.execute({
            val riskModel = getHealthRiskCardInfo("BloodSugar")
            val bloodSugarData = getBloodSugarSummary()
            val hbA1cData = getHbA1cSummary()
            val evaluationData = getEvaluationList("BloodSugar")
            val articleData = getModuleArticle("BloodSugar")

            // With no risk card result or an empty risk list, the function button offers the high
            // blood-sugar evaluation; otherwise it is hidden.
            setXtWarningCardInfo(this@BloodSugarDataSummaryXtActivity, riskModel).let {
                if(it?.riskList.isNullOrEmpty()){
                    findViewById<MaterialButton>(R.id.functionButton).setText(R.string.high_bs_evaluation)
                    findViewById<MaterialButton>(R.id.functionButton).visible()
                }else{
                    findViewById<MaterialButton>(R.id.functionButton).gone()
                }
            }
            setBloodSugarDataMonitoring(bloodSugarData)
            setHbA1cDataMonitoring(hbA1cData)

            val evaluationTitleLayout = findViewById<LinearLayout>(R.id.evaluationTitleLayout)
            val evaluationList = findViewById<RecyclerView>(R.id.evaluationList)
            // tryAwait yields null on failure, so a failed or missing evaluation request hides the
            // section instead of aborting the block.
            val evaluations = evaluationData?.tryAwait()
            if (evaluations.isNullOrEmpty()) {
                evaluationTitleLayout?.gone()
                evaluationList?.gone()
            } else {
                evaluationTitleLayout?.visible()
                evaluationList?.visible()
                evaluationAdapter.setData(evaluations)
            }

            val articleTitleLayout = findViewById<FrameLayout>(R.id.articleTitleLayout)
            val articleRecyclerView = findViewById<RecyclerView>(R.id.articleRecyclerView)
            val articles = articleData?.tryAwait()
            // The preview version keeps the article section hidden.
            if (articles.isNullOrEmpty() || SplashScreenActivity.isPreviewingVersion()) {
                articleTitleLayout?.gone()
                articleRecyclerView?.gone()
            } else {
                articleTitleLayout?.visible()
                articleRecyclerView?.visible()
                articleAdapter.setData(articles)
            }

            // These run in order, so an exception thrown by the uric-acid request skips the ketone
            // section and the hint below.
            getGlucometerBindInfo()
            getUaData()
            getUcData()
            // The manual-record hint is shown only once and not over the evaluation prompt
            if (AppConfigMMKV.hasShowBsRecordManuallyHint || loadService.currentCallback == NoDataAndEvaluationCallback::class.java) {
                // Leaving the whole block here skips the delay, so no popup is created when the
                // hint is not needed.
                return@execute
            }
            // The short pause delays the popup past the page's first render, and the flag is set
            // only after it is shown.
            delay(500)
            recordManuallyHint.showAsDropDown(
                findViewById<TextView>(R.id.appBarRightText),
                0,
                0,
                Gravity.START
            )
            AppConfigMMKV.hasShowBsRecordManuallyHint = true
            // Tapping the popup itself dismisses it.
            recordManuallyHint.containerView.setOnClickListener {
                recordManuallyHint.dismiss()
            }
        }, {
            ToastKit.show(it.getErrorMsg())
            loadService.showCallback(ListErrorCallback::class.java)
        })
    }

    /**
     * Built lazily, so the popup is only inflated the first time the hint is actually shown.
     */
    internal val recordManuallyHint: PopupWindowExt by lazy {
        createPopupWindow(R.layout.view_pop_record_manually_hint)
    }

    /**
     * Fetches the selected family member's bound device and sets the bind button to match.
     * tryAwait turns a request failure into null, so a failure looks the same as having no device.
     */
    private suspend fun getGlucometerBindInfo(): GlucometerBind? {
        val params = HashMap<String, Any?>()
        params["uid"] = UserConfigMMKV.selectedFamilyId
        val bindInfo = getRequest("/userDetectionDevice/getByUid", params)
            .toParser(object : ResultBodyDataParser<GlucometerBind>() {})
            .tryAwait()
        // The button is made visible in both outcomes; only its text, icon and click target
        // differ.
        findViewById<MaterialButton>(R.id.bindGlucometer).visible()
        // With no device, the icon is cleared and the button opens the binding screen.
        if (bindInfo == null) {
            findViewById<MaterialButton>(R.id.bindGlucometer).setText(R.string.bind_glucometer)
            findViewById<MaterialButton>(R.id.bindGlucometer).icon = null
            findViewById<MaterialButton>(R.id.bindGlucometer).setOnClickListener {
                BindGlucometerActivity.show(this)
            }
            return null
        }
        // With a device, the click opens the device screen with its imei and update time.
        findViewById<MaterialButton>(R.id.bindGlucometer).setText(R.string.binded_glucometer)
        findViewById<MaterialButton>(R.id.bindGlucometer).setIconResource(R.mipmap.ic_glucometer_icon)
        findViewById<MaterialButton>(R.id.bindGlucometer).setOnClickListener {
            GlucometerInfoActivity.show(this, bindInfo.imei, bindInfo.updateTime)
        }
        return bindInfo
    }

    /**
     * Shows only the single record returned as page 1 with page size 1. The network is tried first
     * and the cache is read if it fails. await throws on failure rather than returning null, so
     * the error reaches onResume's error block.
     */
    private suspend fun getUaData() {
        val params = HashMap<String, Any?>()
        params["pageNum"] = 1
        params["pageSize"] = 1
        params["uid"] = UserConfigMMKV.selectedFamilyId
        val uaData = getRequest(
            "/bloodLithicAcid/selectPage",
            params,
            true,
            false,
            CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
        ).toParser(object : ResultBodyDataParser<UaDataRecords>() {}).await()
        val record = uaData.records.firstOrNull()
        // The value area is hidden when there are no records, and the method stops before touching
        // the label or text.
        findViewById<FrameLayout>(R.id.uaValueLayout).setVisibility(if (record == null) View.GONE else View.VISIBLE)
        if (record == null) {
            return
        }
        findViewById<TextView>(R.id.uaValueLabel).buildStyle(record.gradeCode)
        // The reading is drawn with the scaled-font span followed by the unit string.
        findViewById<TextView>(R.id.uaValue).text = SpannableStringBuilder().apply {
            append(createScaleFontSpan(record.ua.toString()))
            append(R.string.umol.forString())
        }
        // The record time is formatted with the month-day pattern resource.
        findViewById<TextView>(R.id.uaRecordTime).text = record.recordTime.toPatternString(
            R.string.mm_dd_date_format.forString()
        )
    }

    /**
     * Mirrors getUaData for ketone readings, with the same single-record request, cache fallback
     * and throwing await, but a different endpoint and unit.
     */
    private suspend fun getUcData() {
        val params = HashMap<String, Any?>()
        params["pageNum"] = 1
        params["pageSize"] = 1
        params["uid"] = UserConfigMMKV.selectedFamilyId
        val ucData = getRequest(
            "/bloodKetone/selectPage",
            params,
            true,
            false,
            CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
        ).toParser(object : ResultBodyDataParser<UcDataRecords>() {}).await()

        // An empty record list hides the value area and returns early.
        val record = ucData.records.firstOrNull()
        findViewById<FrameLayout>(R.id.ucValueLayout).setVisibility(if (record == null) View.GONE else View.VISIBLE)
        if (record == null) {
            return
        }
        findViewById<TextView>(R.id.ucValueLabel).buildStyle(record.gradeCode)
        findViewById<TextView>(R.id.ucValue).text = SpannableStringBuilder().apply {
            append(createScaleFontSpan(record.uc.toString()))
            append(R.string.mmolL.forString())
        }
        findViewById<TextView>(R.id.ucRecordTime).text = record.recordTime.toPatternString(
            R.string.mm_dd_date_format.forString()
        )
    }

    /**
     * Styles a uric-acid or ketone label from its integer grade: 50001 gives the low warning
     * style, 50003 the high error style, and any other value, including unlisted ones, the normal
     * style. Unlike the blood-sugar rows, an unknown grade is never hidden.
     */
    private fun TextView.buildStyle(gradeCode: Int) {
        when (gradeCode) {
            50001 -> {
                setText(R.string.too_low)
                setTextColor(R.color.label_warning.forColor())
                setBackgroundResource(R.drawable.shape_warning_label)
            }
            50003 -> {
                setText(R.string.too_high)
                setTextColor(R.color.label_error.forColor())
                setBackgroundResource(R.drawable.shape_error_label)
            }
            else -> {
                setText(R.string.normal)
                setTextColor(R.color.label_normal.forColor())
                setBackgroundResource(R.drawable.shape_normal_label)
            }
        }
    }

}
