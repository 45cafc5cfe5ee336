/*
 * Turns a list of SubModule health readings into RecyclerView rows, choosing both the row layout
 * and the value format from each item's itemDict.itemType string. getItemViewType maps a few type
 * strings to numbers 1 to 5, and setViewLayout turns those numbers into layouts. Every other type
 * shares the generic row layout, so a single view can be rebound from one reading type to another.
 * fillContent sets the icon and name, then hands the reading to loadItemXt, which fills values,
 * units, risk text, the date and any chart. Charts are styled once per view and marked through
 * their tag. The nested PpgSummaryAdapter renders HeartRateStatisticsVo rows.
 */
package com.zenvolix.maiyue.module.data

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.entity.HeartRateStatisticsVo
import com.zenvolix.maiyue.entity.PPGStatisticMain
import com.zenvolix.maiyue.entity.SubModule
import com.zenvolix.maiyue.image.ImageKit
import com.zenvolix.maiyue.mmkv.UserConfigMMKV
import com.zenvolix.maiyue.tools.createScaleFontSpan
import com.zenvolix.maiyue.tools.fillHomeHrChartData
import com.zenvolix.maiyue.tools.fillHomePPgPieChartData
import com.zenvolix.maiyue.tools.fillSleepDurationDailyChartData
import com.zenvolix.maiyue.tools.forString
import com.zenvolix.maiyue.tools.setHomeDataHrChartStyle
import com.zenvolix.maiyue.tools.setHomePPgPieChartStyle
import com.zenvolix.maiyue.view.BloodPressureHistogram
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.PieEntry
import com.jstudio.jkit.JsonKit
import com.jstudio.jkit.TimeKit
import com.jstudio.jkit.UIKit
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter
import com.jstudio.jkit.round
import java.util.Calendar

class SubModuleAdapter(context: Context): ListAdapter<SubModule>(context, null) {
    /**
     * The numbers returned here are the same keys that setViewLayout switches on, so a new
     * dedicated layout needs a matching entry in both methods.
     */
    override fun getItemViewType(position: Int): Int {
        // A type missing from this list, such as "blood_fat" or "sleep_spo2", gets 0 and the
        // generic layout. As a result, rows of different types can recycle each other's views.
        return when (getItem(position).itemDict.itemType) {
            "heart_rate" -> 1
            "sleep" -> 2
            "bp_sbp" -> 3
            "sport_step" -> 4
            "heart_ppg" -> 5
            else -> 0
        }
    }

