/*
 * Shows the user's VO2 max reference levels and charts for a day, week, month or year, with
 * controls to move between dates. showContent puts the latest date with data into the intent.
 * initialize styles the three bar charts, moves the four period calendars to that date and builds
 * the colour legend. bindEvent wires the tabs, chart selection and date buttons. doExtra fetches
 * the selected family member's basic info, or falls back to the stored user, fills the reference
 * table for that sex and age, and then calls onSetDate. onSetDate is the shared refresh step: it
 * loads the selected tab's data and updates the date label and the next button, and later resumes
 * call it again.
 */
package com.zenvolix.maiyue.module.data.sport

import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.RelativeSizeSpan
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.forEachIndexed
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.RecyclerView

import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonActivity
import com.zenvolix.maiyue.entity.VO2MaxItem
import com.zenvolix.maiyue.mmkv.UserConfigMMKV
import com.zenvolix.maiyue.module.h5.ShowWebActivity
import com.zenvolix.maiyue.network.getRequest
import com.zenvolix.maiyue.tools.addPaddingItemDecoration
import com.zenvolix.maiyue.tools.forColor
import com.zenvolix.maiyue.tools.forString
import com.zenvolix.maiyue.tools.setVO2MaxMultiDaysChartStyle
import com.zenvolix.maiyue.view.CenterImageSpan
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.android.material.tabs.TabLayout
import com.jstudio.jkit.ResKit.forAttrColor
import com.jstudio.jkit.TimeKit
import com.jstudio.jkit.TimeKit.getMonth
import com.jstudio.jkit.TimeKit.getYear
import com.jstudio.jkit.TimeKit.setToMax
import com.jstudio.jkit.TimeKit.setToMin
import com.jstudio.jkit.TimeKit.toPatternString
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter
import com.jstudio.jkit.round

import java.util.Calendar

import kotlinx.coroutines.Job

import rxhttp.toParser
import rxhttp.tryAwait

class MaxOxygenUptakeActivity : CommonActivity() {

