/*
 * Shows one sport record taken from the hosting SportDetailActivity: its start time, total
 * calories, a list of metric rows and a VO2 max section. initialize fills the header and builds
 * summaryContent first, then creates the adapter over that list, so the rows are ready before the
 * RecyclerView binds. bindEvent wires an explanation dialog and an evaluation web page. On every
 * resume after the first, the record's detail is requested again and only the VO2 max section is
 * redrawn.
 */
package com.zenvolix.maiyue.module.data.sport

import android.view.View
import android.widget.TextView

import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.RecyclerView

import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonFragment
import com.zenvolix.maiyue.common.ExplainDialogFragment
import com.zenvolix.maiyue.entity.SingleSportRecordData
import com.zenvolix.maiyue.entity.SportSummary
import com.zenvolix.maiyue.module.h5.ShowWebActivity
import com.zenvolix.maiyue.module.home.sport.SportDetailActivity
import com.zenvolix.maiyue.module.home.sport.SportDetailSummaryFragment
import com.zenvolix.maiyue.network.execute
import com.zenvolix.maiyue.network.getRequest
import com.zenvolix.maiyue.tools.formatCalorieNumber
import com.zenvolix.maiyue.tools.formatSpeed
import com.zenvolix.maiyue.tools.formatSportDurationToDigital
import com.zenvolix.maiyue.tools.forString
import com.zenvolix.maiyue.view.VO2MaxIndicator
import com.jstudio.jkit.TimeKit
import com.jstudio.jkit.round

import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode

class SportDetailSummaryXtFragment : CommonFragment() {

    /**
     * Created in initialize over summaryContent, after initData has filled it.
     */
    private lateinit var adapter: SportDetailSummaryFragment.Companion.SummaryAdapter
    /**
     * Never cleared, so calling initData a second time would add every row again.
     */
    private val summaryContent = ArrayList<SportSummary>()
    /**
     * Stays false until the first onResume, so onResume can tell the first display apart from
     * later returns.
     */
    private var hasLoaded: Boolean = false
    /**
     * Null when the host is not a SportDetailActivity or has no record; then the header and rows
     * stay empty.
     */
    private fun getSportDetail() = (getSupportActivity() as? SportDetailActivity)?.singleSportDataDetail

    override fun initialize() {
        // The adapter below is still created when there is no record, just over an empty list.
        getSportDetail()?.let {
            requireView().findViewById<TextView>(R.id.sportTime).text =
                TimeKit.toPatternString(it.startTime, "yyyy/MM/dd HH:mm")
            requireView().findViewById<TextView>(R.id.totalCalorieValue).text =
                formatCalorieNumber(it.calorie)
            requireView().findViewById<TextView>(R.id.totalCalorieUnit).setText(R.string.k_cal)

            initData(it)
        }
        adapter = SportDetailSummaryFragment.Companion.SummaryAdapter(
            getSupportActivity(),
            summaryContent
        )
        requireView().findViewById<RecyclerView>(R.id.detailList).adapter = adapter
    }

    override fun bindEvent() {
        requireView().findViewById<View>(R.id.trainingSituation).setOnClickListener {
            ExplainDialogFragment.showContent(
                parentFragmentManager,
                forString(R.string.what_is_max_oxygen_uptake),
                forString(R.string.max_oxygen_uptake_explanation)
            )
        }
        requireView().findViewById<View>(R.id.evaluateNow).setOnClickListener {
            ShowWebActivity.showEvaluationDetail(getSupportActivity(), 24L)
        }
    }

