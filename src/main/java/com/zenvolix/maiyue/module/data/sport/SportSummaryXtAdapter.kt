/*
 * Binds sport summary cards in a grid, one card per SubModule, and fills each card according to
 * its itemDict.itemType. fillContent first resets the shared header (icon, name, date label,
 * visibility) and returns early when itemData is null. Otherwise it picks a date label and hands
 * off to one build method per type. Those methods format values as spannable text whose unit or
 * goal suffix is shrunk and recoloured. A single lazily created Calendar is shared by
 * calWeekRangeString and buildStepSubModule, and both overwrite its time before using it.
 */
package com.zenvolix.maiyue.module.data.sport

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.entity.Sport
import com.zenvolix.maiyue.entity.SubModule
import com.zenvolix.maiyue.image.ImageKit
import com.zenvolix.maiyue.tools.fillSportSubModuleChartData
import com.zenvolix.maiyue.tools.forString
import com.zenvolix.maiyue.tools.getWeekFirstDayTime
import com.zenvolix.maiyue.tools.getWeekLastDayTime
import com.zenvolix.maiyue.tools.setSportSubModuleChartStyle
import com.zenvolix.maiyue.view.VO2MaxIndicator
import com.github.mikephil.charting.charts.BarChart
import com.google.gson.JsonParser
import com.jstudio.jkit.JsonKit
import com.jstudio.jkit.ResKit
import com.jstudio.jkit.TimeKit
import com.jstudio.jkit.UIKit
import com.jstudio.jkit.adapter.ListAdapter
import com.jstudio.jkit.round
import java.util.ArrayList
import java.util.Calendar

