/*
 * Binds health-summary cards to rows of a home-screen list, one row per CardModule. fillContent
 * matches the card's type string and hands the row to one compact routine per measurement. Each
 * routine writes an icon, the card name, the value with a half-size unit, and a subtitle of record
 * date plus a coloured status. The status comes from the card's analyseData text, a numeric code,
 * or thresholds read from UserConfigMMKV. A second family of "Ver" routines fills a larger card
 * layout with a background image, a risk badge and a chart; line charts carry a String tag once
 * styled, so only their data is refilled on later binds.
 */
package com.zenvolix.maiyue.module.home.main

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.text.inSpans
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.entity.CardModule
import com.zenvolix.maiyue.mmkv.UserConfigMMKV
import com.zenvolix.maiyue.tools.createScaleFontSpan
import com.zenvolix.maiyue.tools.fillHomeHrChartData
import com.zenvolix.maiyue.tools.fillHomeWeightChartData
import com.zenvolix.maiyue.tools.fillSleepDurationDailyChartData
import com.zenvolix.maiyue.tools.forColor
import com.zenvolix.maiyue.tools.forString
import com.zenvolix.maiyue.tools.setHomeDataHrChartStyle
import com.zenvolix.maiyue.tools.setHomeDataWeightChartStyle
import com.zenvolix.maiyue.view.BloodFatsIndicatorBar
import com.zenvolix.maiyue.view.BloodPressureHistogram
import com.zenvolix.maiyue.view.IndicatorBar
import com.zenvolix.maiyue.view.Spo2Histogram
import com.github.mikephil.charting.charts.LineChart
import com.google.android.material.imageview.ShapeableImageView
import com.jstudio.jkit.StringKit
import com.jstudio.jkit.TimeKit
import com.jstudio.jkit.adapter.BaseRecyclerAdapter.Holder
import com.jstudio.jkit.adapter.ListAdapter
import com.jstudio.jkit.gone
import com.jstudio.jkit.invisible
import com.jstudio.jkit.round
import com.jstudio.jkit.visible
import java.util.Calendar

/**
 * Every row is inflated from one layout (see setViewLayout), so a row first bound for one card
 * type can later be rebound for another. That is why each routine sets visibility as well as text
 * on every view it touches. The item list is nullable and is handed straight to the ListAdapter
 * base.
 */
