/*
 * Loads the selected family member's blood sugar summary and latest HbA1c record through cached
 * requests, then fills the views of BloodSugarDataSummaryXtActivity with them. The two getters
 * start the requests and hand back Deferreds. The two setters await those Deferreds, read failures
 * as null, and drive text, visibility, the adapters, loadService and the activity's latest-time
 * fields. Callers should start both getters first and then pass each Deferred to its setter, so
 * the requests overlap.
 */
package com.zenvolix.maiyue.module.data.bs

import com.zenvolix.maiyue.module.data.getCached
import com.zenvolix.maiyue.module.data.familyParams
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.entity.BloodSugarSummary
import com.zenvolix.maiyue.entity.GHbHisItem
import com.zenvolix.maiyue.loadsir.NoDataAndEvaluationCallback
import com.zenvolix.maiyue.mmkv.UserConfigMMKV
import com.zenvolix.maiyue.module.data.bs.BloodSugarDataSummaryXtActivity.Companion.BsData
import com.zenvolix.maiyue.module.data.bs.BloodSugarDataSummaryXtActivity.Companion.BsGoal
import com.zenvolix.maiyue.tools.fillBloodSugarLast30DaysChartData
import com.zenvolix.maiyue.tools.forColor
import com.zenvolix.maiyue.tools.forString
import com.github.mikephil.charting.charts.ScatterChart
import com.jstudio.jkit.TimeKit
import com.jstudio.jkit.UIKit.gone
import com.jstudio.jkit.UIKit.visible
import com.jstudio.jkit.round

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

import com.zenvolix.maiyue.network.ResultBodyDataParser
import rxhttp.async
import rxhttp.toParser
import rxhttp.tryAwait

/**
 * The selected member's blood sugar summary: the latest reading of each period, the goals and the
 * last 30 days. Null when no member is selected.
 */
suspend fun CoroutineScope.getBloodSugarSummary(): Deferred<BloodSugarSummary?>? = familyParams()?.let {
    // familyParams() returning null skips the request entirely and yields a null Deferred;
    // otherwise async(this) starts the request in the caller's scope before anyone awaits it.
    getCached("/bloodSugar/summary", it).toParser(object : ResultBodyDataParser<BloodSugarSummary>() {}).async(this)
}

/** The selected member's latest HbA1c record, with its grade and goal. */
suspend fun CoroutineScope.getHbA1cSummary(): Deferred<GHbHisItem?>? = familyParams()?.let {
    getCached("/bloodSugar/ghb/latest", it).toParser(object : ResultBodyDataParser<GHbHisItem>() {}).async(this)
}

/**
 * Awaits the summary with tryAwait, so a failed request is handled like absent data. It then fills
 * the period rows, the goal list and either the empty state or the chart, text and goal sections.
 */