class SportSummaryXtAdapter(
    context: Context,
    recyclerView: RecyclerView,
    private val nestedScrollView: NestedScrollView
) : ListAdapter<SubModule>(context) {

    /**
     * If the manager is a GridLayoutManager, position 0 takes 11 spans and position 1 takes 9,
     * which sum to the 20 spans given to every later position; any other manager is left
     * unchanged.
     */
    init {
        (recyclerView.layoutManager as? GridLayoutManager)?.let { layoutManager ->
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (position == 0) 11 else if (position == 1) 9 else 20
                }
            }
        }
    }

    /**
     * Each position gets its own view type, so RecyclerView never reuses a holder made for one
     * position at another, and setViewLayout can choose a layout by position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * The type is the position, so only the item at index 2 gets the bar-chart layout, whatever
     * its itemType; all other positions share the summary layout.
     */
    override fun setViewLayout(type: Int): Int {
        return if (type == 2)
            R.layout.item_rv_sport_step_with_bar_chart
        else
            R.layout.item_rv_sport_record_summary_xt
    }

    /**
     * Shared by calWeekRangeString and buildStepSubModule; each sets timeInMillis before reading
     * it.
     */
    private val calendar: Calendar by lazy { Calendar.getInstance() }

    override fun fillContent(holder: Holder, position: Int, entity: SubModule) {

        // A null image URL is passed on as an empty string rather than null.
        ImageKit.with(context).load(entity.itemDict.itemImg ?: "")
            .into(holder.containerView.findViewById<ImageView>(R.id.subModuleIcon))

        val itemData = entity.itemData
        holder.containerView.findViewById<TextView>(R.id.subModuleName).text =
            entity.itemDict.itemName
        // Cleared first so a card with no itemData shows no date.
        holder.containerView.findViewById<TextView>(R.id.subModuleTime).text = ""
        holder.containerView.findViewById<View>(R.id.subModuleData1).visibility =
            if (itemData != null) View.VISIBLE else View.GONE

        // The "sport_week" card is disabled, and its date label is hidden on the next statement.
        holder.containerView.findViewById<ConstraintLayout>(R.id.subModuleLayout).isEnabled =
            entity.itemDict.itemType != "sport_week"

        holder.containerView.findViewById<View>(R.id.subModuleTime).visibility =
            if (entity.itemDict.itemType != "sport_week") View.VISIBLE else View.GONE

        // Without itemData only the header is bound, and the data view stays hidden.
        if (itemData == null) {
            return
        }
        // sport_step shows a week range and the distance and VO2 cards show a single MM/dd date;
        // every other type keeps an empty label.
        holder.containerView.findViewById<TextView>(R.id.subModuleTime).text =
            when (entity.itemDict.itemType) {
                "sport_step" -> {
                    calWeekRangeString(itemData.recordTime)
                }
                "sport_distance" -> {
                    TimeKit.toPatternString(itemData.recordTime, "MM/dd")
                }
                "oxygen_uptake" -> {
                    TimeKit.toPatternString(itemData.recordTime, "MM/dd")
                }
                else -> ""
            }

        // Types not listed here, including unknown ones, get only the header binding above.
        when (entity.itemDict.itemType) {
            "sport_duration" -> {
                buildWeekSportDurationSubModule(holder, entity)
            }
            "sport_step" -> {
                buildStepSubModule(holder, entity)
            }
            "sport_week" -> {
                buildWeekDaysSubModule(holder, entity)
            }
            "sport_distance" -> {
                buildDistanceSubModule(holder, entity)
            }
            "oxygen_uptake" -> {
                buildVO2MaxSubModule(holder, entity)
            }
        }
    }

    /**
     * 构建本周运动时长模块显示
     */
    private fun buildWeekSportDurationSubModule(holder: Holder, entity: SubModule) {
        // fillContent has already returned when itemData is null, so the let blocks below never
        // produce the text "null".
        val dataView = holder.containerView.findViewById<TextView>(R.id.subModuleData1)

        //当前时长 / 目标时长
        val builder = SpannableStringBuilder()
        // The value is divided by 60 with integer division, e.g. numberValue 3725.0 becomes 3725 /
        // 60 = 62.
        builder.append("${entity.itemData?.let { it.numberValue.toInt() / 60 }}")

        val colorSpan = ForegroundColorSpan(ResKit.forAttrColor(context, R.attr.text_4))
        val start = builder.length
        val relativeSizeSpan = RelativeSizeSpan(0.4f)
        // start and start1 are the same index, so the colour span and the 0.4 size span both cover
        // only the "/ goal unit" suffix, and the leading value keeps full size and default colour.
        val start1 = builder.length
        builder.append("/ ${entity.itemData?.let { it.numberValue2.toInt() }}${forString(R.string.minute)}")
        builder.setSpan(
            relativeSizeSpan,
            start1, builder.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        builder.setSpan(
            colorSpan,
            start, builder.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )

        // The builder is copied into an immutable SpannedString before it is shown.
        dataView.text = SpannedString(builder)
    }

    /**
     * 构建本周运动天数模块显示
     */
    private fun buildWeekDaysSubModule(holder: Holder, entity: SubModule) {
        val dataTimeTag = holder.containerView.findViewById<View>(R.id.subModuleTime)
        // This repeats the GONE that fillContent already set for the "sport_week" type.
        UIKit.gone(dataTimeTag)

        val dataView = holder.containerView.findViewById<TextView>(R.id.subModuleData1)
        //当前天 / 目标天
        val builder = SpannableStringBuilder()
        builder.append("${entity.itemData?.let { it.numberValue.toInt() }}")

        val colorSpan = ForegroundColorSpan(ResKit.forAttrColor(context, R.attr.text_4))
        val start = builder.length
        val relativeSizeSpan = RelativeSizeSpan(0.4f)
        val start1 = builder.length
        // The goal suffix is laid out as in the duration card, but numberValue2 is shown as is and
        // followed by the day_format string.
        builder.append(
            "/ ${entity.itemData?.let { it.numberValue2.toInt() }}${forString(
                R.string.day_format
            )}"
        )
        builder.setSpan(
            relativeSizeSpan,
            start1, builder.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        builder.setSpan(
            colorSpan,
            start, builder.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )

        dataView.text = SpannedString(builder)
    }

    /**
     * 构建今日运动计步模块显示
     */
    private fun buildStepSubModule(holder: Holder, entity: SubModule) {
        holder.containerView.findViewById<TextView>(R.id.dayTitle)
            .setText(R.string.total_step_of_day)
        holder.containerView.findViewById<TextView>(R.id.everyDayTitle)
            .setText(R.string.goal_of_day)


        // The current value and the goal are shown as whole numbers, truncated by toInt.
        holder.containerView.findViewById<TextView>(R.id.subModuleData1).text =
            "${entity.itemData?.let { it.numberValue.toInt() }}"
        holder.containerView.findViewById<TextView>(R.id.subModuleData2).text =
            "${entity.itemData?.let { it.numberValue2.toInt() }}"

        val chart = holder.containerView.findViewById<BarChart>(R.id.subModuleStepChart)!!
        // The String tag marks a chart that has already been styled. Because of it, the goal from
        // numberValue2 (or 6000 if absent) is applied only at the first bind of this view.
        if (chart.tag !is String) {
            setSportSubModuleChartStyle(
                context,
                holder.containerView.findViewById(R.id.subModuleStepChart),
                nestedScrollView,
                entity.itemData?.let { it.numberValue2.toInt() } ?: 6000
            )
            holder.containerView.findViewById<BarChart>(R.id.subModuleStepChart).tag =
                "step_bar_chart"
        }

        entity.itemData?.let {
            // This resets the shared calendar to the record time, replacing whatever
            // calWeekRangeString left in it, before the calendar is passed to the chart filler.
            calendar.timeInMillis = it.recordTime
        }
        val list: ArrayList<Sport> =
            try {
                // Any failure gives an empty list: null data (through !!), text that is not a JSON
                // array, an element Gson rejects, or a failed cast.
                JsonParser.parseString(entity.itemData?.data!!).asJsonArray.map {
                    JsonKit.getInstance().fromJson(it, Sport::class.java)
                } as ArrayList<Sport>
            } catch (e: Exception) {
                arrayListOf()
            }

        // The tip shows for an empty list, but the chart is still filled below with that empty
        // list.
        holder.containerView.findViewById<View>(R.id.noDataTip).visibility = if (list.isEmpty()) {
            View.VISIBLE
        } else {
            View.GONE
        }
        fillSportSubModuleChartData(
            calendar,
            list,
            context,
            holder.containerView.findViewById<BarChart>(R.id.subModuleStepChart)
        )
    }

    /**
     * 构建最近运动距离模块显示
     */
    private fun buildDistanceSubModule(holder: Holder, entity: SubModule) {
        entity.itemData?.let { data ->
            val distanceValue: String
            val unitName: String
            // Below 1000 the whole number is shown with the meter unit, e.g. 850.7 shows "850".
            // From 1000 up the value is divided by 1000 and rounded to two places, e.g. 12345
            // becomes 12.345 before rounding, shown with the kilometer unit.
            if (data.numberValue < 1000) {
                distanceValue = data.numberValue.toInt().toString()
                unitName = forString(R.string.meter)
            } else {
                distanceValue = round(data.numberValue / 1000, 2)
                unitName = forString(R.string.kilometer)
            }

            val dataView = holder.containerView.findViewById<TextView>(R.id.subModuleData1)

            //value / m or km
            val builder = SpannableStringBuilder()
            // The unit follows the number with no space, and only the unit is shrunk and
            // recoloured.
            builder.append(distanceValue)

            val colorSpan = ForegroundColorSpan(ResKit.forAttrColor(context, R.attr.text_4))
            val start = builder.length
            val relativeSizeSpan = RelativeSizeSpan(0.4f)
            val start1 = builder.length
            builder.append(unitName)
            builder.setSpan(
                relativeSizeSpan,
                start1, builder.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            builder.setSpan(
                colorSpan,
                start, builder.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )

            dataView.text = SpannedString(builder)
        }
    }

    /**
     * 构建摄氧量显示
     */
    private fun buildVO2MaxSubModule(holder: Holder, entity: SubModule) {
        // This returns before touching the views when itemData is null.
        val vo2MaxValue = entity.itemData?.numberValue ?: return

        val dataView = holder.containerView.findViewById<TextView>(R.id.subModuleData1)

        //vo2Max value / unit
        val builder = SpannableStringBuilder()
        builder.append(round(vo2MaxValue))

        val colorSpan = ForegroundColorSpan(ResKit.forAttrColor(context, R.attr.text_4))
        val start = builder.length
        val relativeSizeSpan = RelativeSizeSpan(0.4f)
        val start1 = builder.length
        // Unlike the distance card, a space is placed before the unit, and the space is styled
        // with it.
        builder.append(" " + forString(R.string.vo2_max_unit))
        builder.setSpan(
            relativeSizeSpan,
            start1, builder.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        builder.setSpan(
            colorSpan,
            start, builder.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )

        dataView.text = SpannedString(builder)

        // A null analyseValue falls back to index 6, and a fractional value is truncated by toInt.
        val indicatorIndex = entity.itemData?.analyseValue?.toInt() ?: 6
        UIKit.visible(holder.containerView.findViewById(R.id.vo2MaxIndicator))

        holder.containerView.findViewById<VO2MaxIndicator>(R.id.vo2MaxIndicator)
            .setIndexLocation(indicatorIndex)
    }

    private fun calWeekRangeString(recordTime: Long): String {
        // A zero timestamp is treated as no record and gives an empty label.
        if (recordTime == 0L) return ""

        // This overwrites the shared calendar, and the week's first and last days are read from
        // that calendar.
        calendar.timeInMillis = recordTime
        val weekStart = getWeekFirstDayTime(calendar)
        val weekEnd = getWeekLastDayTime(calendar)
        // This produces "MM/dd ~ MM/dd", for example "03/04 ~ 03/10".
        return "${TimeKit.toPatternString(weekStart, "MM/dd")} ~ ${
            TimeKit.toPatternString(
                weekEnd,
                "MM/dd"
            )
        }"
    }
}