    companion object {
        /**
         * Level colours, index-aligned with resIdList, so table row or legend entry i gets colour
         * i and label i.
         */
        private val colorList = intArrayOf(
            forColor(R.color.label_5),
            forColor(R.color.label_9),
            forColor(R.color.label_8),
            forColor(R.color.label_warning),
            forColor(R.color.label_error)
        )
        /**
         * Level label resources, in the same order as colorList.
         */
        private val resIdList = intArrayOf(
            R.string.excellent,
            R.string.very_good,
            R.string.fine,
            R.string.fairly,
            R.string.atrocious
        )

        /**
         * The extras go under "arg1" and "arg2". latestDateWithData and questionFinishFlag read
         * them back, using the current time and true when the extra is absent.
         */
        fun showContent(context: Context, latestDateWithData: Long?, questionFinishFlag: Boolean?) {
            val intent = Intent(context, MaxOxygenUptakeActivity::class.java)
            intent.putExtra("arg1", latestDateWithData)
            intent.putExtra("arg2", questionFinishFlag)
            context.startActivity(intent)
        }

        /**
         * Binds one row for each [upper, lower] pair from getUserVO2MaxRange. The row position
         * picks colour and label through position % 5, so a sixth row would reuse the first row's
         * colour and label.
         */
        class VO2MaxRefAdapter(context: Context) : ListAdapter<DoubleArray>(context, null) {

            override fun setViewLayout(type: Int) = R.layout.item_rv_max_oxygen_uptake_reference

            override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: DoubleArray) {
                // mutate: the tint stays on this row's dot, not on the state every drawable of the
                // resource shares
                val drawable = ContextCompat.getDrawable(context, R.drawable.ic_normal_dot_marker)?.mutate()
                drawable?.setTint(colorList[position % 5])
                holder.containerView!!.findViewById<ImageView>(R.id.labelDot).setImageDrawable(drawable)
                holder.containerView!!.findViewById<TextView>(R.id.levelText).setText(resIdList[position % 5])
                // Only two-value pairs get range text; other rows show just the dot and the label.
                if (entity.size != 2) {
                    return
                }
                // A zero lower bound marks the bottom row, shown as below its upper value. A 100.0
                // upper bound marks the top row, shown as at least lower + 0.1. Middle rows add
                // 0.1 to the lower bound, so a row's shown lower bound sits 0.1 above the upper
                // bound shown on the row below it. Row 3 is the exception and shows its lower
                // bound unchanged. Example: [42.0, 38.0] at row 1 shows 38.1~42.0, each number
                // formatted by round().
                if (entity.last() == 0.0) {
                    holder.containerView!!.findViewById<TextView>(R.id.levelRange).text = "<${entity.first().round()}"
                } else if (entity.first() == 100.0) {
                    holder.containerView!!.findViewById<TextView>(R.id.levelRange).text = "≥${(entity.last() + 0.1).round()}"
                } else if (position == 3) {
                    holder.containerView!!.findViewById<TextView>(R.id.levelRange).text = "${entity.last().round()}~${entity.first().round()}"
                } else {
                    holder.containerView!!.findViewById<TextView>(R.id.levelRange).text = "${(entity.last() + 0.1).round()}~${entity.first().round()}"
                }
            }

        }
    }

    /**
     * Assigned in initialize and used inside doExtra's coroutine, so initialize must run before
     * that coroutine reaches setData.
     */
    private lateinit var vO2MaxRefAdapter: VO2MaxRefAdapter
    /**
     * Lazy, so the intent is read on first use rather than at construction.
     */
    private val latestDateWithData by lazy { intent.getLongExtra("arg1", System.currentTimeMillis()) }
    val questionFinishFlag by lazy { intent.getBooleanExtra("arg2", true) }
    var loadChartJob: Job? = null
    /**
     * Captured once, when the activity is created. onSetDate compares each period cursor with it
     * to decide whether the next button is enabled.
     */
    private val nowCalendar = Calendar.getInstance()
    /**
     * Each tab has its own cursor, so moving through one period view leaves the others where they
     * were.
     */
    val dayCalendar = Calendar.getInstance()
    val weekCalendar = Calendar.getInstance()
    val monthCalendar = Calendar.getInstance()
    val yearCalendar = Calendar.getInstance()
    fun getDayStr() = dayCalendar.timeInMillis.toPatternString("yyyy-MM-dd")
    /**
     * Works on a copy, so clamping to the week's first and last day does not move weekCalendar.
     * The week boundaries follow the Calendar's locale settings, and the result reads "start ~
     * end" in yyyy-MM-dd.
     */
    fun getWeekStr(): String {
        val cloneCalendar = Calendar.getInstance()
        cloneCalendar.timeInMillis = weekCalendar.timeInMillis
        val min = cloneCalendar.setToMin(Calendar.DAY_OF_WEEK).timeInMillis
        val max = cloneCalendar.setToMax(Calendar.DAY_OF_WEEK).timeInMillis
        return "${min.toPatternString("yyyy-MM-dd")} ~ ${max.toPatternString("yyyy-MM-dd")}"
    }

    fun getMonthStr() = monthCalendar.toPatternString("yyyy-MM")
    fun getYearStr() = yearCalendar.toPatternString("yyyy")

    override fun initialize() {
        setAppBarTitle(R.string.max_oxygen_uptake)
        vO2MaxRefAdapter = VO2MaxRefAdapter(this)
        findViewById<RecyclerView>(R.id.vo2MaxRecyclerView).adapter = vO2MaxRefAdapter
        findViewById<RecyclerView>(R.id.vo2MaxRecyclerView).addPaddingItemDecoration()

        // All three charts are styled with the same NestedScrollView.
        setVO2MaxMultiDaysChartStyle(this, findViewById<BarChart>(R.id.chartWeekly), findViewById<NestedScrollView>(R.id.nestedScrollView))
        setVO2MaxMultiDaysChartStyle(this, findViewById<BarChart>(R.id.chartMonthly), findViewById<NestedScrollView>(R.id.nestedScrollView))
        setVO2MaxMultiDaysChartStyle(this, findViewById<BarChart>(R.id.chartYearly), findViewById<NestedScrollView>(R.id.nestedScrollView))
        // Every period view opens on the period that contains the latest recorded date.
        dayCalendar.timeInMillis = latestDateWithData
        weekCalendar.timeInMillis = latestDateWithData
        monthCalendar.timeInMillis = latestDateWithData
        yearCalendar.timeInMillis = latestDateWithData
        // The legend is built once, because it does not depend on the user's data.
        buildDotLabels(findViewById(R.id.labelTextView))
    }

    override fun setViewLayout() = R.layout.activity_max_oxygen_uptake
    override fun bindEvent() {
        findViewById<ImageView>(R.id.appBarLeftButton).setOnClickListener { onBackPressedSupport() }
        findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // only the container child at tab position + 1 stays visible
                findViewById<FrameLayout>(R.id.chartViewContainer).forEachIndexed { index, view ->
                    view.isVisible = index == tab.position + 1
                }
                // titles and loads the tab's period, and enables the next button for it
                onSetDate()
            }

            override fun onTabReselected(tab: TabLayout.Tab) {}
            override fun onTabUnselected(tab: TabLayout.Tab) {}
        })
        // Type 7 makes setTouchInfo title the value as MM/dd; the monthly chart passes 7 as well.
        findViewById<BarChart>(R.id.chartWeekly).setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            override fun onValueSelected(e: Entry, h: Highlight) {
                setTouchInfo(e.data as? VO2MaxItem, 7)
            }

            override fun onNothingSelected() {
                setTouchInfo(null, 7)
            }
        })
        findViewById<BarChart>(R.id.chartMonthly).setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            override fun onValueSelected(e: Entry, h: Highlight) {
                setTouchInfo(e.data as? VO2MaxItem, 7)
            }

            override fun onNothingSelected() {
                setTouchInfo(null, 7)
            }
        })
        // Type 12 switches the title to the month format string resource.
        findViewById<BarChart>(R.id.chartYearly).setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            override fun onValueSelected(e: Entry, h: Highlight) {
                setTouchInfo(e.data as? VO2MaxItem, 12)
            }

            // With null data, setTouchInfo only resets the placeholders, so the type passed here
            // has no effect.
            override fun onNothingSelected() {
                setTouchInfo(null, 7)
            }
        })
        findViewById<ImageView>(R.id.previousDate).setOnClickListener { previous(this) }
        findViewById<ImageView>(R.id.nextDate).setOnClickListener { next(this) }
        findViewById<TextView>(R.id.selectedDate).setOnClickListener { pickDate(this) }
        findViewById<TextView>(R.id.evaluateSport).setOnClickListener { ShowWebActivity.showEvaluationDetail(this, 24) }
    }

    /**
     * With no stored user, nothing loads here, and the first onResume skips loading as well. Data
     * then first appears on a later resume.
     */
    override fun doExtra() {
        val localUserInfo = UserConfigMMKV.user ?: return
        rxLifeScope.launch {
            // The request is keyed by the selected family member and the logged-in user's uid. The
            // views are updated inside the coroutine once the request finishes.
            val params = HashMap<String, Any?>()
            params["familyUserId"] = UserConfigMMKV.selectedFamilyId
            params["mainUserId"] = UserConfigMMKV.user?.uid
            val result = getRequest("/family/getFmBasic", params)
                .toParser(UserResultParser())
                .tryAwait()
            // fall back to the locally stored user when the request fails
            val userInfo = result ?: localUserInfo
            // The title and the table both come from the same resolved userInfo, so they always
            // describe the same sex and age.
            findViewById<TextView>(R.id.referenceWithAgeSex).buildVO2MaxRangeTitle(userInfo.sex, userInfo.age)
            vO2MaxRefAdapter.setData(getUserVO2MaxRange(userInfo.sex, userInfo.age))
            // Chart data is requested only after the reference table is filled.
            onSetDate()
        }
    }

    /**
     * Stays false until the first onResume.
     */
    private var hasLoaded = false
    override fun onResume() {
        super.onResume()
        // the first resume is skipped, doExtra loads the data then
        val wasLoaded = hasLoaded
        hasLoaded = true
        if (!wasLoaded) return
        onSetDate()
    }

    /**
     * Starts the data load for the selected tab, then sets its label. Tab 0 is the day view, 1 the
     * week, 2 the month, and any other position the year. The next button is disabled while the
     * cursor is in the current period. The month check compares "yyyy-MM" strings, and the year
     * check compares year numbers.
     */
    fun onSetDate() {
        fetchChartData()
        when (findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition) {
            0 -> {
                findViewById<TextView>(R.id.selectedDate).text = getDayStr()
                findViewById<ImageView>(R.id.nextDate).isEnabled = !TimeKit.isSameDay(nowCalendar, dayCalendar)
            }

            1 -> {
                findViewById<TextView>(R.id.selectedDate).text = getWeekStr()
                findViewById<ImageView>(R.id.nextDate).isEnabled = !TimeKit.isSameWeek(nowCalendar, weekCalendar)
            }

            2 -> {
                findViewById<TextView>(R.id.selectedDate).text = getMonthStr()
                findViewById<ImageView>(R.id.nextDate).isEnabled = getMonthStr() != nowCalendar.toPatternString("yyyy-MM")
            }

            else -> {
                findViewById<TextView>(R.id.selectedDate).text = getYearStr()
                findViewById<ImageView>(R.id.nextDate).isEnabled = nowCalendar.getYear() != yearCalendar.getYear()
            }
        }
    }

    /**
     * Null data resets both fields to placeholders. Types 7 and 30 title the value with MM/dd, and
     * 12 uses the month format resource. Any other type leaves the previous title text in place.
     */
    fun setTouchInfo(data: VO2MaxItem?, type: Int) {
        if (data == null) {
            findViewById<TextView>(R.id.chartValue).text = "--"
            findViewById<TextView>(R.id.chartTitle).text = "--:--"
            return
        }
        findViewById<TextView>(R.id.chartValue).text = data.vo2Max.round()
        when (type) {
            7, 30 -> {
                findViewById<TextView>(R.id.chartTitle).text = data.recordTime.toPatternString("MM/dd")
            }

            12 -> {
                findViewById<TextView>(R.id.chartTitle).text = data.recordTime.toPatternString(forString(R.string.mm_date_format))
            }

            else -> {}
        }
    }

    /**
     * Dispatches on the selected tab. A position outside 0 to 3, such as -1 when no tab is
     * selected, loads nothing.
     */
    private fun fetchChartData() {
        when (findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition) {
            0 -> fetchDailyData(this)
            1 -> fetchWeeklyData(this)
            2 -> fetchMonthlyData(this)
            3 -> fetchYearlyData(this)
        }
    }


    /**
     * Picks a reference array by sex (1 for male, 0 for female, any other value uses the male
     * 20–29 table) and by age band. Ages under 20 share the 20s table, and ages 80 and over share
     * the 70s table. Age 20 matches the male 0..20 branch first, which yields the same table as
     * 20..29.
     */
    fun getUserVO2MaxRange(userSex: Int, userAge: Int): MutableList<DoubleArray> {
        val oxygenRange: DoubleArray = when (userSex) {
            1 -> {
                when (userAge) {
                    in 0..20 -> {
                        UserConfigMMKV.maleVO2MaxRef2
                    }

                    in 20..29 -> {
                        UserConfigMMKV.maleVO2MaxRef2
                    }

                    in 30..39 -> {
                        UserConfigMMKV.maleVO2MaxRef3
                    }

                    in 40..49 -> {
                        UserConfigMMKV.maleVO2MaxRef4
                    }

                    in 50..59 -> {
                        UserConfigMMKV.maleVO2MaxRef5
                    }

                    in 60..69 -> {
                        UserConfigMMKV.maleVO2MaxRef6
                    }

                    in 70..79 -> {
                        UserConfigMMKV.maleVO2MaxRef7
                    }

                    else -> {
                        UserConfigMMKV.maleVO2MaxRef7
                    }
                }
            }

            0 -> {
                when (userAge) {
                    in 0..19 -> {
                        UserConfigMMKV.femaleVO2MaxRef2
                    }

                    in 20..29 -> {
                        UserConfigMMKV.femaleVO2MaxRef2
                    }

                    in 30..39 -> {
                        UserConfigMMKV.femaleVO2MaxRef3
                    }

                    in 40..49 -> {
                        UserConfigMMKV.femaleVO2MaxRef4
                    }

                    in 50..59 -> {
                        UserConfigMMKV.femaleVO2MaxRef5
                    }

                    in 60..69 -> {
                        UserConfigMMKV.femaleVO2MaxRef6
                    }

                    in 70..79 -> {
                        UserConfigMMKV.femaleVO2MaxRef7
                    }

                    else -> {
                        UserConfigMMKV.femaleVO2MaxRef7
                    }
                }
            }

            else -> {
                UserConfigMMKV.maleVO2MaxRef2
            }
        }
        // pair each reference value with the one before it, starting from the last
        val rangeList = mutableListOf<DoubleArray>()
        // Example: a six-value array [a0..a5] gives five pairs, [a5,a4], [a4,a3] … [a1,a0], one
        // per level row. The adapter reads first as the upper bound and last as the lower. An
        // array of n values gives n−1 pairs, and an empty or single-value array gives none.
        for (i in (oxygenRange.size - 1) downTo 1) {
            rangeList.add(doubleArrayOf(oxygenRange[i], oxygenRange[i - 1]))
        }
        return rangeList
    }

    /**
     * The ImageSpan only supplies the dot drawable; each legend entry gets its own tinted copy.
     */
    private fun buildDotLabels(textView: TextView) {
        val imageSpan = ImageSpan(this, R.drawable.ic_normal_dot_marker)
        val colorDrawableList = colorList.map { color ->
            // each dot mutated, so it keeps its own colour instead of the shared state's last one
            val drawable = imageSpan.drawable.mutate()
            drawable.setTint(color)
            drawable
        }
        with(SpannableStringBuilder()) {
            // Legend entries run from level index 4 down to 0, the reverse of the table's row
            // order. Each "--" placeholder is covered by a CenterImageSpan, so the dot is drawn in
            // its place.
            for (i in 4 downTo 0) {
                CenterImageSpan(colorDrawableList[i]).apply {
                    val start = length
                    append("--")
                    setSpan(this, start, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                append(" ${forString(resIdList[i])}  ")
            }
            textView.text = SpannedString(this)
        }
    }

    /**
     * Example: sex 0 and age 34 give the female label with "30~39". Age 19 gives "<20", and age 72
     * gives ">=70".
     */
    fun TextView.buildVO2MaxRangeTitle(userSex: Int, userAge: Int) {
        val span = SpannableStringBuilder()
        span.append(forString(R.string.reference_unit))
        // Any value other than 0 is labelled male, which matches getUserVO2MaxRange sending
        // unknown sexes to a male table.
        val sexStr = if (userSex == 0) forString(R.string.female) else forString(R.string.male)
        // Integer division floors the age to its decade, so 34 becomes 30.
        val decade = userAge / 10 * 10
        val ageStr = if (userAge < 20) {
            "<20"
        } else if (userAge >= 70) {
            ">=70"
        } else {
            "$decade~${decade + 9}"
        }
        val color = forAttrColor(R.attr.text_4)
        val colorSpan = ForegroundColorSpan(color)
        val start = span.length
        span.append(" ($sexStr $ageStr)")
        // Only the "(sex age)" suffix is shrunk and recoloured.
        span.setSpan(RelativeSizeSpan(0.87f), start, span.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        span.setSpan(colorSpan, start, span.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        this.text = SpannedString(span)
    }

}
