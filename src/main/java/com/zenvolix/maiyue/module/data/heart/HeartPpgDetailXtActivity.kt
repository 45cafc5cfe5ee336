/*
 * Shows the result of one PPG measurement. The average, minimum and maximum heart rates and the
 * timestamp come from the launching intent and are rendered straight away. The detail record is
 * fetched over the network by group id. It sets the status banner and description and fills one of
 * two line charts. showDetail writes the extras "arg1" to "arg5", and the lazy properties read
 * them back under the same keys, so both sides must change together.
 */
package com.zenvolix.maiyue.module.data.heart

import android.content.Context
import android.content.Intent
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.core.text.inSpans
import androidx.lifecycle.rxLifeScope

import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonActivity
import com.zenvolix.maiyue.entity.HeartGradeEnum
import com.zenvolix.maiyue.entity.PPGDetail
import com.zenvolix.maiyue.mmkv.UserConfigMMKV
import com.zenvolix.maiyue.network.execute
import com.zenvolix.maiyue.network.getRequest
import com.zenvolix.maiyue.tools.fillPPGChartData
import com.zenvolix.maiyue.tools.fillPpgHrLineChartData
import com.zenvolix.maiyue.tools.forColor
import com.zenvolix.maiyue.tools.forString
import com.zenvolix.maiyue.tools.setPPGChartStyle
import com.zenvolix.maiyue.tools.setPpgHrLineChartStyle
import com.zenvolix.maiyue.tools.transparentStatusBar
import com.github.mikephil.charting.charts.LineChart
import com.jstudio.jkit.ResKit
import com.jstudio.jkit.TimeKit
import com.jstudio.jkit.UIKit

import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode

class HeartPpgDetailXtActivity : CommonActivity() {

    override fun setViewLayout(): Int {
        return R.layout.activity_xt_ppg_detail
    }

    /**
     * Holds the last parsed response. It is null until fetchDetail's request completes and is only
     * read inside that request block.
     */
    private var ppgDetail: PPGDetail? = null

    /**
     * Each extra is read lazily on first access. A missing or null group id becomes "" and missing
     * numbers become 0. A rate of 0 is shown as "N/A", and a timestamp of 0 leaves the date text
     * as set in the layout.
     */
    private val groupId: String by lazy { intent.getStringExtra("arg1") ?: "" }
    private val avgHr: Double by lazy { intent.getDoubleExtra("arg2", 0.0) }
    private val minHr: Double by lazy { intent.getDoubleExtra("arg3", 0.0) }
    private val maxHr: Double by lazy { intent.getDoubleExtra("arg4", 0.0) }
    private val times: Long by lazy { intent.getLongExtra("arg5", 0) }

    override fun initialize() {
        transparentStatusBar(this, false)

        // The app bar is made transparent, and its back icon and title are tinted with text_1_rev.
        findViewById<View>(R.id.appBar).setBackgroundColor(forColor(R.color.transparent))
        findViewById<ImageView>(R.id.appBarLeftButton).setColorFilter(forColor(R.color.text_1_rev))
        findViewById<TextView>(R.id.appBarTitle).setTextColor(forColor(R.color.text_1_rev))
        setAppBarTitle(R.string.ppg_result)
        setHeartRateInfo(
            findViewById(R.id.avgHeartRate),
            R.string.avg_hr,
            avgHr
        )
        setHeartRateInfo(
            findViewById(R.id.minHeartRate),
            R.string.min_hr,
            minHr
        )
        setHeartRateInfo(
            findViewById(R.id.maxHeartRate),
            R.string.max_hr,
            maxHr
        )

        // Both charts get their style here with the same scroll view. Data is only added later in
        // fetchDetail, which also decides which chart is made visible.
        val context: Context = this
        setPPGChartStyle(
            context,
            findViewById(R.id.ppgLineChart),
            findViewById(R.id.nestedScrollView)
        )

        setPpgHrLineChartStyle(
            context,
            findViewById(R.id.ppgHrLineChart),
            findViewById(R.id.nestedScrollView)
        )
    }

    override fun bindEvent() {
        findViewById<ImageView>(R.id.appBarLeftButton).setOnClickListener {
          onBackPressedSupport()
        }
    }

    override fun doExtra() {
        fetchDetail()
    }

    private fun fetchDetail() {
        // The progress dialog opens in startBlock, and finallyBlock closes it whether the request
        // succeeds or fails. The work runs in the activity's rxLifeScope.
        rxLifeScope.execute({
            // The request goes to the network first and reads the cached response only if that
            // request fails. The uid lets one account query a selected family member's record.
            ppgDetail = getRequest(
                "/ppg/ppg/datail",
                hashMapOf(
                    "groupId" to groupId,
                    // 支持多用户查询
                    "uid" to UserConfigMMKV.selectedFamilyId
                ),
                true,
                false,
                CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
            ).toParser(PpgDetailParser()).await()
            ppgDetail?.let {
                buildSummaryInfo(it)

                // The measurement section is hidden only when the period list is null or empty and
                // ppg1Array is also empty. A non-null but empty period list still takes the
                // heart-rate chart branch below, even though the section is then hidden.
                findViewById<LinearLayout>(R.id.measureDataLayout)
                    .visibility = if (it.periodPpgList.isNullOrEmpty() && it.ppg1Array.isEmpty()) View.GONE else View.VISIBLE
                // With the default of 0 the date text is left untouched. A positive value is
                // formatted as, for example, "2024-01-31 08:05".
                if (times > 0) {
                    findViewById<TextView>(R.id.dateTime)
                        .text = TimeKit.toPatternString(times, "yyyy-MM-dd HH:mm")
                }
                // Any non-null period list, even an empty one, selects the per-period heart-rate
                // chart, which is drawn using the record's frequency. Only a null list falls back
                // to hiding the heart-rate icon and plotting the raw ppg1Array, coloured by
                // gradeCode.
                it.periodPpgList?.let { ppgData ->
                    UIKit.visible(findViewById<LineChart>(R.id.ppgHrLineChart))
                    fillPpgHrLineChartData(
                        this@HeartPpgDetailXtActivity,
                        it.frequency,
                        ppgData.toMutableList(),
                        findViewById(R.id.ppgHrLineChart)
                    )
                } ?: run {
                    UIKit.gone(findViewById<TextView>(R.id.heartRateIcon))
                    UIKit.visible(findViewById<LineChart>(R.id.ppgLineChart))
                    fillPPGChartData(
                        it.gradeCode,
                        it.ppg1Array,
                        this@HeartPpgDetailXtActivity,
                        findViewById(R.id.ppgLineChart)
                    )
                }
            }
        }, startBlock = {
            showProgressDialog(R.string.loading)
        }, finallyBlock = {
            dismissProgressDialog()
        })
    }