    override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: SubModule) {
        // A null image address is replaced by an empty string so the loader always receives a
        // non-null argument. The result is drawn into subModuleIcon.
        ImageKit.with(context).load(entity.itemDict.itemImg ?: "").into(holder.containerView!!.findViewById<ImageView>(R.id.subModuleIcon))

        holder.containerView!!.findViewById<TextView>(R.id.subModuleName).text = entity.itemDict.itemName
        // All reading-specific formatting happens in loadItemXt, after the icon and the name are
        // set.
        loadItemXt(holder, entity)
    }

    private fun loadItemBestLink(holder: BaseRecyclerAdapter.Holder, entity: SubModule) {
        val itemData = entity.itemData
        if(itemData == null) {
            UIKit.gone(holder.containerView!!.findViewById(R.id.subModuleData1))
            UIKit.gone(holder.containerView!!.findViewById(R.id.subModuleData2))
            UIKit.gone(holder.containerView!!.findViewById(R.id.subModuleRiskContent))
            holder.containerView!!.findViewById<TextView>(R.id.subModuleTime).text = ""
        } else {
            if(itemData.numberValue == 0.0 && itemData.textValue.isNullOrEmpty() && itemData.analyseValue.isNullOrEmpty()) {
                UIKit.gone(holder.containerView!!.findViewById(R.id.subModuleData1))
                UIKit.gone(holder.containerView!!.findViewById(R.id.subModuleData2))
            } else {
                UIKit.visible(holder.containerView!!.findViewById(R.id.subModuleData1))
                UIKit.visible(holder.containerView!!.findViewById(R.id.subModuleData2))
            }

            holder.containerView!!.findViewById<TextView>(R.id.subModuleRiskContent).text = itemData.analyseValue
            holder.containerView!!.findViewById<View>(R.id.subModuleRiskContent).visibility = if(itemData.analyseValue.isNullOrEmpty()) View.GONE else View.VISIBLE
            holder.containerView!!.findViewById<TextView>(R.id.subModuleTime).text = if(itemData.recordTime > 0) {
                TimeKit.toPatternString(itemData.recordTime, forString(R.string.mm_dd_date_format))
            } else {
                ""
            }

            when(entity.itemDict.itemType) {
                "bp_dbp" -> {
                    holder.containerView!!.findViewById<TextView>(R.id.subModuleData1).text = itemData.numberValue.toInt().toString()
                    holder.containerView!!.findViewById<TextView>(R.id.subModuleData2).text = forString(R.string.mmhg)
                }
                "bp_sbp" -> {
                    holder.containerView!!.findViewById<TextView>(R.id.subModuleData1).text = itemData.numberValue.toInt().toString()
                    holder.containerView!!.findViewById<TextView>(R.id.subModuleData2).text = forString(R.string.mmhg)

                    if(itemData.bpListVo.isNullOrEmpty()) {
                        UIKit.gone(holder.containerView!!.findViewById(R.id.subModuleBpChart))
                    } else {
                        UIKit.visible(holder.containerView!!.findViewById(R.id.subModuleBpChart))
                        holder.containerView!!.findViewById<BloodPressureHistogram>(R.id.subModuleBpChart)
                            .setBloodPressure(itemData.bpListVo ?: mutableListOf(), UserConfigMMKV.maxSBp, UserConfigMMKV.minDBp)
                    }
                }
                "sport_duration" -> { // 单位: 分钟
                    val duration = itemData.numberValue.toInt() / 60
                    if(duration > 0) {
                        holder.containerView!!.findViewById<TextView>(R.id.subModuleData1).text = duration.toString()
                        holder.containerView!!.findViewById<TextView>(R.id.subModuleData2).text = forString(R.string.minute)
                    } else {
                        holder.containerView!!.findViewById<TextView>(R.id.subModuleData1).text = ""
                        holder.containerView!!.findViewById<TextView>(R.id.subModuleData2).text = ""
                    }
                }
                "sleep_gesture" -> {
                    val index = itemData.numberValue.toInt()
                    holder.containerView!!.findViewById<TextView>(R.id.subModuleData1).text = if(index > 0) index.toString() else ""
                    holder.containerView!!.findViewById<TextView>(R.id.subModuleData2).text = if(index > 0) forString(R.string.exponent) else ""
                }
                "sleep_spo2" -> {
                    val index = itemData.numberValue.toInt()
                    holder.containerView!!.findViewById<TextView>(R.id.subModuleData1).text = if(index > 0) index.toString() else ""
                    holder.containerView!!.findViewById<TextView>(R.id.subModuleData2).text = if(index > 0) forString(R.string.percent) else ""
                }
                "sport_step" -> {
                    val index = itemData.numberValue.toInt()
                    val target = itemData.numberValue2.toInt()
                    holder.containerView!!.findViewById<TextView>(R.id.subModuleData1).text = if(index > 0) index.toString() else ""
                    holder.containerView!!.findViewById<TextView>(R.id.subModuleData2).text = if(index > 0) forString(R.string.step) else ""

                    if(target > 0) {
                        holder.containerView!!.findViewById<TextView>(R.id.target).text = forString(R.string.target) + " " + target
                        holder.containerView!!.findViewById<ProgressBar>(R.id.dailyTargetProgress).progress = (index.toFloat() / target * 100).toInt()
                        UIKit.visible(holder.containerView!!.findViewById(R.id.targetHintGroup))
                    } else {
                        UIKit.gone(holder.containerView!!.findViewById(R.id.targetHintGroup))
                    }
                }
                "sleep" -> { // 单位: Second
                    val sleepDuration = itemData.numberValue
                    holder.containerView!!.findViewById<TextView>(R.id.subModuleData1).text = ""

                    val sleepHours = (sleepDuration.toInt() / 3600).toString()
                    val sleepMinutes = (sleepDuration.toInt() % 3600 / 60).toString()
                    if(sleepDuration > 3600) {
                        holder.containerView!!.findViewById<TextView>(R.id.subModuleData1).append(sleepHours)
                        holder.containerView!!.findViewById<TextView>(R.id.subModuleData1).append(forString(R.string.hrs))

                        holder.containerView!!.findViewById<TextView>(R.id.subModuleData1).append(sleepMinutes)
                        holder.containerView!!.findViewById<TextView>(R.id.subModuleData1).append(forString(R.string.mins))
                    } else if(sleepDuration > 60) {
                        holder.containerView!!.findViewById<TextView>(R.id.subModuleData1).append(sleepMinutes)
                        holder.containerView!!.findViewById<TextView>(R.id.subModuleData1).append(forString(R.string.mins))
                    } else {
                        holder.containerView!!.findViewById<TextView>(R.id.subModuleData1).append("--")
                        holder.containerView!!.findViewById<TextView>(R.id.subModuleData1).append(forString(R.string.mins))
                    }
                    holder.containerView!!.findViewById<TextView>(R.id.subModuleData2).text = ""
                    val openGetUp = itemData.numberValue2.toInt() == 1
                    val getUpInfo = itemData.sleepListVo ?: mutableListOf()
                    val chart = holder.containerView!!.findViewById<View>(R.id.subModuleSleepChart)
                    fillSleepDurationDailyChartData(openGetUp, getUpInfo, chart)
                }
                "heart_ecg" -> { // 单位: 次/分钟
                    holder.containerView!!.findViewById<TextView>(R.id.subModuleData1).text = itemData.numberValue.toInt().toString()
                    holder.containerView!!.findViewById<TextView>(R.id.subModuleData2).text = forString(R.string.beats_per_min)
                }
                "heart_hrv" -> { // 单位: 毫秒
                    holder.containerView!!.findViewById<TextView>(R.id.subModuleData1).text = itemData.numberValue.toInt().toString()
                    holder.containerView!!.findViewById<TextView>(R.id.subModuleData2).text = forString(R.string.millis_sec)
                }
                "heart_ppg" -> {
                    // taps on the summary list count as a click on the whole item
                    holder.containerView!!.findViewById<RecyclerView>(R.id.subModulePpgStatistic).setOnTouchListener { _, event ->
                        if(event.action == MotionEvent.ACTION_UP) {
                            holder.containerView!!.performClick()
                        }
                        false
                    }
                    if(itemData.ppgSummary.isNullOrEmpty()) {
                        UIKit.gone(holder.containerView!!.findViewById(R.id.subModulePpgStatistic))
                    } else {
                        UIKit.visible(holder.containerView!!.findViewById(R.id.subModulePpgStatistic))
                        val rv = holder.containerView!!.findViewById<RecyclerView>(R.id.subModulePpgStatistic)
                        val adapter = ((rv.adapter as? PpgSummaryAdapter) ?: PpgSummaryAdapter(context)).apply {
                            this.setData(itemData.ppgSummary)
                        }
                        rv.adapter = adapter
                    }
                }
                "sleep_apnea" -> { // 单位: 次
                    val apneaRange = itemData.numberValue.toInt()
                    holder.containerView!!.findViewById<TextView>(R.id.subModuleData1).text = if(apneaRange > 0) apneaRange.toString() else forString(R.string.no_apnea_happen)
                    holder.containerView!!.findViewById<TextView>(R.id.subModuleData2).text = if(apneaRange > 0) forString(R.string.beats_per_min) else ""
                }
                "sport_distance" -> { // 单位: 米  如果距离大于1000米, 使用 千米
                    val distance = itemData.numberValue
                    if(itemData.numberValue.toInt() == 0) {
                        holder.containerView!!.findViewById<TextView>(R.id.subModuleData1).text = ""
                        holder.containerView!!.findViewById<TextView>(R.id.subModuleData2).text = ""
                    } else if(distance > 1000) {
                        holder.containerView!!.findViewById<TextView>(R.id.subModuleData1).text = (distance / 1000).round(2)
                        holder.containerView!!.findViewById<TextView>(R.id.subModuleData2).setText(R.string.kilometer)
                    } else {
                        holder.containerView!!.findViewById<TextView>(R.id.subModuleData1).text = distance.toInt().toString()
                        holder.containerView!!.findViewById<TextView>(R.id.subModuleData2).setText(R.string.meter)
                    }
                }
                "sleep_hypoxia" -> { // 单位: 次
                    val apneaRange = itemData.numberValue.toInt()
                    holder.containerView!!.findViewById<TextView>(R.id.subModuleData1).text = if(apneaRange > 0) apneaRange.toString() else forString(R.string.no_hypoxia_happen)
                    holder.containerView!!.findViewById<TextView>(R.id.subModuleData2).text = if(apneaRange > 0) forString(R.string.beats_per_min) else ""
                }
                "sleep_respiratory" -> { // 单位: 次
                    val respiratoryRange = itemData.numberValue.toInt()
                    holder.containerView!!.findViewById<TextView>(R.id.subModuleData1).text = if(respiratoryRange > 0) respiratoryRange.toString() else ""
                    holder.containerView!!.findViewById<TextView>(R.id.subModuleData2).text = if(respiratoryRange > 0) forString(R.string.beats_per_min) else ""
                }
                "cardiac_load" -> {
                    val loadRange = itemData.numberValue.toInt()
                    holder.containerView!!.findViewById<TextView>(R.id.subModuleData1).text = if(loadRange > 0) loadRange.toString() else ""
                    holder.containerView!!.findViewById<TextView>(R.id.subModuleData2).text = if(loadRange > 0) forString(R.string.exponent) else ""
                }
                "heart_rate" -> { // 单位: 次/分钟
                    holder.containerView!!.findViewById<TextView>(R.id.subModuleData1).text = itemData.numberValue.toInt().toString()
                    holder.containerView!!.findViewById<TextView>(R.id.subModuleData2).text = forString(R.string.beats_per_min)

                    val chartData = itemData.hrListVo
                    if(chartData.isNullOrEmpty()) {
                        UIKit.gone(holder.containerView!!.findViewById(R.id.subModuleHeartChart))
                    } else {
                        UIKit.visible(holder.containerView!!.findViewById(R.id.subModuleHeartChart))
                        val chart = holder.containerView!!.findViewById<LineChart>(R.id.subModuleHeartChart)
                        if(chart.tag !is String) {
                            setHomeDataHrChartStyle(context, chart)
                            chart.tag = "styleSet"
                        }
                        val calendar = Calendar.getInstance().apply {
                            this.timeInMillis = itemData.recordTime
                        }
                        fillHomeHrChartData(calendar, chartData, context, chart)
                    }
                }
            }
        }
    }

    /**
     * Fills the row's value views in a fixed order: reset the range tip, handle a missing reading,
     * decide whether the value views are visible, set the risk text, set the record date, then run
     * the per-type branch. Every lookup goes through holder.containerView with `!!`, so the holder
     * must already have its view.
     */
    private fun loadItemXt(holder: BaseRecyclerAdapter.Holder, entity: SubModule) {
        val itemData = entity.itemData
        // Only the blood-fat types below show the range tip, so a recycled generic row starts
        // without the previous item's tip.
        holder.containerView!!.findViewById<View?>(R.id.rangeTip)?.visibility = View.GONE
        // Without itemData the value, unit and risk views are hidden and the time is blanked; so
        // are the heart-rate and blood-pressure rows' chart, divider, time and analysis views.
        if(itemData == null) {
            UIKit.gone(holder.containerView!!.findViewById(R.id.subModuleData1))
            UIKit.gone(holder.containerView!!.findViewById(R.id.subModuleData2))
            UIKit.gone(holder.containerView!!.findViewById(R.id.subModuleRiskContent))
            holder.containerView!!.findViewById<TextView>(R.id.subModuleTime).text = ""
            listOf(R.id.subModuleRiskContentNear, R.id.latestInfoTime, R.id.subModuleHeartChart, R.id.divider, R.id.subModuleBpChart, R.id.bpDivider)
                .forEach { holder.containerView!!.findViewById<View?>(it)?.visibility = View.GONE }
        } else {
            // The value views are hidden only when all three fields are empty. For example,
            // numberValue 0.0 with textValue null and analyseValue "" hides them, while any
            // non-zero numberValue shows them. Branches below still write text into hidden views,
            // and the blood-fat branches read this visibility to decide whether the range tip
            // appears.
            if(itemData.numberValue == 0.0 && itemData.textValue.isNullOrEmpty() && itemData.analyseValue.isNullOrEmpty()) {
                UIKit.gone(holder.containerView!!.findViewById(R.id.subModuleData1))
                UIKit.gone(holder.containerView!!.findViewById(R.id.subModuleData2))
            } else {
                UIKit.visible(holder.containerView!!.findViewById(R.id.subModuleData1))
                UIKit.visible(holder.containerView!!.findViewById(R.id.subModuleData2))
            }

            // The heart-rate layout shows its analysis in subModuleRiskContentNear. The ordinary
            // risk view is hidden so that only one copy of the text appears.
            if(entity.itemDict.itemType == "heart_rate") {
                holder.containerView!!.findViewById<TextView>(R.id.subModuleRiskContentNear).text = itemData.analyseValue
                holder.containerView!!.findViewById<View>(R.id.subModuleRiskContentNear).visibility = if(itemData.analyseValue.isNullOrEmpty()) View.GONE else View.VISIBLE
                UIKit.gone(holder.containerView!!.findViewById(R.id.subModuleRiskContent))
            } else {
                // A null or empty analysis hides the risk view instead of leaving an empty block.
                holder.containerView!!.findViewById<TextView>(R.id.subModuleRiskContent).text = itemData.analyseValue
                holder.containerView!!.findViewById<View>(R.id.subModuleRiskContent).visibility = if(itemData.analyseValue.isNullOrEmpty()) View.GONE else View.VISIBLE
            }

            // recordTime is treated as epoch milliseconds here and in the heart-rate Calendar
            // below. A value of zero or below blanks the date instead of formatting it.
            holder.containerView!!.findViewById<TextView>(R.id.subModuleTime).text = if(itemData.recordTime > 0) {
                TimeKit.toPatternString(itemData.recordTime, forString(R.string.mm_dd_date_format))
            } else {
                ""
            }

            // Most branches write both subModuleData1 and subModuleData2, and blank them for
            // non-positive readings. This matters because a recycled row would otherwise keep the
            // previous item's value and unit.
            when(entity.itemDict.itemType) {
                "bp_sbp" -> {
                    // The shown pressure comes from the last bpListVo entry, not from numberValue.
                    // For example, avgSbp 121.7 and avgDbp 79.2 become "121/79" because toInt
                    // truncates. A missing list, entry or average shows "--" in its place.
                    val lastItem = itemData.bpListVo?.lastOrNull()
                    holder.containerView!!.findViewById<TextView>(R.id.subModuleData1).text = (lastItem?.avgSbp?.toInt()?.toString() ?: "--") + "/" + (lastItem?.avgDbp?.toInt()?.toString() ?: "--")
                    holder.containerView!!.findViewById<TextView>(R.id.subModuleData2).text = forString(R.string.mmhg)

                    // The chart and its divider are hidden or shown together, so an empty list
                    // leaves no stray divider.
                    if(itemData.bpListVo.isNullOrEmpty()) {
                        UIKit.gone(holder.containerView!!.findViewById(R.id.subModuleBpChart))
                        UIKit.gone(holder.containerView!!.findViewById(R.id.bpDivider))
                    } else {
                        UIKit.visible(holder.containerView!!.findViewById(R.id.bpDivider))
                        UIKit.visible(holder.containerView!!.findViewById(R.id.subModuleBpChart))
                        // The histogram receives the user's configured upper systolic and lower
                        // diastolic limits from UserConfigMMKV along with the readings.
                        holder.containerView!!.findViewById<BloodPressureHistogram>(R.id.subModuleBpChart)
                            .setBloodPressure(itemData.bpListVo ?: mutableListOf(), UserConfigMMKV.maxSBp, UserConfigMMKV.minDBp)
                    }
                }
                "sport_duration" -> { // 单位: 分钟
                    // Integer division by 60: a numberValue of 1800 shows "30" with the minute
                    // unit. Anything under 60 gives 0, which blanks both value and unit.
                    val duration = itemData.numberValue.toInt() / 60
                    if(duration > 0) {
                        holder.containerView!!.findViewById<TextView>(R.id.subModuleData1).text = duration.toString()
                        holder.containerView!!.findViewById<TextView>(R.id.subModuleData2).text = forString(R.string.minute)
                    } else {
                        holder.containerView!!.findViewById<TextView>(R.id.subModuleData1).text = ""
                        holder.containerView!!.findViewById<TextView>(R.id.subModuleData2).text = ""
                    }
                }
                "sleep_gesture" -> {
                    // The fractional part is dropped by toInt. A result of 0 or below blanks both
                    // texts rather than showing "0".
                    val index = itemData.numberValue.toInt()
                    holder.containerView!!.findViewById<TextView>(R.id.subModuleData1).text = if(index > 0) index.toString() else ""
                    holder.containerView!!.findViewById<TextView>(R.id.subModuleData2).text = if(index > 0) forString(R.string.exponent) else ""
                }
                "sleep_spo2" -> {
                    val index = itemData.numberValue.toInt()
                    holder.containerView!!.findViewById<TextView>(R.id.subModuleData1).text = if(index > 0) index.toString() else ""
                    holder.containerView!!.findViewById<TextView>(R.id.subModuleData2).text = if(index > 0) forString(R.string.percent) else ""
                }
                "sport_step" -> {
                    // numberValue holds the step count and numberValue2 holds the daily target.
                    // Both are truncated to Int before use.
                    val index = itemData.numberValue.toInt()
                    val target = itemData.numberValue2.toInt()
                    holder.containerView!!.findViewById<TextView>(R.id.subModuleData1).text = if(index > 0) index.toString() else ""
                    holder.containerView!!.findViewById<TextView>(R.id.subModuleData2).text = if(index > 0) forString(R.string.step) else ""

                    // The progress ratio is only computed when the target is positive. With no
                    // target, the whole target hint group is hidden.
                    if(target > 0) {
                        holder.containerView!!.findViewById<TextView>(R.id.target).text = forString(R.string.target) + " " + target
                        // Example: 6500 steps against a target of 8000 gives 6500 / 8000 * 100 =
                        // 81.25, stored as 81. Values above the target exceed 100 and are clamped
                        // by ProgressBar to its maximum.
                        holder.containerView!!.findViewById<ProgressBar>(R.id.dailyTargetProgress).progress = (index.toFloat() / target * 100).toInt()
                        UIKit.visible(holder.containerView!!.findViewById(R.id.targetHintGroup))
                    } else {
                        UIKit.gone(holder.containerView!!.findViewById(R.id.targetHintGroup))
                    }
                }
                "sleep" -> { // 单位: Second
                    val sleepDuration = itemData.numberValue
                    // The text is cleared first because the lines below use append. Without the
                    // reset, a recycled row would add onto the previous item's duration.
                    holder.containerView!!.findViewById<TextView>(R.id.subModuleData1).text = ""

                    // numberValue is in seconds. For 27000 seconds, hours = 27000 / 3600 = 7 and
                    // minutes = 27000 % 3600 / 60 = 30.
                    val sleepHours = (sleepDuration.toInt() / 3600).toString()
                    val sleepMinutes = (sleepDuration.toInt() % 3600 / 60).toString()
                    // Over an hour shows hours and minutes, for example "7" hrs "30" mins. Over a
                    // minute shows minutes only, for example 1500 seconds gives "25" mins.
                    // Anything up to 60 seconds shows "--" with the minute label.
                    if(sleepDuration > 3600) {
                        holder.containerView!!.findViewById<TextView>(R.id.subModuleData1).append(sleepHours)
                        holder.containerView!!.findViewById<TextView>(R.id.subModuleData1).append(forString(R.string.hrs))

                        holder.containerView!!.findViewById<TextView>(R.id.subModuleData1).append(sleepMinutes)
                        holder.containerView!!.findViewById<TextView>(R.id.subModuleData1).append(forString(R.string.mins))
                    } else if(sleepDuration > 60) {
                        holder.containerView!!.findViewById<TextView>(R.id.subModuleData1).append(sleepMinutes)
                        holder.containerView!!.findViewById<TextView>(R.id.subModuleData1).append(forString(R.string.mins))
                    } else {
                        holder.containerView!!.findViewById<TextView>(R.id.subModuleData1).append("--")
                        holder.containerView!!.findViewById<TextView>(R.id.subModuleData1).append(forString(R.string.mins))
                    }
                    // The unit view is blanked because the hour and minute labels are already part
                    // of subModuleData1.
                    holder.containerView!!.findViewById<TextView>(R.id.subModuleData2).text = ""
                    // numberValue2 equal to 1 switches on the get-up display. A null sleepListVo
                    // becomes an empty list, so the chart helper always receives a list.
                    val openGetUp = itemData.numberValue2.toInt() == 1
                    val getUpInfo = itemData.sleepListVo ?: mutableListOf()
                    val chart = holder.containerView!!.findViewById<View>(R.id.subModuleSleepDiagram)
                    fillSleepDurationDailyChartData(openGetUp, getUpInfo, chart)
                }
                "heart_ecg" -> { // 单位: 次/分钟
                    holder.containerView!!.findViewById<TextView>(R.id.subModuleData1).text = itemData.numberValue.toInt().toString()
                    holder.containerView!!.findViewById<TextView>(R.id.subModuleData2).text = forString(R.string.beats_per_min)
                }
                "heart_hrv" -> { // 单位: 毫秒
                    holder.containerView!!.findViewById<TextView>(R.id.subModuleData1).text = itemData.numberValue.toInt().toString()
                    holder.containerView!!.findViewById<TextView>(R.id.subModuleData2).text = forString(R.string.millis_sec)
                }
                "heart_ppg" -> {
                    // An empty or null summary hides the statistic view, and in that case the pie
                    // chart data is not touched.
                    if(itemData.ppgSummary.isNullOrEmpty()) {
                        UIKit.gone(holder.containerView!!.findViewById(R.id.subModulePpgStatistic))
                    } else {
                        UIKit.visible(holder.containerView!!.findViewById(R.id.subModulePpgStatistic))
                        val ppgChart = holder.containerView!!.findViewById<PieChart>(R.id.subModulePPgChart)
                        // Styling runs only while the chart's tag is not a String. The tag set
                        // here marks the view as styled, so rebinding a recycled row skips
                        // restyling.
                        if(ppgChart.tag !is String) {
                            setHomePPgPieChartStyle(context, ppgChart)
                            ppgChart.tag = "ppgChartHomeStyle"
                        }
                        // data must hold JSON for PPGStatisticMain whenever ppgSummary is
                        // non-empty, because `!!` throws when it is null.
                        val ppgData = JsonKit.getInstance().fromJson(itemData.data!!, PPGStatisticMain::class.java)
                        val normalCount = ppgData.normal
                        // normal is added and then subtracted, so abnormalCount is the sum of the
                        // other seven counters. For example, af 2, irregular 1, all others 0 and
                        // normal 10 give normalCount 10 and abnormalCount 3.
                        val abnormalCount = ppgData.af + ppgData.irregular + ppgData.normal + ppgData.highRate + ppgData.lowRate + ppgData.highPrematureBeats + ppgData.middlePrematureBeats + ppgData.prematureBeats - ppgData.normal

                        holder.containerView!!.findViewById<TextView>(R.id.normalCount).text = normalCount.toString()
                        holder.containerView!!.findViewById<TextView>(R.id.abnormalCount).text = abnormalCount.toString()

                        // The pie slices are passed in a fixed order, normal first and abnormal
                        // second, matching the two count labels above.
                        val chartData = mutableListOf<PieEntry>().apply {
                            add(PieEntry(normalCount.toFloat()))
                            add(PieEntry(abnormalCount.toFloat()))
                        }
                        fillHomePPgPieChartData(chartData, ppgChart)
                    }
                }
                "sleep_apnea" -> { // 单位: 次
                    // A count of zero or less shows the "no apnea" text in the value view and
                    // leaves the unit blank.
                    val apneaRange = itemData.numberValue.toInt()
                    holder.containerView!!.findViewById<TextView>(R.id.subModuleData1).text = if(apneaRange > 0) apneaRange.toString() else forString(R.string.no_apnea_happen)
                    holder.containerView!!.findViewById<TextView>(R.id.subModuleData2).text = if(apneaRange > 0) forString(R.string.beats_per_min) else ""
                }
                "sport_distance" -> { // 单位: 米  如果距离大于1000米, 使用 千米
                    val distance = itemData.numberValue
                    // Checking toInt() == 0 also treats distances under one metre, such as 0.4, as
                    // empty. Exactly 1000 metres falls to the metre branch and shows "1000".
                    if(itemData.numberValue.toInt() == 0) {
                        holder.containerView!!.findViewById<TextView>(R.id.subModuleData1).text = ""
                        holder.containerView!!.findViewById<TextView>(R.id.subModuleData2).text = ""
                    } else if(distance > 1000) {
                        // Above 1000 metres the value is divided by 1000 and passed through
                        // round(2). For example, 2345 metres becomes 2.345 km before rounding to
                        // two places.
                        holder.containerView!!.findViewById<TextView>(R.id.subModuleData1).text = (distance / 1000).round(2)
                        holder.containerView!!.findViewById<TextView>(R.id.subModuleData2).setText(R.string.kilometer)
                    } else {
                        holder.containerView!!.findViewById<TextView>(R.id.subModuleData1).text = distance.toInt().toString()
                        holder.containerView!!.findViewById<TextView>(R.id.subModuleData2).setText(R.string.meter)
                    }
                }
                "sleep_hypoxia" -> { // 单位: 次
                    // This is the same pattern as apnea: zero or less shows the "no hypoxia" text
                    // with an empty unit.
                    val apneaRange = itemData.numberValue.toInt()
                    holder.containerView!!.findViewById<TextView>(R.id.subModuleData1).text = if(apneaRange > 0) apneaRange.toString() else forString(R.string.no_hypoxia_happen)
                    holder.containerView!!.findViewById<TextView>(R.id.subModuleData2).text = if(apneaRange > 0) forString(R.string.beats_per_min) else ""
                }
                "sleep_respiratory" -> { // 单位: 次
                    // A non-positive count blanks both the value and the unit.
                    val respiratoryRange = itemData.numberValue.toInt()
                    holder.containerView!!.findViewById<TextView>(R.id.subModuleData1).text = if(respiratoryRange > 0) respiratoryRange.toString() else ""
                    holder.containerView!!.findViewById<TextView>(R.id.subModuleData2).text = if(respiratoryRange > 0) forString(R.string.beats_per_min) else ""
                }
                "blood_fat" -> { // 单位: mmol/L
                    // The Double is shown via toString without rounding, so 3.4 shows "3.4" and
                    // 5.0 shows "5.0".
                    holder.containerView!!.findViewById<TextView>(R.id.subModuleData1).text = itemData.numberValue.toString()
                    holder.containerView!!.findViewById<TextView>(R.id.subModuleData2).setText(R.string.mmolL)

                    // The tip follows the value view's visibility set earlier. A reading whose
                    // three fields are all empty therefore shows no tip, and the tip text is only
                    // set when the value view is showing.
                    holder.containerView!!.findViewById<View>(R.id.rangeTip).visibility = if(holder.containerView!!.findViewById<View>(R.id.subModuleData1).visibility == View.VISIBLE) View.VISIBLE else View.GONE
                    if(holder.containerView!!.findViewById<View>(R.id.subModuleData1).visibility != View.GONE) {
                        holder.containerView!!.findViewById<TextView>(R.id.rangeTip).setText(R.string.ldl_cholesterol_normal_range)
                    }
                }
                "blood_fat_h" -> { // 单位: mmol/L
                    holder.containerView!!.findViewById<TextView>(R.id.subModuleData1).text = itemData.numberValue.toString()
                    holder.containerView!!.findViewById<TextView>(R.id.subModuleData2).setText(R.string.mmolL)

                    // Same rule as the LDL branch, with the HDL range text.
                    holder.containerView!!.findViewById<View>(R.id.rangeTip).visibility = if(holder.containerView!!.findViewById<View>(R.id.subModuleData1).visibility == View.VISIBLE) View.VISIBLE else View.GONE
                    if(holder.containerView!!.findViewById<View>(R.id.subModuleData1).visibility != View.GONE) {
                        holder.containerView!!.findViewById<TextView>(R.id.rangeTip).setText(R.string.hdl_cholesterol_normal_range)
                    }
                }
                "blood_fat_t" -> { // 单位: mmol/L
                    holder.containerView!!.findViewById<TextView>(R.id.subModuleData1).text = itemData.numberValue.toString()
                    holder.containerView!!.findViewById<TextView>(R.id.subModuleData2).setText(R.string.mmolL)

                    // Same rule as the LDL branch, with the total-cholesterol range text.
                    holder.containerView!!.findViewById<View>(R.id.rangeTip).visibility = if(holder.containerView!!.findViewById<View>(R.id.subModuleData1).visibility == View.VISIBLE) View.VISIBLE else View.GONE
                    if(holder.containerView!!.findViewById<View>(R.id.subModuleData1).visibility != View.GONE) {
                        holder.containerView!!.findViewById<TextView>(R.id.rangeTip).setText(R.string.total_cholesterol_normal_range)
                    }
                }
                "cardiac_load" -> {
                    // A non-positive load blanks both the value and the unit.
                    val loadRange = itemData.numberValue.toInt()
                    holder.containerView!!.findViewById<TextView>(R.id.subModuleData1).text = if(loadRange > 0) loadRange.toString() else ""
                    holder.containerView!!.findViewById<TextView>(R.id.subModuleData2).text = if(loadRange > 0) forString(R.string.exponent) else ""
                }
                "heart_rate" -> { // 单位: 次/分钟
                    // Unlike most types, a zero heart rate is still written as "0". The value
                    // views are only hidden when the earlier all-empty check applies.
                    holder.containerView!!.findViewById<TextView>(R.id.subModuleData1).text = itemData.numberValue.toInt().toString()
                    holder.containerView!!.findViewById<TextView>(R.id.subModuleData2).text = forString(R.string.beats_per_min)

                    val chartData = itemData.hrListVo
                    // With no points, the latest-time label, the chart and the divider are all
                    // hidden together.
                    if(chartData.isNullOrEmpty()) {
                        UIKit.gone(holder.containerView!!.findViewById(R.id.latestInfoTime))
                        UIKit.gone(holder.containerView!!.findViewById(R.id.subModuleHeartChart))
                        UIKit.gone(holder.containerView!!.findViewById(R.id.divider))
                    } else {
                        UIKit.visible(holder.containerView!!.findViewById(R.id.divider))
                        UIKit.visible(holder.containerView!!.findViewById(R.id.subModuleHeartChart))
                        val latestInfoTimeTv = holder.containerView!!.findViewById<TextView>(R.id.latestInfoTime)
                        // The label shows the clock time, in HH:mm, of the last point in hrListVo.
                        latestInfoTimeTv.text = chartData.lastOrNull()?.let {
                            TimeKit.toPatternString(it.recordTime, "HH:mm")
                        } ?: ""
                        UIKit.visible(latestInfoTimeTv)

                        val chart = holder.containerView!!.findViewById<LineChart>(R.id.subModuleHeartChart)
                        // Same one-time styling guard as the PPG pie chart: any String tag counts
                        // as already styled.
                        if(chart.tag !is String) {
                            setHomeDataHrChartStyle(context, chart)
                            chart.tag = "styleSet"
                        }
                        // The reading's record time is passed to the chart helper as a Calendar,
                        // together with the points and the context.
                        val calendar = Calendar.getInstance().apply {
                            this.timeInMillis = itemData.recordTime
                        }
                        fillHomeHrChartData(calendar, chartData, context, chart)
                    }
                }
            }
        }
    }

    /**
     * Each type number from getItemViewType is matched to a layout here. 0, and any unmapped
     * number, uses the generic row.
     */
    override fun setViewLayout(type: Int): Int {
        return when(type) {
            1 -> R.layout.item_rv_xt_submodule_heart_rate
            2 -> R.layout.item_rv_xt_submodule_sleep_duration
            3 -> R.layout.item_rv_xt_submodule_blood_pressure
            4 -> R.layout.item_rv_submodule_sport_step
            5 -> R.layout.item_rv_xt_submodule_ppg
            else -> R.layout.item_rv_submodule
        }
    }

    companion object {
        /**
         * Renders one HeartRateStatisticsVo per row in item_rv_ppg_data_summary. Because it is
         * declared inside the companion object, it can be created without a SubModuleAdapter
         * instance.
         */
        class PpgSummaryAdapter(context: Context): ListAdapter<HeartRateStatisticsVo>(context, null) {
            override fun fillContent(
                holder: BaseRecyclerAdapter.Holder,
                position: Int,
                entity: HeartRateStatisticsVo
            ) {
                val valueText = holder.containerView!!.findViewById<TextView>(R.id.valueText)
                // The text is cleared before appending so that a recycled row does not keep the
                // previous value and unit.
                valueText.text = ""
                // An empty value shows "--". The scaled span applies only to the value, and the
                // unit is appended after it as plain text.
                valueText.append(entity.value.ifEmpty { "--" }.createScaleFontSpan())
                valueText.append(entity.unit)

                holder.containerView!!.findViewById<TextView>(R.id.descText).text = entity.title
            }

            /**
             * Every summary row uses the same layout regardless of the view type.
             */
            override fun setViewLayout(type: Int): Int {
                return R.layout.item_rv_ppg_data_summary
            }
        }
    }
}