suspend fun BloodSugarDataSummaryXtActivity.setBloodSugarDataMonitoring(deferred: Deferred<BloodSugarSummary?>?) {
    val bsDetail = deferred?.tryAwait()
    // A missing period reading falls back to ghb 0.0, an empty grade code and time 0, so all four
    // rows always exist even when bsDetail is null.
    val beforeMealData = BsData(
        ghb = bsDetail?.frontBs?.ghb ?: .0,
        gradeCode = bsDetail?.frontBs?.gradeCode ?: "",
        recordTime = bsDetail?.frontBs?.recordTime ?: 0L,
        timePeriodStringRes = R.string.before_meal,
        timePeriod = 3
    )
    val afterMealData = BsData(
        ghb = bsDetail?.afterBs?.ghb ?: .0,
        gradeCode = bsDetail?.afterBs?.gradeCode ?: "",
        recordTime = bsDetail?.afterBs?.recordTime ?: 0L,
        timePeriodStringRes = R.string.postprandial,
        timePeriod = 2
    )
    val fastingData = BsData(
        ghb = bsDetail?.fastBs?.ghb ?: .0,
        gradeCode = bsDetail?.fastBs?.gradeCode ?: "",
        recordTime = bsDetail?.fastBs?.recordTime ?: 0L,
        timePeriodStringRes = R.string.fasting,
        timePeriod = 1
    )
    val randomData = BsData(
        ghb = bsDetail?.randomBs?.ghb ?: .0,
        gradeCode = bsDetail?.randomBs?.gradeCode ?: "",
        recordTime = bsDetail?.randomBs?.recordTime ?: 0L,
        timePeriodStringRes = R.string.random,
        timePeriod = 4
    )

    // The adapter shows the rows in the order they are added here: before meal, after meal,
    // fasting, random.
    val all = arrayListOf<BsData>()
    all.add(beforeMealData)
    all.add(afterMealData)
    all.add(fastingData)
    all.add(randomData)
    dataSummaryAdapter.setData(all)
    // The list shows only when the four ghb values sum above zero; with all defaults 0.0 it hides,
    // and a single fasting 6.1 reading shows it.
    findViewById<RecyclerView>(R.id.bsDataList).isVisible =
        beforeMealData.ghb + afterMealData.ghb + fastingData.ghb + randomData.ghb > 0
    // Both dividers copy the list's visibility, so they must be set after the list's visibility
    // above.
    findViewById<View>(R.id.hDivider).isVisible =
        findViewById<RecyclerView>(R.id.bsDataList).isVisible
    findViewById<View>(R.id.vDivider).isVisible =
        findViewById<RecyclerView>(R.id.bsDataList).isVisible
    // Collects postprandial and fasting goals in that order, skipping null or empty ones; the list
    // is empty when bsDetail is null.
    fun getGoalList(): ArrayList<BsGoal> {
        val list = arrayListOf<BsGoal>()
        bsDetail?.apply {
            if (!afterGoal.isNullOrEmpty()) {
                list.add(BsGoal(forString(R.string.postprandial_bs_target), afterGoal!!))
            }
            if (!fastGoal.isNullOrEmpty()) {
                list.add(BsGoal(forString(R.string.fasting_goal), fastGoal!!))
            }
        }
        return list
    }

    val goalList = getGoalList()
    bsGoalAdapter.setData(goalList)
    // Null here covers no selected member, a failed request and an empty body alike.
    if (bsDetail == null) {
        // Requires UserConfigMMKV.selectedFamilyId to be non-null; the evaluation prompt is shown
        // only to members who have not yet been marked as shown.
        if (UserConfigMMKV.hasUserShownBsEvaluate(UserConfigMMKV.selectedFamilyId!!)) {
            loadService.showSuccess()
        } else {
            loadService.showCallback(NoDataAndEvaluationCallback::class.java)
        }
        findViewById<TextView>(R.id.bsSubModuleTime).text = ""
        findViewById<ScatterChart>(R.id.bsChart).gone()
        findViewById<TextView>(R.id.bsDescText).gone()
        findViewById<LinearLayout>(R.id.dotMarkerLayout).gone()
        findViewById<LinearLayout>(R.id.controlLayoutXt).gone()
        findViewById<TextView>(R.id.controlGoalTitle).gone()
        findViewById<RecyclerView>(R.id.controlTargetList)
    } else {
        // Stored on the activity as the summary's latest reading time.
        bsLatestTime = bsDetail.lastTime
        // Joins the recently-updated label and lastTime formatted with the month-day pattern
        // string, separated by a space.
        findViewById<TextView>(R.id.bsSubModuleTime).text =
            "${forString(R.string.recently_update)} ${
                TimeKit.toPatternString(
                    bsDetail.lastTime,
                    forString(R.string.mm_dd_date_format)
                )
            }"
        findViewById<ScatterChart>(R.id.bsChart).isVisible =
            !bsDetail.last30BloodSugars.isNullOrEmpty()
        // The chart is filled even when it is hidden, using an empty list in place of a null one.
        fillBloodSugarLast30DaysChartData(this, bsDetail.last30BloodSugars ?: arrayListOf(), findViewById(R.id.bsChart))
        findViewById<TextView>(R.id.bsDescText).isVisible = !bsDetail.result.isNullOrEmpty()
        findViewById<TextView>(R.id.bsDescText).text = bsDetail.result
        // The goal title follows the goal layout, so it shows only when getGoalList found at least
        // one goal.
        findViewById<LinearLayout>(R.id.controlLayoutXt).isVisible = goalList.isNotEmpty()
        findViewById<TextView>(R.id.controlGoalTitle).isVisible =
            findViewById<LinearLayout>(R.id.controlLayoutXt).isVisible
        findViewById<LinearLayout>(R.id.dotMarkerLayout).visible()
        loadService.showSuccess()
    }
    // Both of these views are hidden whichever branch ran.
    findViewById<LinearLayout>(R.id.controlLayout).gone()
    findViewById<View>(R.id.hDivider2).gone()
}