    /**
     * Always sets the description text, then maps gradeCode to a banner background and title.
     * HIGH_RATE and LOW_RATE share the yellow background, and both premature-beat grades share
     * orange. A code matching none of these leaves the banner as the layout defines it.
     */
    private fun buildSummaryInfo(ppgDetail: PPGDetail) {
        findViewById<TextView>(R.id.ppgContent).text = ppgDetail.resultDesc
        ppgDetail.gradeCode.let { gradeCode ->
            when (gradeCode) {
                HeartGradeEnum.NORMAL.gradeCode -> {
                    findViewById<View>(R.id.ppgBackground).setBackgroundResource(R.drawable.gradient_ppg_status_green_bg)
                    findViewById<TextView>(R.id.ppgTitle).setText(R.string.normal_data)
                }
                HeartGradeEnum.IRREGULAR.gradeCode -> {
                    findViewById<View>(R.id.ppgBackground).setBackgroundResource(R.drawable.gradient_ppg_status_purple_bg)
                    findViewById<TextView>(R.id.ppgTitle).setText(R.string.irregular_heart_rate)
                }
                HeartGradeEnum.HIGH_RATE.gradeCode -> {
                    findViewById<View>(R.id.ppgBackground).setBackgroundResource(R.drawable.gradient_ppg_status_yellow_bg)
                    findViewById<TextView>(R.id.ppgTitle).setText(R.string.hr_too_high)
                }
                HeartGradeEnum.LOW_RATE.gradeCode -> {
                    findViewById<View>(R.id.ppgBackground).setBackgroundResource(R.drawable.gradient_ppg_status_yellow_bg)
                    findViewById<TextView>(R.id.ppgTitle).setText(R.string.hr_too_low)
                }
                HeartGradeEnum.PREMATURE_BEATS_HIGH.gradeCode -> {
                    findViewById<View>(R.id.ppgBackground).setBackgroundResource(R.drawable.gradient_ppg_status_orange_bg)
                    findViewById<TextView>(R.id.ppgTitle).setText(R.string.pb_high_risk)
                }
                HeartGradeEnum.PREMATURE_BEATS_MED.gradeCode -> {
                    findViewById<View>(R.id.ppgBackground).setBackgroundResource(R.drawable.gradient_ppg_status_orange_bg)
                    findViewById<TextView>(R.id.ppgTitle).setText(R.string.pb_mid_risk)
                }
                HeartGradeEnum.AF_SUSPECT.gradeCode -> {
                    findViewById<View>(R.id.ppgBackground).setBackgroundResource(R.drawable.gradient_ppg_status_deep_red_bg)
                    findViewById<TextView>(R.id.ppgTitle).setText(R.string.suspected_atrial_fibrillation)
                }
                else -> {

                }
            }
        }
    }

    /**
     * Builds the text in three parts: the label in the text_4 attribute colour followed by a line
     * break, the value enlarged 1.42 times, then the unit string. The value is truncated rather
     * than rounded, so 72.8 shows as "72". Only exactly 0.0 shows "N/A".
     */
    private fun setHeartRateInfo(textView: TextView, @StringRes labelRes: Int, value: Double) {
        val valueText = if (value == 0.0) "N/A" else value.toInt().toString()
        val builder = SpannableStringBuilder().apply {
            inSpans(ForegroundColorSpan(ResKit.forAttrColor(this@HeartPpgDetailXtActivity, R.attr.text_4))) {
                append(forString(labelRes)).append('\n')
            }
            inSpans(RelativeSizeSpan(1.42f)) {
                append(valueText)
            }
            append(forString(R.string.beats_per_min))
        }
        // Wrapping the builder in SpannedString gives the view an immutable copy of the styled
        // text.
        textView.text = SpannedString(builder)
    }

    companion object {

        /**
         * Starts the detail screen using the key order the lazy properties expect. A null groupId
         * is stored as a null extra and read back as "".
         */
        fun showDetail(context: Context, groupId: String?, avgHr: Double, minHr: Double, maxHr: Double, times: Long) {
            Intent(context, HeartPpgDetailXtActivity::class.java).apply {
                putExtra("arg1", groupId)
                putExtra("arg2", avgHr)
                putExtra("arg3", minHr)
                putExtra("arg4", maxHr)
                putExtra("arg5", times)
            }.let {
                context.startActivity(it)
            }
        }
    }
}