    /**
     * Adds rows in display order: duration, average heart rate, then distance, speed and steps
     * when they apply, then pause count and pause duration.
     */
    private fun initData(singleSportRecordData: SingleSportRecordData) {
        // Activity types 1..5 also show distance, speed and steps
        val hasDistance =
            singleSportRecordData.activityType in 1..5
        summaryContent.add(
            SportSummary(
                R.mipmap.ic_sports_duration,
                R.string.sport_duration,
                formatSportDurationToDigital(singleSportRecordData.duration),
                0
            )
        )
        summaryContent.add(
            SportSummary(
                R.mipmap.ic_sports_heart_rate,
                R.string.avg_hr,
                singleSportRecordData.heartRate.toString(),
                R.string.beats_per_min
            )
        )
        if (hasDistance) {
            summaryContent.add(
                SportSummary(
                    R.mipmap.ic_sports_distance,
                    R.string.distance,
                    round(singleSportRecordData.distance / 1000.0, 2),
                    R.string.kilometer
                )
            )
        }
        if (hasDistance) {
            summaryContent.add(
                SportSummary(
                    R.mipmap.ic_sports_speed,
                    R.string.speed,
                    formatSpeed(singleSportRecordData.speed),
                    R.string.pace_unit
                )
            )
        }
        if (hasDistance) {
            summaryContent.add(
                SportSummary(
                    R.mipmap.ic_sports_steps,
                    R.string.step_count,
                    singleSportRecordData.step.toString(),
                    R.string.step
                )
            )
        }
        summaryContent.add(
            SportSummary(
                R.mipmap.ic_sports_pause,
                R.string.pause_count,
                singleSportRecordData.pauseCount.toString(),
                R.string.times
            )
        )
        summaryContent.add(
            SportSummary(
                R.mipmap.ic_sports_duration,
                R.string.pause_duration,
                formatSportDurationToDigital(singleSportRecordData.pauseTime),
                0
            )
        )
        buildVO2MaxInfo(singleSportRecordData)
    }

    /**
     * isWriteQuestion decides which group is visible: when true, intensityGroup is shown and
     * filled with VO2 values; when false, only infoGroup is shown. onResume also calls this with
     * freshly fetched data.
     */
    private fun buildVO2MaxInfo(singleSportRecordData: SingleSportRecordData) {
        requireView().findViewById<View>(R.id.infoGroup).visibility =
            if (singleSportRecordData.isWriteQuestion) View.GONE else View.VISIBLE
        requireView().findViewById<View>(R.id.intensityGroup).visibility =
            if (singleSportRecordData.isWriteQuestion) View.VISIBLE else View.GONE
        if (singleSportRecordData.isWriteQuestion) {
            requireView().findViewById<TextView>(R.id.vo2MaxValue).text =
                forString(R.string.max_oxygen_uptake) + ": " + round(singleSportRecordData.oxygenUptake) + " ml/kg/min"
            requireView().findViewById<VO2MaxIndicator>(R.id.vo2MaxIndicator)
                .setIndexLocation(singleSportRecordData.oxygenConsumption?.id ?: 6)
            requireView().findViewById<TextView>(R.id.vo2MaxLevelResult).text =
                singleSportRecordData.oxygenConsumption?.copywriting
        }
    }

    override fun setViewLayout(): Int {
        return R.layout.fragment_xt_sport_detail_summary
    }

    override fun onResume() {
        super.onResume()
        // Every resume after the first reloads the detail to refresh the VO2 max section
        if (hasLoaded) {
            // The third lambda shows a loading dialog and the fourth dismisses it; the second
            // argument is passed as null.
            rxLifeScope.execute({
                val sportDataDetail = getRequest(
                    "/sport/data/sport/single/detail", hashMapOf(
                        "duid" to ((getSupportActivity() as? SportDetailActivity)?.sportRecordId)
                    ), true, false, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
                ).toParser(SingleSportRecordDataParser()).await()
                // Only the VO2 section is updated; the header and metric rows keep the values from
                // initialize.
                buildVO2MaxInfo(sportDataDetail)
            }, null, {
                showProgressDialog(R.string.loading)
            }, {
                dismissProgressDialog()
            })
        } else {
            // The first resume needs no request, because initialize has already drawn the screen
            // from the activity's record.
            hasLoaded = true
        }
    }
}