/**
 * Awaits the latest HbA1c record and either clears the HbA1c section or fills its value, date,
 * risk label, feedback and control target.
 */
suspend fun BloodSugarDataSummaryXtActivity.setHbA1cDataMonitoring(deferred: Deferred<GHbHisItem?>?) {
    val hbA1cItem = deferred?.tryAwait()
    if (null == hbA1cItem) {
        findViewById<TextView>(R.id.hb1AcSubModuleData1).gone()
        findViewById<TextView>(R.id.hb1AcSubModuleData2).gone()
        findViewById<TextView>(R.id.hb1AcSubModuleTime).text = ""
        // Setting "--" while the view is hidden leaves a placeholder ready if it is made visible
        // again.
        findViewById<TextView>(R.id.hb1AcSubModuleData1).text = "--"
        findViewById<TextView>(R.id.hb1AcSubModuleRiskContent).gone()
        findViewById<TextView>(R.id.hb1AcDescText).gone()
        findViewById<View>(R.id.hb1AcDivider).gone()
        findViewById<TextView>(R.id.hb1AcControlTarget).gone()
    } else {
        val status: Int = hbA1cItem.status
        findViewById<TextView>(R.id.hb1AcSubModuleData1).visible()
        findViewById<TextView>(R.id.hb1AcSubModuleData2).visible()
        gHbLatestTime = hbA1cItem.recordTimeInMillis
        findViewById<TextView>(R.id.hb1AcSubModuleTime).text =
            TimeKit.toPatternString(
                hbA1cItem.recordTimeInMillis,
                forString(R.string.mm_dd_date_format)
            )
        // A value that is not positive shows "--" rather than a rounded 0.
        findViewById<TextView>(R.id.hb1AcSubModuleData1).text = if (hbA1cItem.ghb > .0) {
            hbA1cItem.ghb.round()
        } else {
            "--"
        }
        findViewById<TextView>(R.id.hb1AcSubModuleRiskContent).visible()
        findViewById<TextView>(R.id.hb1AcSubModuleRiskContent).apply {
            // Status 0, 1 and 2 map to too low, normal and too high; any other status leaves the
            // label visible with whatever text and style it already had.
            when (status) {
                0 -> setTooLowMarker()
                1 -> setNormalMarker()
                2 -> setTooHighMarker()
            }
        }
        findViewById<TextView>(R.id.hb1AcDescText).isVisible = !hbA1cItem.feedBack.isNullOrEmpty()
        findViewById<TextView>(R.id.hb1AcDescText).text = hbA1cItem.feedBack
        // A null target counts as 0.0, which hides both the divider and the target text.
        val hbA1cTarget = hbA1cItem.target ?: .0
        findViewById<View>(R.id.hb1AcDivider).isVisible = hbA1cTarget > .0
        findViewById<TextView>(R.id.hb1AcControlTarget).isVisible = hbA1cTarget > .0
        // The text is set even when hidden; a target of 7.0 gives the control-goal label, a
        // full-width colon and "7.0%", and a null target gives "0%".
        findViewById<TextView>(R.id.hb1AcControlTarget).text =
            forString(R.string.control_goal) + "：" + "${hbA1cItem.target ?: 0}%"
    }
}

/**
 * Each marker helper sets the label text, text colour and background drawable together, so a
 * status change never leaves a mix of two styles.
 */
private fun TextView.setTooLowMarker(){
    setText(R.string.too_low)
    setTextColor(forColor(R.color.label_warning))
    setBackgroundResource(R.drawable.shape_warning_label)
}

private fun TextView.setTooHighMarker(){
    setText(R.string.too_high)
    setTextColor(forColor(R.color.label_error))
    setBackgroundResource(R.drawable.shape_error_label)
}

private fun TextView.setNormalMarker(){
    setText(R.string.normal)
    setTextColor(forColor(R.color.label_normal))
    setBackgroundResource(R.drawable.shape_normal_label)
}