class HomeDataModuleAdapter(
    private val fragment: Fragment,
    recyclerView: RecyclerView,
    context: Context,
    collection: List<CardModule>?
) : ListAdapter<CardModule>(context, collection) {

    /**
     * Threshold source for the status rules: minBmi/maxBmi, minRestHr/maxRestHr, minDBp/maxSBp,
     * minTemperature/maxTemperature and minSpo2h. They are read through this reference at bind
     * time, not copied into the adapter.
     */
    private val standard = UserConfigMMKV

    /**
     * The card type is read from getItem(position) while the data comes from entity, so both must
     * refer to the same item. Matching is exact and case-sensitive: a type such as "weight" or any
     * unlisted string falls to the else branch and is drawn as blood sugar.
     */
    override fun fillContent(holder: Holder, position: Int, entity: CardModule) {
        when (getItem(position).cardType) {
            "Weight" -> fillWeight(holder, entity)
            "BloodPressure" -> fillBp(holder, entity)
            "BloodLipids" -> fillBloodFats(holder, entity)
            "Temperature" -> fillTemp(holder, entity)
            "SpO2" -> fillSpo2h(holder, entity)
            "Sleep" -> fillSleep(holder, entity)
            "Heart" -> fillHeart(holder, entity)
            "Exercise" -> fillSport(holder, entity)
            else -> fillBloodSugar(holder, entity)
        }
    }

    /**
     * Compact blood-lipid row. With no cardData, value and subtitle are set to GONE and their old
     * text is left untouched. With data, value1 is shown in mmol/L and analyseData is read as a
     * numeric risk code.
     */
    private fun fillBloodFats(holder: Holder, cardModule: CardModule) {
        holder.containerView!!.findViewById<ImageView>(R.id.moduleIcon).setImageResource(R.mipmap.ic_my_bf)
        holder.containerView!!.findViewById<TextView>(R.id.title).text = cardModule.cardName
        // Hiding, not clearing, is what keeps a recycled row's previous value from showing when
        // this card has no data.
        holder.containerView!!.findViewById<TextView>(R.id.subTitle).visibility =
            if (cardModule.cardData != null) View.VISIBLE else View.GONE
        holder.containerView!!.findViewById<TextView>(R.id.moduleValue).visibility =
            if (cardModule.cardData != null) View.VISIBLE else View.GONE
        if (cardModule.cardData != null) {
            val data = cardModule.cardData!!
            val value1 = data.value1
            // Any value of zero or below is shown as "--"; a positive one is formatted through
            // round(1) before being placed in the string.
            val v = if (value1 > 0) "${value1.round(1)}" else "--"
            // The number keeps full size and only the unit is wrapped in RelativeSizeSpan(0.5f).
            // SpannedString turns the builder into fixed styled text for the TextView.
            holder.containerView!!.findViewById<TextView>(R.id.moduleValue).text = SpannedString(
                SpannableStringBuilder().apply {
                    append(v)
                    inSpans(RelativeSizeSpan(0.5f)) {
                        append(forString(R.string.mmolL))
                    }
                }
            )

            holder.containerView!!.findViewById<TextView>(R.id.subTitle).text = SpannedString(
                SpannableStringBuilder().apply {
                    // A recordTime of zero or below leaves the date empty, so the subtitle can
                    // begin directly with the "·" separator.
                    var time = ""
                    if (data.recordTime > 0) {
                        time = TimeKit.toPatternString(data.recordTime, "M/d")
                    }
                    append(time)

                    // The risk code is shown only when analyseData is non-empty and made only of
                    // digits. Text such as "high" or "2a" returns early, leaving just the date
                    // with no separator.
                    if (data.analyseData.isNullOrEmpty() || !TextUtils.isDigitsOnly(data.analyseData)) {
                        return@apply
                    }

                    append("·")
                    // Code 1 appends the normal label in the normal colour, while codes 2 to 4
                    // append their risk labels in the error colour. For example, "3" yields "·"
                    // followed by high_risk_bf in red-state colour. Any other digit string, such
                    // as "0" or "7", leaves only the trailing "·".
                    when (data.analyseData!!.toInt()) {
                        1 -> {
                            inSpans(ForegroundColorSpan(forColor(R.color.label_normal))) {
                                append(forString(R.string.normal))
                            }
                        }
                        2 -> {
                            inSpans(ForegroundColorSpan(forColor(R.color.label_error))) {
                                append(forString(R.string.moderate_risk))
                            }
                        }
                        3 -> {
                            inSpans(ForegroundColorSpan(forColor(R.color.label_error))) {
                                append(forString(R.string.high_risk_bf))
                            }
                        }
                        4 -> {
                            inSpans(ForegroundColorSpan(forColor(R.color.label_error))) {
                                append(forString(R.string.extremely_high_risk))
                            }
                        }
                    }
                }
            )
        }
    }

    /**
     * Large blood-lipid card. The no-data branch shows a default background, the name, an empty
     * time and cardSubName, and hides value, risk and chart. The data branch removes the
     * background image and fills value, risk badge and indicator bar.
     */
    private fun fillBloodFatsVer(holder: Holder, position: Int, cardModule: CardModule) {
        if (cardModule.cardData == null) {
            holder.containerView!!.findViewById<ShapeableImageView>(R.id.vBfCardBgImage)
                .setImageResource(R.mipmap.xintai_img_home_bf_def_bg)
            holder.containerView!!.findViewById<TextView>(R.id.vBfText1).text = cardModule.cardName
            holder.containerView!!.findViewById<TextView>(R.id.vBfTime).text = ""
            holder.containerView!!.findViewById<View>(R.id.vBfText2).gone()
            holder.containerView!!.findViewById<TextView>(R.id.vBfText3).text = cardModule.cardSubName
            holder.containerView!!.findViewById<View>(R.id.vBfText3).visible()
            holder.containerView!!.findViewById<View>(R.id.vBfRisk).gone()
            holder.containerView!!.findViewById<View>(R.id.vBfChart).gone()
        } else {
            val cardData = cardModule.cardData!!
            // Resource id 0 makes the ImageView drop its drawable, so a card rebound after showing
            // the no-data background does not keep that image.
            holder
                .containerView!!
                .findViewById<ShapeableImageView>(R.id.vBfCardBgImage)
                .setImageResource(0)

            holder.containerView!!.findViewById<TextView>(R.id.vBfText1).text = cardModule.cardName
            holder.containerView!!.findViewById<TextView>(R.id.vBfTime).text =
                if (cardData.recordTime > 0L) TimeKit.toPatternString(cardData.recordTime, "M/d") else ""
            val value1 = cardData.value1
            // The text is reset to "" because every following line appends. Without the reset,
            // each rebind would add another copy of the label and value. The layout is: a
            // manual-record label, a line break, the value at 1.4x size, then the unit.
            holder.containerView!!.findViewById<TextView>(R.id.vBfText2).run {
                visible()
                text = ""
                append(forString(R.string.record_manually))
                append("\n")
                append(createScaleFontSpan("${if (value1 > 0) value1.round(1) else "--"}", 1.4f))
                append(forString(R.string.mmolL))
            }
            holder.containerView!!.findViewById<View>(R.id.vBfText3).gone()

            // 设置风险
            if (!cardData.analyseData.isNullOrEmpty() && TextUtils.isDigitsOnly(cardData.analyseData)) {
                // analyseData has already been checked to be non-empty and digits only, so this
                // code is 1 to 4 for the known risk levels.
                val tag = cardData.analyseData!!.toInt()
                val vBfRisk = holder.containerView!!.findViewById<TextView>(R.id.vBfRisk)
                // Code 1 styles the badge as normal inside the branch and yields null, which skips
                // the error styling below. Codes 2 to 4 yield a string resource that is applied
                // with error colours. Any other digit code makes the badge visible without setting
                // text, colour or background, so it shows whatever those views already held.
                val stringRes = when (tag) {
                    1 -> {
                        vBfRisk.visible()
                        vBfRisk.setText(R.string.normal)
                        vBfRisk.setTextColor(forColor(R.color.label_normal))
                        vBfRisk.setBackgroundResource(R.drawable.shape_normal_label)
                        null
                    }
                    2 -> R.string.moderate_risk
                    3 -> R.string.high_risk_bf
                    4 -> R.string.extremely_high_risk
                    else -> {
                        vBfRisk.visible()
                        null
                    }
                }

                // This runs only for codes 2 to 4; all three share the error colour and error
                // background and differ only in text.
                stringRes?.let {
                    vBfRisk.visible()
                    vBfRisk.setText(it)
                    vBfRisk.setTextColor(forColor(R.color.label_error))
                    vBfRisk.setBackgroundResource(R.drawable.shape_error_label)
                }

                // The indicator bar gets the same raw code as the badge, including digit codes
                // outside 1 to 4.
                holder.containerView!!.findViewById<View>(R.id.vBfChart).visible()
                holder.containerView!!.findViewById<BloodFatsIndicatorBar>(R.id.vBfChart)
                    .setCurrent(tag)
            } else {
                // Without a usable code both badge and bar are hidden with invisible(), while the
                // no-data branch above uses gone() for the same views.
                holder.containerView!!.findViewById<View>(R.id.vBfRisk).invisible()
                holder.containerView!!.findViewById<View>(R.id.vBfChart).invisible()
            }
        }
    }

    /**
     * Compact weight row. value1 is the weight in kg, and value2 is compared against the BMI
     * bounds in UserConfigMMKV to choose the status.
     */
    private fun fillWeight(holder: Holder, cardModule: CardModule) {
        holder.containerView!!.findViewById<ImageView>(R.id.moduleIcon).setImageResource(R.mipmap.ic_my_weight)
        holder.containerView!!.findViewById<TextView>(R.id.title).text = cardModule.cardName
        holder.containerView!!.findViewById<TextView>(R.id.subTitle).visibility =
            if (cardModule.cardData != null) View.VISIBLE else View.GONE
        holder.containerView!!.findViewById<TextView>(R.id.moduleValue).visibility =
            if (cardModule.cardData != null) View.VISIBLE else View.GONE
        if (cardModule.cardData != null) {
            val data = cardModule.cardData!!
            holder.containerView!!.findViewById<TextView>(R.id.moduleValue).text = SpannedString(
                SpannableStringBuilder().apply {
                    // A weight of zero or below shows "--" in front of the kg unit instead of a
                    // number.
                    append(if (data.value1 > 0) "${data.value1.round(1)}" else "--")
                    inSpans(RelativeSizeSpan(0.5f)) {
                        append(forString(R.string.kg))
                    }
                }
            )
            holder.containerView!!.findViewById<TextView>(R.id.subTitle).text = SpannedString(
                SpannableStringBuilder().apply {
                    var time = ""
                    if (data.recordTime > 0) {
                        time = TimeKit.toPatternString(data.recordTime, "M/d")
                    }
                    append(time)

                    // An absent or empty analyseData ends the subtitle after the date; the BMI
                    // check below runs only when some analysis text exists.
                    if (data.analyseData.isNullOrEmpty()) return@apply

                    append("·")
                    // Both BMI bounds are inclusive. For instance, with bounds 18.5 and 24, a
                    // value2 of 24.0 shows the normal label, and 26.1 shows the analyseData text
                    // in the error colour.
                    if (standard.minBmi <= data.value2 && data.value2 <= standard.maxBmi) {
                        inSpans(ForegroundColorSpan(forColor(R.color.label_normal))) {
                            append(forString(R.string.normal))
                        }
                    } else {
                        inSpans(ForegroundColorSpan(forColor(R.color.label_error))) {
                            append(data.analyseData!!)
                        }
                    }
                }
            )
        }
    }

    /**
     * Large weight card. It follows the same no-data / data split as the other large cards, adding
     * a BMI-based badge and a line chart built from weightListVo.
     */
    private fun fillWeightVer(holder: Holder, position: Int, cardModule: CardModule) {
        if (cardModule.cardData == null) {
            holder
                .containerView!!
                .findViewById<ShapeableImageView>(R.id.vWeightCardBgImage)
                .setImageResource(R.mipmap.xintai_img_weight_def_bg)

            holder.containerView!!.findViewById<TextView>(R.id.vWeightText1).text = cardModule.cardName
            holder.containerView!!.findViewById<TextView>(R.id.vWeightTime).text = ""
            holder.containerView!!.findViewById<View>(R.id.vWeightText2).gone()
            holder.containerView!!.findViewById<TextView>(R.id.vWeightText3).text = cardModule.cardSubName
            holder.containerView!!.findViewById<View>(R.id.vWeightText3).visible()
            holder.containerView!!.findViewById<View>(R.id.vWeightRisk).gone()
            holder.containerView!!.findViewById<View>(R.id.vWeightChart).gone()
        } else {
            val cardData = cardModule.cardData!!
            holder
                .containerView!!
                .findViewById<ShapeableImageView>(R.id.vWeightCardBgImage)
                .setImageResource(0)

            holder.containerView!!.findViewById<TextView>(R.id.vWeightText1).text = cardModule.cardName
            holder.containerView!!.findViewById<TextView>(R.id.vWeightTime).text =
                if (cardData.recordTime > 0L) TimeKit.toPatternString(cardData.recordTime, "M/d") else ""

            val value1 = cardData.value1
            val value2 = cardData.value2

            // The weight is truncated to a whole number here, so 72.9 kg shows as "72", unlike the
            // compact row, which uses round(1). The text is cleared first because the value and
            // unit are appended.
            holder.containerView!!.findViewById<TextView>(R.id.vWeightText2).run {
                visible()
                text = ""
                append(
                    createScaleFontSpan(
                        if (value1 > 0) value1.toInt().toString() else "--",
                        1.4f
                    )
                )
                append(forString(R.string.kg))
            }
            holder.containerView!!.findViewById<View>(R.id.vWeightText3).gone()

            // 设置风险
            val vWeightRisk = holder.containerView!!.findViewById<TextView>(R.id.vWeightRisk)
            // Branch order matters. Missing analysis hides the badge even when the BMI is in
            // range. In-range BMI (inclusive on both ends) shows the normal badge, and anything
            // else shows analyseData with error styling.
            when {
                cardData.analyseData.isNullOrEmpty() -> holder.containerView!!.findViewById<View>(R.id.vWeightRisk)
                    .invisible()
                value2 <= standard.maxBmi && standard.minBmi <= value2 -> {
                    vWeightRisk.visible()
                    vWeightRisk.setText(R.string.normal)
                    vWeightRisk.setTextColor(forColor(R.color.label_normal))
                    vWeightRisk.setBackgroundResource(R.drawable.shape_normal_label)
                }
                else -> {
                    vWeightRisk.visible()
                    vWeightRisk.text = cardData.analyseData
                    vWeightRisk.setTextColor(forColor(R.color.label_error))
                    vWeightRisk.setBackgroundResource(R.drawable.shape_error_label)
                }
            }

            // 设置图表
            if (!cardData.weightListVo.isNullOrEmpty()) {
                holder.containerView!!.findViewById<View>(R.id.vWeightChart).visible()

                // Any String tag marks the chart as already styled, and the tag is written only
                // after styling. A recycled chart therefore gets its style once, and later binds
                // only refill the data.
                if (holder.containerView!!.findViewById<LineChart>(R.id.vWeightChart).tag !is String) {
                    setHomeDataWeightChartStyle(
                        context,
                        holder.containerView!!.findViewById(R.id.vWeightChart)
                    )
                    holder.containerView!!.findViewById<LineChart>(R.id.vWeightChart).tag = "styleSet"
                }

                // Anchors a Calendar at the record time and passes it to the chart filler together
                // with the list; a recordTime of 0 anchors it at the epoch.
                val currentDay = Calendar.getInstance().also {
                    it.timeInMillis = cardData.recordTime
                }

                fillHomeWeightChartData(
                    currentDay,
                    cardData.weightListVo!!,
                    context,
                    holder.containerView!!.findViewById(R.id.vWeightChart)
                )
            } else {
                holder.containerView!!.findViewById<View>(R.id.vWeightChart).gone()
            }
        }
    }

    /**
     * Compact heart-rate row. value1 is shown as a whole number of beats per minute, and the
     * subtitle status depends on whether analyseData is null, empty or filled.
     */
    private fun fillHeart(holder: Holder, cardModule: CardModule) {
        holder.containerView!!.findViewById<ImageView>(R.id.moduleIcon).setImageResource(R.mipmap.ic_my_heart)
        holder.containerView!!.findViewById<TextView>(R.id.title).text = cardModule.cardName
        holder.containerView!!.findViewById<TextView>(R.id.subTitle).visibility =
            if (cardModule.cardData != null) View.VISIBLE else View.GONE
        holder.containerView!!.findViewById<TextView>(R.id.moduleValue).visibility =
            if (cardModule.cardData != null) View.VISIBLE else View.GONE
        if (cardModule.cardData != null) {
            val data = cardModule.cardData!!
            val value1 = data.value1
            holder.containerView!!.findViewById<TextView>(R.id.moduleValue).text = SpannedString(
                SpannableStringBuilder().apply {
                    // toInt() truncates, so 72.8 shows as "72"; zero or below shows "--".
                    append("${if (value1 > 0) value1.toInt() else "--"}")
                    inSpans(RelativeSizeSpan(0.5f)) {
                        append(forString(R.string.beats_per_min))
                    }
                }
            )

            holder.containerView!!.findViewById<TextView>(R.id.subTitle).text = SpannedString(
                SpannableStringBuilder().apply {
                    var time = ""
                    if (data.recordTime > 0) {
                        time = TimeKit.toPatternString(data.recordTime, "M/d")
                    }
                    append(time)
                    // A null analyseData gives the date only. Non-empty text is shown in the error
                    // colour. An empty string means the resting range decides: inside it, "normal"
                    // is appended; outside it, only the "·" remains.
                    if (data.analyseData != null) {
                        append("·")
                        if (data.analyseData!!.isNotEmpty()) {
                            inSpans(ForegroundColorSpan(forColor(R.color.label_error))) {
                                append(data.analyseData!!)
                            }
                        } else {
                            // Both bounds are exclusive. With a range of 60 to 100, a value of 60
                            // or 100 does not count as normal.
                            if (value1 > standard.minRestHr && value1 < standard.maxRestHr) {
                                inSpans(ForegroundColorSpan(forColor(R.color.label_normal))) {
                                    append(forString(R.string.normal))
                                }
                            }
                        }
                    }
                }
            )
        }
    }

    /**
     * Large heart-rate card. Null and empty analyseData are treated alike here, and a line chart
     * is drawn from hrListVo.
     */
    private fun fillHeartVer(holder: Holder, position: Int, cardModule: CardModule) {
        if (cardModule.cardData == null) {
            holder
                .containerView!!
                .findViewById<ShapeableImageView>(R.id.vHeartCardBgImage)
                .setImageResource(R.mipmap.xintai_img_home_hr_def_bg)

            holder.containerView!!.findViewById<TextView>(R.id.vHeartText1).text = cardModule.cardName
            holder.containerView!!.findViewById<TextView>(R.id.vHeartTime).text = ""
            holder.containerView!!.findViewById<View>(R.id.vHeartText2).gone()
            holder.containerView!!.findViewById<TextView>(R.id.vHeartText3).text = cardModule.cardSubName
            holder.containerView!!.findViewById<View>(R.id.vHeartText3).visible()
            holder.containerView!!.findViewById<View>(R.id.vHeartRisk).gone()
            holder.containerView!!.findViewById<View>(R.id.vHeartChart).gone()
        } else {
            val cardData = cardModule.cardData!!
            holder
                .containerView!!
                .findViewById<ShapeableImageView>(R.id.vHeartCardBgImage)
                .setImageResource(0)

            holder.containerView!!.findViewById<TextView>(R.id.vHeartText1).text = cardModule.cardName
            holder.containerView!!.findViewById<TextView>(R.id.vHeartTime).text =
                if (cardData.recordTime > 0L) TimeKit.toPatternString(cardData.recordTime, "M/d") else ""
            val value = cardData.value1

            // The text is cleared before appending, as in the other large cards, to avoid
            // repeating the value on rebind; the rate is truncated to an integer.
            holder.containerView!!.findViewById<TextView>(R.id.vHeartText2).run {
                visible()
                text = ""
                append(
                    createScaleFontSpan(
                        if (value > 0) value.toInt().toString() else "--",
                        1.4f
                    )
                )
                append(forString(R.string.beats_per_min))
            }
            holder.containerView!!.findViewById<View>(R.id.vHeartText3).gone()

            // 设置风险
            val vHeartRisk = holder.containerView!!.findViewById<TextView>(R.id.vHeartRisk)
            // The first branch needs both no analysis and a rate strictly inside the resting
            // range. The second catches no analysis with an out-of-range rate and hides the badge.
            // Any analysis text goes to the error badge, whatever the rate.
            when {
                cardData.analyseData.isNullOrEmpty() && value > standard.minRestHr && value < standard.maxRestHr -> {
                    vHeartRisk.visible()
                    vHeartRisk.setText(R.string.normal)
                    vHeartRisk.setTextColor(forColor(R.color.label_normal))
                    vHeartRisk.setBackgroundResource(R.drawable.shape_normal_label)
                }
                cardData.analyseData.isNullOrEmpty() -> holder.containerView!!.findViewById<View>(R.id.vHeartRisk)
                    .invisible()
                else -> {
                    vHeartRisk.visible()
                    vHeartRisk.text = cardData.analyseData
                    vHeartRisk.setTextColor(forColor(R.color.label_error))
                    vHeartRisk.setBackgroundResource(R.drawable.shape_error_label)
                }
            }

            // 设置图表
            if (!cardData.hrListVo.isNullOrEmpty()) {
                holder.containerView!!.findViewById<View>(R.id.vHeartChart).visible()

                if (holder.containerView!!.findViewById<LineChart>(R.id.vHeartChart).tag !is String) {
                    setHomeDataHrChartStyle(context, holder.containerView!!.findViewById(R.id.vHeartChart))
                    holder.containerView!!.findViewById<LineChart>(R.id.vHeartChart).tag = "styleSet"
                }

                val currentDay = Calendar.getInstance().also {
                    it.timeInMillis = cardData.recordTime
                }

                fillHomeHrChartData(
                    currentDay,
                    cardData.hrListVo!!,
                    context,
                    holder.containerView!!.findViewById(R.id.vHeartChart)
                )
            } else {
                holder.containerView!!.findViewById<View>(R.id.vHeartChart).gone()
            }
        }
    }

    /**
     * Compact blood-pressure row. value1 is read into dbp and value2 into sbp; both are truncated
     * to Int before display and comparison.
     */
    private fun fillBp(holder: Holder, cardModule: CardModule) {
        holder.containerView!!.findViewById<ImageView>(R.id.moduleIcon).setImageResource(R.mipmap.ic_my_bp)
        holder.containerView!!.findViewById<TextView>(R.id.title).text = cardModule.cardName
        holder.containerView!!.findViewById<TextView>(R.id.subTitle).visibility =
            if (cardModule.cardData != null) View.VISIBLE else View.GONE
        holder.containerView!!.findViewById<TextView>(R.id.moduleValue).visibility =
            if (cardModule.cardData != null) View.VISIBLE else View.GONE
        if (cardModule.cardData != null) {
            val data = cardModule.cardData!!
            val dbp = data.value1.toInt()
            val sbp = data.value2.toInt()
            holder.containerView!!.findViewById<TextView>(R.id.moduleValue).text = SpannedString(
                SpannableStringBuilder().apply {
                    // The pair is shown as "sbp/dbp" only when both are above zero. For example,
                    // value2 120.7 and value1 80.2 show "120/80". If either is zero or below, "--"
                    // is shown instead.
                    append(
                        "${
                            if (dbp > 0 && sbp > 0) {
                                "$sbp/$dbp"
                            } else {
                                "--"
                            }
                        }"
                    )
                    inSpans(RelativeSizeSpan(0.5f)) {
                        append(forString(R.string.mmhg))
                    }
                }
            )

            holder.containerView!!.findViewById<TextView>(R.id.subTitle).text = SpannedString(
                SpannableStringBuilder().apply {
                    var time = ""
                    if (data.recordTime > 0) {
                        time = TimeKit.toPatternString(data.recordTime, "M/d")
                    }
                    append(time)
                    // Same pattern as the heart row: null analyseData gives the date only, and
                    // non-empty text is shown as an error. An empty string shows "normal" only
                    // when dbp is above minDBp and sbp is below maxSBp, both strictly.
                    if (data.analyseData != null) {
                        append("·")
                        if (data.analyseData!!.isNotEmpty()) {
                            inSpans(ForegroundColorSpan(forColor(R.color.label_error))) {
                                append(data.analyseData!!)
                            }
                        } else {
                            if (dbp > standard.minDBp && sbp < standard.maxSBp) {
                                inSpans(ForegroundColorSpan(forColor(R.color.label_normal))) {
                                    append(forString(R.string.normal))
                                }
                            }
                        }
                    }
                }
            )
        }
    }

    /**
     * Large blood-pressure card. The badge uses the same rule as the compact row, and the
     * histogram is always shown once data exists.
     */
    private fun fillBpVer(holder: Holder, position: Int, cardModule: CardModule) {
        if (cardModule.cardData == null) {
            holder
                .containerView!!
                .findViewById<ShapeableImageView>(R.id.vBpCardBgImage)
                .setImageResource(R.mipmap.xintai_img_home_bp_def_bg)

            holder.containerView!!.findViewById<TextView>(R.id.vBpText1).text = cardModule.cardName
            holder.containerView!!.findViewById<TextView>(R.id.vBpTime).text = ""
            holder.containerView!!.findViewById<View>(R.id.vBpText2).gone()
            holder.containerView!!.findViewById<TextView>(R.id.vBpText3).text = cardModule.cardSubName
            holder.containerView!!.findViewById<View>(R.id.vBpText3).visible()
            holder.containerView!!.findViewById<View>(R.id.vBpRisk).gone()
            holder.containerView!!.findViewById<View>(R.id.vBpChart).gone()
        } else {
            val cardData = cardModule.cardData!!
            holder
                .containerView!!
                .findViewById<ShapeableImageView>(R.id.vBpCardBgImage)
                .setImageResource(0)

            holder.containerView!!.findViewById<TextView>(R.id.vBpText1).text = cardModule.cardName
            holder.containerView!!.findViewById<TextView>(R.id.vBpTime).text =
                if (cardData.recordTime > 0L) TimeKit.toPatternString(cardData.recordTime, "M/d") else ""
            val dbp = cardData.value1.toInt()
            val sbp = cardData.value2.toInt()

            holder.containerView!!.findViewById<TextView>(R.id.vBpText2).run {
                visible()
                text = ""
                // This createScaleFontSpan call passes only the text, unlike the 1.4f used by the
                // other large cards, so the scale comes from that helper's own default.
                append(
                    createScaleFontSpan(
                        if (dbp > 0 && sbp > 0) "$sbp/$dbp" else "--"
                    )
                )
                append(forString(R.string.mmhg))
            }
            holder.containerView!!.findViewById<View>(R.id.vBpText3).gone()

            // 设置风险
            val vBpRisk = holder.containerView!!.findViewById<TextView>(R.id.vBpRisk)
            when {
                // Normal needs empty or null analysis plus dbp strictly above minDBp and sbp
                // strictly below maxSBp. Empty analysis with values outside those bounds hides the
                // badge, and any analysis text is shown as an error.
                cardData.analyseData.isNullOrEmpty() && dbp > standard.minDBp && sbp < standard.maxSBp -> {
                    vBpRisk.visible()
                    vBpRisk.setText(R.string.normal)
                    vBpRisk.setTextColor(forColor(R.color.label_normal))
                    vBpRisk.setBackgroundResource(R.drawable.shape_normal_label)
                }
                cardData.analyseData.isNullOrEmpty() -> holder.containerView!!.findViewById<View>(R.id.vBpRisk)
                    .invisible()
                else -> {
                    vBpRisk.visible()
                    vBpRisk.text = cardData.analyseData
                    vBpRisk.setTextColor(forColor(R.color.label_error))
                    vBpRisk.setBackgroundResource(R.drawable.shape_error_label)
                }
            }

            // 设置图表
            holder.containerView!!.findViewById<View>(R.id.vBpChart).visible()
            // A null bpListVo is replaced by an empty list, so the histogram is still drawn and
            // receives the same maxSBp and minDBp bounds used for the badge.
            holder.containerView!!.findViewById<BloodPressureHistogram>(R.id.vBpChart)
                .setBloodPressure(cardData.bpListVo ?: arrayListOf(), standard.maxSBp, standard.minDBp)
        }
    }

    /**
     * Compact temperature row. The unit is the literal "°C", and the range check runs before
     * analyseData is looked at.
     */
    private fun fillTemp(holder: Holder, cardModule: CardModule) {
        holder.containerView!!.findViewById<ImageView>(R.id.moduleIcon).setImageResource(R.mipmap.ic_my_temperature)
        holder.containerView!!.findViewById<TextView>(R.id.title).text = cardModule.cardName
        holder.containerView!!.findViewById<TextView>(R.id.subTitle).visibility =
            if (cardModule.cardData != null) View.VISIBLE else View.GONE
        holder.containerView!!.findViewById<TextView>(R.id.moduleValue).visibility =
            if (cardModule.cardData != null) View.VISIBLE else View.GONE
        if (cardModule.cardData != null) {
            val data = cardModule.cardData!!
            val value = data.value1
            holder.containerView!!.findViewById<TextView>(R.id.moduleValue).text = SpannedString(
                SpannableStringBuilder().apply {
                    // A positive value is formatted with round() and its default argument; zero or
                    // below shows "--".
                    append("${if (value > 0) value.round() else "--"}")
                    inSpans(RelativeSizeSpan(0.5f)) {
                        append("°C")
                    }
                }
            )

            holder.containerView!!.findViewById<TextView>(R.id.subTitle).text = SpannedString(
                SpannableStringBuilder().apply {
                    var time = ""
                    if (data.recordTime > 0) {
                        time = TimeKit.toPatternString(data.recordTime, "M/d")
                    }
                    append(time)
                    // Only a non-null analyseData adds the separator. Then a value strictly inside
                    // the temperature range shows "normal" even if analysis text exists. Outside
                    // the range, non-empty text is shown in the error colour, and an empty string
                    // leaves only "·".
                    if (data.analyseData != null) {
                        append("·")
                        if (value > standard.minTemperature && value < standard.maxTemperature) {
                            inSpans(ForegroundColorSpan(forColor(R.color.label_normal))) {
                                append(forString(R.string.normal))
                            }
                        } else {
                            if (data.analyseData!!.isNotEmpty()) {
                                inSpans(ForegroundColorSpan(forColor(R.color.label_error))) {
                                    append(data.analyseData!!)
                                }
                            }
                        }
                    }
                }
            )
        }
    }

    /**
     * Large temperature card. The badge follows the compact row's priority: range first, then
     * analysis text.
     */
    private fun fillTempVer(holder: Holder, position: Int, cardModule: CardModule) {
        if (cardModule.cardData == null) {
            holder
                .containerView!!
                .findViewById<ShapeableImageView>(R.id.vTempCardBgImage)
                .setImageResource(R.mipmap.xintai_img_home_temp_def_bg)

            holder.containerView!!.findViewById<TextView>(R.id.vTempText1).text = cardModule.cardName
            holder.containerView!!.findViewById<TextView>(R.id.vTempTime).text = ""
            holder.containerView!!.findViewById<View>(R.id.vTempText2).gone()
            holder.containerView!!.findViewById<TextView>(R.id.vTempText3).text = cardModule.cardSubName
            holder.containerView!!.findViewById<View>(R.id.vTempText3).visible()
            holder.containerView!!.findViewById<View>(R.id.vTempRisk).gone()
            holder.containerView!!.findViewById<View>(R.id.vTempChart).gone()
        } else {
            val cardData = cardModule.cardData!!
            holder
                .containerView!!
                .findViewById<ShapeableImageView>(R.id.vTempCardBgImage)
                .setImageResource(0)

            holder.containerView!!.findViewById<TextView>(R.id.vTempText1).text = cardModule.cardName
            holder.containerView!!.findViewById<TextView>(R.id.vTempTime).text =
                if (cardData.recordTime > 0L) TimeKit.toPatternString(cardData.recordTime, "M/d") else ""
            val value1 = cardData.value1
            holder.containerView!!.findViewById<TextView>(R.id.vTempText2).run {
                visible()
                text = ""
                append(
                    createScaleFontSpan(
                        "${if (value1 > 0) value1.round() else "--"}",
                        1.4f
                    )
                )
                append("°C")
            }
            holder.containerView!!.findViewById<View>(R.id.vTempText3).gone()

            // 设置风险
            val vBfTagRisk = holder.containerView!!.findViewById<TextView>(R.id.vTempRisk)
            // Unlike the heart and blood-pressure cards, an in-range value shows the normal badge
            // whether or not analyseData is filled. Out of range with no analysis hides the badge.
            when {
                value1 > standard.minTemperature && value1 < standard.maxTemperature -> {
                    vBfTagRisk.visible()
                    vBfTagRisk.setText(R.string.normal)
                    vBfTagRisk.setTextColor(forColor(R.color.label_normal))
                    vBfTagRisk.setBackgroundResource(R.drawable.shape_normal_label)
                }
                cardData.analyseData.isNullOrEmpty() -> {
                    holder.containerView!!.findViewById<View>(R.id.vTempRisk).invisible()
                }
                else -> {
                    vBfTagRisk.visible()
                    vBfTagRisk.text = cardData.analyseData
                    vBfTagRisk.setTextColor(forColor(R.color.label_error))
                    vBfTagRisk.setBackgroundResource(R.drawable.shape_error_label)
                }
            }

            // 设置图表
            holder.containerView!!.findViewById<View>(R.id.vTempChart).visible()
            // The indicator bar always gets value1, including zero or negative values for which
            // the text above shows "--".
            holder.containerView!!.findViewById<IndicatorBar>(R.id.vTempChart)
                .setCurrent(value1.toFloat())
        }
    }

    /**
     * Compact SpO2 row. The value is shown with the percent unit, and the status logic mirrors the
     * heart row.
     */
    private fun fillSpo2h(holder: Holder, cardModule: CardModule) {
        holder.containerView!!.findViewById<ImageView>(R.id.moduleIcon).setImageResource(R.mipmap.ic_my_spo2h)
        holder.containerView!!.findViewById<TextView>(R.id.title).text = cardModule.cardName
        holder.containerView!!.findViewById<TextView>(R.id.subTitle).visibility =
            if (cardModule.cardData != null) View.VISIBLE else View.GONE
        holder.containerView!!.findViewById<TextView>(R.id.moduleValue).visibility =
            if (cardModule.cardData != null) View.VISIBLE else View.GONE
        if (cardModule.cardData != null) {
            val data = cardModule.cardData!!
            val value = data.value1
            holder.containerView!!.findViewById<TextView>(R.id.moduleValue).text = SpannedString(
                SpannableStringBuilder().apply {
                    append(if (value > 0) "${value.round()}" else "--")
                    inSpans(RelativeSizeSpan(0.5f)) {
                        append(forString(R.string.percent))
                    }
                }
            )

            holder.containerView!!.findViewById<TextView>(R.id.subTitle).text = SpannedString(
                SpannableStringBuilder().apply {
                    var time = ""
                    if (data.recordTime > 0) {
                        time = TimeKit.toPatternString(data.recordTime, "M/d")
                    }
                    append(time)

                    if (data.analyseData != null) {
                        append("·")
                        if (data.analyseData!!.isNotEmpty()) {
                            inSpans(ForegroundColorSpan(forColor(R.color.label_error))) {
                                append(data.analyseData!!)
                            }
                        } else {
                            // The value is truncated before the comparison and the bound is
                            // exclusive. For example, 94.9 becomes 94, which is not normal when
                            // minSpo2h is 94, so only "·" follows the date.
                            if (value.toInt() > standard.minSpo2h) {
                                inSpans(ForegroundColorSpan(forColor(R.color.label_normal))) {
                                    append(forString(R.string.normal))
                                }
                            }
                        }
                    }
                }
            )
        }
    }

    /**
     * Large SpO2 card. The badge follows the same empty-analysis-plus-threshold rule, and a
     * histogram is drawn from spo2hListVo.
     */
    private fun fillSpo2hVer(holder: Holder, position: Int, cardModule: CardModule) {
        if (cardModule.cardData == null) {
            holder
                .containerView!!
                .findViewById<ShapeableImageView>(R.id.vSpo2hCardBgImage)
                .setImageResource(R.mipmap.xintai_img_home_spo2h_def_bg)

            holder.containerView!!.findViewById<TextView>(R.id.vSpo2hText1).text = cardModule.cardName
            holder.containerView!!.findViewById<TextView>(R.id.vSpo2hTime).text = ""
            holder.containerView!!.findViewById<View>(R.id.vSpo2hText2).gone()
            holder.containerView!!.findViewById<TextView>(R.id.vSpo2hText3).text = cardModule.cardSubName
            holder.containerView!!.findViewById<View>(R.id.vSpo2hText3).visible()
            holder.containerView!!.findViewById<View>(R.id.vSpo2hRisk).gone()
            holder.containerView!!.findViewById<View>(R.id.vSpo2hChart).gone()
        } else {
            val cardData = cardModule.cardData!!
            holder
                .containerView!!
                .findViewById<ShapeableImageView>(R.id.vSpo2hCardBgImage)
                .setImageResource(0)

            holder.containerView!!.findViewById<TextView>(R.id.vSpo2hText1).text = cardModule.cardName
            holder.containerView!!.findViewById<TextView>(R.id.vSpo2hTime).text =
                if (cardData.recordTime > 0L) TimeKit.toPatternString(cardData.recordTime, "M/d") else ""
            val value1 = cardData.value1
            // The spo2h label is followed directly by the scaled value and the percent unit on the
            // same line, with no line break in between.
            holder.containerView!!.findViewById<TextView>(R.id.vSpo2hText2).run {
                visible()
                text = ""
                append(forString(R.string.spo2h))
                append(
                    createScaleFontSpan(
                        "${if (value1 > 0) value1.round() else "--"}",
                        1.4f
                    )
                )
                append(forString(R.string.percent))
            }
            holder.containerView!!.findViewById<View>(R.id.vSpo2hText3).gone()

            // 设置风险
            val vBfTagRisk = holder.containerView!!.findViewById<TextView>(R.id.vSpo2hRisk)
            when {
                // Normal needs no analysis text and a truncated value strictly above minSpo2h.
                // With no analysis and a value at or below that bound, the badge is hidden; any
                // analysis text is shown as an error.
                cardData.analyseData.isNullOrEmpty() && value1.toInt() > standard.minSpo2h -> {
                    vBfTagRisk.visible()
                    vBfTagRisk.setText(R.string.normal)
                    vBfTagRisk.setTextColor(forColor(R.color.label_normal))
                    vBfTagRisk.setBackgroundResource(R.drawable.shape_normal_label)
                }
                cardData.analyseData.isNullOrEmpty() -> {
                    holder.containerView!!.findViewById<View>(R.id.vSpo2hRisk).invisible()
                }
                else -> {
                    vBfTagRisk.visible()
                    vBfTagRisk.text = cardData.analyseData
                    vBfTagRisk.setTextColor(forColor(R.color.label_error))
                    vBfTagRisk.setBackgroundResource(R.drawable.shape_error_label)
                }
            }

            // The histogram is hidden for a null or empty list; otherwise it gets the list and the
            // same minSpo2h bound used for the badge.
            if (cardData.spo2hListVo.isNullOrEmpty()) {
                holder.containerView!!.findViewById<View>(R.id.vSpo2hChart).gone()
            } else {
                holder.containerView!!.findViewById<View>(R.id.vSpo2hChart).visible()
                holder
                    .containerView!!
                    .findViewById<Spo2Histogram>(R.id.vSpo2hChart)
                    .setSpo2List(cardData.spo2hListVo ?: arrayListOf(), standard.minSpo2h)
            }
        }
    }

    /**
     * Compact sleep row. value1 is a sleep duration in seconds, split into hours and minutes by
     * integer division, and rated against fixed bounds.
     */
    private fun fillSleep(holder: Holder, cardModule: CardModule) {
        holder.containerView!!.findViewById<ImageView>(R.id.moduleIcon).setImageResource(R.mipmap.ic_my_sleep)
        holder.containerView!!.findViewById<TextView>(R.id.title).text = cardModule.cardName
        holder.containerView!!.findViewById<TextView>(R.id.subTitle).visibility =
            if (cardModule.cardData != null) View.VISIBLE else View.GONE
        holder.containerView!!.findViewById<TextView>(R.id.moduleValue).visibility =
            if (cardModule.cardData != null) View.VISIBLE else View.GONE
        if (cardModule.cardData != null) {
            val data = cardModule.cardData!!
            val sleepSeconds = data.value1

            holder.containerView!!.findViewById<TextView>(R.id.moduleValue).text = SpannedString(
                SpannableStringBuilder().apply {
                    // From one hour on, the value shows hours and remaining minutes: 27000 s shows 7
                    // h and 30 min, and leftover seconds are dropped. A value of 60 s or less
                    // shows "--" with the minute unit.
                    if (sleepSeconds >= 3600) {
                        // Integer arithmetic: 27000 s gives 27000 / 3600 = 7 hours and 27000 %
                        // 3600 / 60 = 30 minutes.
                        val sleepSecondsInt = sleepSeconds.toInt()
                        append("${sleepSecondsInt / 3600}")
                        inSpans(RelativeSizeSpan(0.5f)) {
                            append(forString(R.string.hour))
                        }
                        append("${sleepSecondsInt % 3600 / 60}")
                        inSpans(RelativeSizeSpan(0.5f)) {
                            append(forString(R.string.minute))
                        }
                    } else if (sleepSeconds > 60) {
                        val sleepSecondsInt = sleepSeconds.toInt()
                        // The value is below 3600 here, so the % 3600 leaves it unchanged. 90 s
                        // shows 1 minute and 3599 s shows 59 minutes.
                        append("${sleepSecondsInt % 3600 / 60}")
                        inSpans(RelativeSizeSpan(0.5f)) {
                            append(forString(R.string.minute))
                        }
                    } else {
                        append("--")
                        inSpans(RelativeSizeSpan(0.5f)) {
                            append(forString(R.string.minute))
                        }
                    }
                }
            )

            holder.containerView!!.findViewById<TextView>(R.id.subTitle).text = SpannedString(
                SpannableStringBuilder().apply {
                    var time = ""
                    if (data.recordTime > 0) {
                        time = TimeKit.toPatternString(data.recordTime, "M/d")
                    }
                    append(time)
                    // A null analyseData gives the date only. Non-empty text is shown in the error
                    // colour. An empty string rates the duration by fixed limits rather than user
                    // config: above 36000 s is too high, below 21600 s is too low, and anything
                    // from 21600 to 36000 inclusive is normal. For example, 27000 s is normal and
                    // 20000 s is too low.
                    if (data.analyseData != null) {
                        append("·")
                        if (data.analyseData!!.isNotEmpty()) {
                            inSpans(ForegroundColorSpan(forColor(R.color.label_error))) {
                                append(data.analyseData!!)
                            }
                        } else {
                            if (sleepSeconds > 36000) {
                                inSpans(ForegroundColorSpan(forColor(R.color.label_error))) {
                                    append(forString(R.string.too_high))
                                }
                            } else if (sleepSeconds < 21600) {
                                inSpans(ForegroundColorSpan(forColor(R.color.label_error))) {
                                    append(forString(R.string.too_low))
                                }
                            } else {
                                inSpans(ForegroundColorSpan(forColor(R.color.label_normal))) {
                                    append(forString(R.string.normal))
                                }
                            }
                        }
                    }
                }
            )
        }
    }

    /**
     * Large sleep card. It shows hours and minutes, a risk badge, a daily duration chart, and a
     * placeholder when no entry carries a sleep line.
     */
    private fun fillSleepVer(holder: Holder, position: Int, cardModule: CardModule) {
        if (cardModule.cardData == null) {
            holder
                .containerView!!
                .findViewById<ShapeableImageView>(R.id.vSleepCardBgImage)
                .setImageResource(R.mipmap.xintai_img_home_sleep_def_bg)

            holder.containerView!!.findViewById<TextView>(R.id.vSleepText1).text = cardModule.cardName
            holder.containerView!!.findViewById<TextView>(R.id.vSleepTime).text = ""
            holder.containerView!!.findViewById<View>(R.id.vSleepText2).gone()
            holder.containerView!!.findViewById<TextView>(R.id.vSleepText3).text = cardModule.cardSubName
            holder.containerView!!.findViewById<View>(R.id.vSleepText3).visible()
            holder.containerView!!.findViewById<View>(R.id.vSleepRisk).gone()
            holder.containerView!!.findViewById<View>(R.id.vSleepChart).gone()
            holder.containerView!!.findViewById<View>(R.id.vSleepPlaceholder).gone()
        } else {
            val cardData = cardModule.cardData!!
            holder
                .containerView!!
                .findViewById<ShapeableImageView>(R.id.vSleepCardBgImage)
                .setImageResource(0)

            holder.containerView!!.findViewById<TextView>(R.id.vSleepText1).text = cardModule.cardName
            holder.containerView!!.findViewById<TextView>(R.id.vSleepTime).text =
                if (cardData.recordTime > 0L) TimeKit.toPatternString(cardData.recordTime, "M/d") else ""
            val value1 = cardData.value1
            holder.containerView!!.findViewById<TextView>(R.id.vSleepText2).run {
                visible()
                text = ""
                // Uses a strict > 3600, where the compact row uses >=. For example, 5400 s shows 1
                // hrs 30 mins, and 61 s shows 1 mins.
                if (value1 > 3600) {
                    val i = value1.toInt()
                    append(createScaleFontSpan("${i / 3600}", 1.4f))
                    append(forString(R.string.hrs))
                    append(createScaleFontSpan("${i % 3600 / 60}", 1.4f))
                    append(forString(R.string.mins))
                } else if (value1 > 60) {
                    val i = value1.toInt()
                    append(createScaleFontSpan("${i % 3600 / 60}", 1.4f))
                    append(forString(R.string.mins))
                } else {
                    append(createScaleFontSpan("--", 1.4f))
                    append(forString(R.string.mins))
                }
            }
            holder.containerView!!.findViewById<View>(R.id.vSleepText3).gone()

            // 设置风险
            when {
                // Without analysis text the badge text and style come from the same fixed limits
                // as the compact row (above 36000 s too high, below 21600 s too low). With
                // analysis text, that text is shown in error style. This block sets text and style
                // only, not the badge's visibility.
                cardData.analyseData.isNullOrEmpty() -> {
                    when {
                        cardData.value1 > 36000 -> {
                            holder.containerView!!.findViewById<TextView>(R.id.vSleepRisk)
                                .setText(R.string.too_high)
                            holder.containerView!!.findViewById<TextView>(R.id.vSleepRisk)
                                .setTextColor(forColor(R.color.label_error))
                            holder.containerView!!.findViewById<TextView>(R.id.vSleepRisk)
                                .setBackgroundResource(R.drawable.shape_error_label)
                        }
                        cardData.value1 < 21600 -> {
                            holder.containerView!!.findViewById<TextView>(R.id.vSleepRisk)
                                .setText(R.string.too_low)
                            holder.containerView!!.findViewById<TextView>(R.id.vSleepRisk)
                                .setTextColor(forColor(R.color.label_error))
                            holder.containerView!!.findViewById<TextView>(R.id.vSleepRisk)
                                .setBackgroundResource(R.drawable.shape_error_label)
                        }
                        else -> {
                            holder.containerView!!.findViewById<TextView>(R.id.vSleepRisk)
                                .setText(R.string.normal)
                            holder.containerView!!.findViewById<TextView>(R.id.vSleepRisk)
                                .setTextColor(forColor(R.color.label_normal))
                            holder.containerView!!.findViewById<TextView>(R.id.vSleepRisk)
                                .setBackgroundResource(R.drawable.shape_normal_label)
                        }
                    }
                }
                else -> {
                    holder.containerView!!.findViewById<TextView>(R.id.vSleepRisk).text =
                        cardData.analyseData
                    holder.containerView!!.findViewById<TextView>(R.id.vSleepRisk)
                        .setTextColor(forColor(R.color.label_error))
                    holder.containerView!!.findViewById<TextView>(R.id.vSleepRisk)
                        .setBackgroundResource(R.drawable.shape_error_label)
                }
            }

            // The chart area is shown only for a positive duration, while the chart data is still
            // filled below in either case.
            holder.containerView!!.findViewById<View>(R.id.vSleepChart).visibility = if (value1 > 0) {
                View.VISIBLE
            } else {
                View.GONE
            }

            // 睡眠数据中没有任何睡眠曲线时显示占位
            holder
                .containerView!!
                .findViewById<View>(R.id.vSleepPlaceholder)
                .visibility = if (cardData.sleepListVo?.all { it.sleepLine.isNullOrEmpty() } == true) {
                // The placeholder shows when sleepListVo is non-null and every entry's sleepLine
                // is null or empty; an empty list also counts, since all() on no elements is true.
                // A null list makes the safe call yield null, which is not == true, so the
                // placeholder stays gone.
                View.VISIBLE
            } else {
                View.GONE
            }

            // A null sleepListVo is passed as an empty list; the leading true is a flag of the
            // chart helper, whose meaning lies in that helper.
            fillSleepDurationDailyChartData(
                true,
                cardData.sleepListVo ?: arrayListOf(),
                holder.containerView!!.findViewById(R.id.vSleepChart)
            )
        }
    }

    /**
     * Compact exercise row. It shows value1 as a whole step count and only the date as subtitle,
     * with no status label.
     */
    private fun fillSport(holder: Holder, cardModule: CardModule) {
        holder.containerView!!.findViewById<ImageView>(R.id.moduleIcon).setImageResource(R.mipmap.ic_my_bs)
        holder.containerView!!.findViewById<TextView>(R.id.title).text = cardModule.cardName
        holder.containerView!!.findViewById<TextView>(R.id.subTitle).visibility =
            if (cardModule.cardData != null) View.VISIBLE else View.GONE
        holder.containerView!!.findViewById<TextView>(R.id.moduleValue).visibility =
            if (cardModule.cardData != null) View.VISIBLE else View.GONE
        if (cardModule.cardData != null) {
            val data = cardModule.cardData!!
            holder.containerView!!.findViewById<TextView>(R.id.moduleValue).text = SpannedString(
                SpannableStringBuilder().apply {
                    // There is no "--" substitution here: a value of zero shows "0", and fractions
                    // are truncated by toInt().
                    append("${data.value1.toInt()}")
                    inSpans(RelativeSizeSpan(0.5f)) {
                        append(forString(R.string.step))
                    }
                }
            )

            holder.containerView!!.findViewById<TextView>(R.id.subTitle).text = SpannedString(
                SpannableStringBuilder().apply {
                    var time = ""
                    if (data.recordTime > 0) {
                        time = TimeKit.toPatternString(data.recordTime, "M/d")
                    }
                    append(time)
                }
            )
        }
    }

    /**
     * Large exercise card. It shows steps, a calories-and-distance line built from value2 and
     * value3, and a progress bar of steps against the target. There is no risk badge on this card.
     */
    private fun fillSportVer(holder: Holder, position: Int, cardModule: CardModule) {
        if (cardModule.cardData == null) {
            holder
                .containerView!!
                .findViewById<ShapeableImageView>(R.id.vSportCardBgImage)
                .setImageResource(R.mipmap.xintai_img_home_sport_def_bg)

            holder.containerView!!.findViewById<TextView>(R.id.vSportText1).text = cardModule.cardName
            holder.containerView!!.findViewById<TextView>(R.id.vSportTime).text = ""
            holder.containerView!!.findViewById<View>(R.id.vSportText2).gone()
            holder.containerView!!.findViewById<TextView>(R.id.vSportText3).text = cardModule.cardSubName
            holder.containerView!!.findViewById<View>(R.id.vSportText3).visible()
            holder.containerView!!.findViewById<View>(R.id.vSportChart).gone()
        } else {
            val cardData = cardModule.cardData!!
            holder
                .containerView!!
                .findViewById<ShapeableImageView>(R.id.vSportCardBgImage)
                .setImageResource(0)

            holder.containerView!!.findViewById<TextView>(R.id.vSportText1).text = cardModule.cardName
            holder.containerView!!.findViewById<TextView>(R.id.vSportTime).text =
                if (cardData.recordTime > 0L) TimeKit.toPatternString(cardData.recordTime, "M/d") else ""
            holder.containerView!!.findViewById<TextView>(R.id.vSportText2).run {
                visible()
                text = ""
                // The text is cleared before appending; the step count is truncated and scaled to
                // 1.4x with no "--" for zero.
                append(createScaleFontSpan("${cardData.value1.toInt()}", 1.4f))
                append(forString(R.string.step))
            }

            // 设置文案
            fun caloriesAndDistance(data: CardModule.CardData): Pair<String, String> {
                // Above 10000 the calories are divided by 1000 and truncated with the k_cal unit,
                // so 12500 shows "12". From just above 0 up to 10000 the whole number is shown
                // with the cal unit, so exactly 10000 shows "10000". Zero or below gives an empty
                // string.
                val calories = if (data.value2 > 10000) {
                    "${forString(R.string.calorie_consumed)} ${(data.value2 / 1000.0).toInt()} ${
                        forString(R.string.k_cal)
                    }"
                } else if (data.value2 > 0) {
                    "${forString(R.string.calorie_consumed)} ${data.value2.toInt()} ${
                        forString(R.string.cal)
                    }"
                } else {
                    ""
                }

                // Above 1000 metres the distance is shown in km through round(2), for example 2345
                // becomes 2.345 before rounding. From just above 0 to 1000 it is shown in whole
                // metres, and zero or below gives an empty string.
                val distance = if (data.value3 > 1000) {
                    "${forString(R.string.distance)} ${(data.value3 / 1000.0).round(2)} ${
                        forString(R.string.km)
                    }"
                } else if (data.value3 > 0) {
                    "${forString(R.string.distance)} ${data.value3.toInt()} ${
                        forString(R.string.meter)
                    }"
                } else {
                    ""
                }

                return calories to distance
            }

            // Both parts are handed to StringKit.combineString with a full-width comma as
            // separator; how that helper treats an empty part depends on its own code.
            holder.containerView!!.findViewById<TextView>(R.id.vSportText3).text =
                StringKit.combineString("，", *caloriesAndDistance(cardData).toList().toTypedArray())

            // A missing sportStatisticVo or missing field counts as 0.0, which sends the bar to
            // the zero branch below.
            val totalStep = cardData.sportStatisticVo?.totalStep ?: 0.0
            val stepTarget = cardData.sportStatisticVo?.targetStep ?: 0.0
            if (totalStep > 0.0 && stepTarget > 0.0) {
                // The percentage is truncated. 4500 of 10000 gives 45, while 30 of 10000 gives
                // 0.3, which truncates to 0 and is raised to 1 so any recorded steps show a
                // sliver. Above-target values such as 150 are passed as is, and ProgressBar limits
                // them to its maximum.
                val progress = (totalStep / stepTarget * 100).toInt()
                holder.containerView!!.findViewById<ProgressBar>(R.id.vSportChart).progress =
                    if (progress != 0) progress else 1
            } else {
                holder.containerView!!.findViewById<ProgressBar>(R.id.vSportChart).progress = 0
            }
            holder.containerView!!.findViewById<View>(R.id.vSportChart).visible()
        }
    }

    /**
     * Compact blood-sugar row, also the fallback for every unmatched card type. The reading comes
     * from value2, not value1, and the status compares analyseData to one fixed literal.
     */
    private fun fillBloodSugar(holder: Holder, cardModule: CardModule) {
        holder.containerView!!.findViewById<ImageView>(R.id.moduleIcon).setImageResource(R.mipmap.ic_my_bs)
        holder.containerView!!.findViewById<TextView>(R.id.title).text = cardModule.cardName
        holder.containerView!!.findViewById<TextView>(R.id.subTitle).visibility =
            if (cardModule.cardData != null) View.VISIBLE else View.GONE
        holder.containerView!!.findViewById<TextView>(R.id.moduleValue).visibility =
            if (cardModule.cardData != null) View.VISIBLE else View.GONE
        if (cardModule.cardData != null) {
            val data = cardModule.cardData!!
            val value2 = data.value2
            holder.containerView!!.findViewById<TextView>(R.id.moduleValue).text = SpannedString(
                SpannableStringBuilder().apply {
                    // A positive value2 is formatted with round() and its default argument, and
                    // zero or below shows "--"; the unit is mmol/L.
                    append(if (value2 > 0) "${value2.round()}" else "--")
                    inSpans(RelativeSizeSpan(0.5f)) {
                        append(forString(R.string.mmolL))
                    }
                }
            )

            holder.containerView!!.findViewById<TextView>(R.id.subTitle).text = SpannedString(
                SpannableStringBuilder().apply {
                    var time = ""
                    if (data.recordTime > 0) {
                        time = TimeKit.toPatternString(data.recordTime, "M/d")
                    }
                    append(time)
                    // A null analyseData gives the date only. Text equal to the fixed literal is
                    // replaced by the localized normal label in the normal colour. Any other text,
                    // including an empty string, is shown as is in the error colour, so an empty
                    // one leaves just "·".
                    if (data.analyseData != null) {
                        append("·")
                        if (data.analyseData == "血糖正常") {
                            inSpans(ForegroundColorSpan(forColor(R.color.label_normal))) {
                                append(forString(R.string.normal))
                            }
                        } else {
                            inSpans(ForegroundColorSpan(forColor(R.color.label_error))) {
                                append(data.analyseData!!)
                            }
                        }
                    }
                }
            )
        }
    }

    /**
     * Large blood-sugar card. The value line starts with a label taken from bsTypeStringRes, and
     * the indicator bar is fed three values from bsDataByType.
     */
    private fun fillBloodSugarVer(holder: Holder, position: Int, cardModule: CardModule) {
        if (cardModule.cardData == null) {
            holder
                .containerView!!
                .findViewById<ShapeableImageView>(R.id.vBsCardBgImage)
                .setImageResource(R.mipmap.xintai_img_home_bs_def_bg)

            holder.containerView!!.findViewById<TextView>(R.id.vBsText1).text = cardModule.cardName
            holder.containerView!!.findViewById<TextView>(R.id.vBsTime).text = ""
            holder.containerView!!.findViewById<View>(R.id.vBsText2).gone()
            holder.containerView!!.findViewById<TextView>(R.id.vBsText3).text = cardModule.cardSubName
            holder.containerView!!.findViewById<View>(R.id.vBsText3).visible()
            holder.containerView!!.findViewById<View>(R.id.vBsRisk).gone()
            holder.containerView!!.findViewById<View>(R.id.vBsChart).gone()
        } else {
            val cardData = cardModule.cardData!!
            holder
                .containerView!!
                .findViewById<ShapeableImageView>(R.id.vBsCardBgImage)
                .setImageResource(0)

            holder.containerView!!.findViewById<TextView>(R.id.vBsText1).text = cardModule.cardName
            holder.containerView!!.findViewById<TextView>(R.id.vBsTime).text =
                if (cardData.recordTime > 0L) TimeKit.toPatternString(cardData.recordTime, "M/d") else ""
            val value2 = cardData.value2

            holder.containerView!!.findViewById<TextView>(R.id.vBsText2).run {
                visible()
                text = ""
                // The label resource is chosen by CardData itself through bsTypeStringRes; the
                // reading from value2 follows on the next line at 1.4x size.
                append(forString(cardData.bsTypeStringRes))
                append("\n")
                append(
                    createScaleFontSpan(
                        "${if (value2 > 0) value2.round() else "--"}",
                        1.4f
                    )
                )
                append(forString(R.string.mmolL))
            }
            holder.containerView!!.findViewById<View>(R.id.vBsText3).gone()

            // 设置风险
            if (cardData.analyseData.isNullOrEmpty()) {
                holder.containerView!!.findViewById<View>(R.id.vBsRisk).invisible()
            } else {
                holder.containerView!!.findViewById<TextView>(R.id.vBsRisk).visible()
                holder.containerView!!.findViewById<TextView>(R.id.vBsRisk).text = cardData.analyseData
                if (cardData.analyseData == "血糖正常") {
                    holder
                        .containerView!!
                        .findViewById<TextView>(R.id.vBsRisk)
                        .setTextColor(forColor(R.color.label_normal))
                    holder
                        .containerView!!
                        .findViewById<TextView>(R.id.vBsRisk)
                        .setBackgroundResource(R.drawable.shape_normal_label)
                } else {
                    holder
                        .containerView!!
                        .findViewById<TextView>(R.id.vBsRisk)
                        .setTextColor(forColor(R.color.label_error))
                    holder
                        .containerView!!
                        .findViewById<TextView>(R.id.vBsRisk)
                        .setBackgroundResource(R.drawable.shape_error_label)
                }
            }

            // 设置图表
            holder.containerView!!.findViewById<View>(R.id.vBsChart).visible()
            // The bar is always shown when data exists and gets the first, second and third
            // components of bsDataByType, each converted to Float.
            holder.containerView!!.findViewById<IndicatorBar>(R.id.vBsChart)
                .setCurrent(
                    cardData.bsDataByType.first.toFloat(),
                    cardData.bsDataByType.second.toFloat(),
                    cardData.bsDataByType.third.toFloat()
            )
        }
    }

    /**
     * The view type is ignored, so every card type shares item_rv_module_maiyue_home; each fill
     * routine therefore looks up only the view ids it needs inside that one layout.
     */
    override fun setViewLayout(type: Int): Int {
        return R.layout.item_rv_module_maiyue_home
    }
}
