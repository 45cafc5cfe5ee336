/*
 * Shows one day's PPG measurements for the selected family member, and a tap on one opens its
 * detail. initialize creates PpgAdapter and attaches it to the list, and bindEvent routes a tap to
 * HeartPpgDetailXtActivity. doExtra builds the day's request, fetches it through getCached and
 * hands the parsed PpgRecord list to the adapter. The adapter is the state all three share, and it
 * is lateinit, so initialize has to run before the other two touch it.
 */
package com.zenvolix.maiyue.module.data.heart

import com.zenvolix.maiyue.module.data.getCached
import com.zenvolix.maiyue.module.data.familyParams
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.RecyclerView
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonActivity
import com.zenvolix.maiyue.module.data.PlainDataActivity
import com.zenvolix.maiyue.network.ResultBodyArrayParser
import com.zenvolix.maiyue.tools.forString
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter
import com.jstudio.jkit.toPatternString
import rxhttp.toParser
import rxhttp.tryAwait

/**
 * The PPG measurements of the day the caller hands over ("arg2"), with their heart rates; a tap
 * opens the measurement's result. Without data ("arg1" false) nothing is asked for.
 */
class HeartPpgDataXtActivity : CommonActivity() {

    /** One PPG measurement: its group id and the heart rates measured. */
    data class PpgRecord(val groupId: String?, val avgHr: Double, val minHr: Double, val maxHr: Double, val recordTime: Long)

    /**
     * Set in initialize; reading it before then throws.
     */
    private lateinit var adapter: PpgAdapter

    override fun setViewLayout() = R.layout.activity_data_list

    override fun initialize() {
        setAppBarTitle(R.string.ppg_result)
        adapter = PpgAdapter(this)
        findViewById<RecyclerView>(R.id.dataList).adapter = adapter
    }

    override fun bindEvent() {
        // The position indexes the adapter's current data, so a tap reads a record from the latest
        // load.
        adapter.setOnItemClickBlock { _, position, _ ->
            adapter.getItem(position).run {
                // Inside run `this` is the record, hence the labelled this for the activity.
                HeartPpgDetailXtActivity.showDetail(this@HeartPpgDataXtActivity, groupId, avgHr, minHr, maxHr, recordTime)
            }
        }
    }

    override fun doExtra() {
        // Without an "arg2" extra the day is today; it goes out formatted as yyyy-MM-dd.
        val params = familyParams("date" to intent.getLongExtra("arg2", System.currentTimeMillis()).toPatternString("yyyy-MM-dd"))
        // "arg1" defaults to true, so the no-data tip shows and the request is skipped only on an
        // explicit false or on null params from familyParams.
        if (params == null || !intent.getBooleanExtra("arg1", true)) {
            findViewById<View>(R.id.noDataTip).isVisible = true
            return
        }
        rxLifeScope.launch {
            // tryAwait yields null instead of throwing when the request or the parsing fails.
            val list = getCached("/ppg/ppg/list", params)
                .toParser(object : ResultBodyArrayParser<PpgRecord>() {}).tryAwait()
            adapter.setData(list)
            // A null list and an empty list both show the tip.
            findViewById<View>(R.id.noDataTip).isVisible = list.isNullOrEmpty()
        }
    }

    companion object {
        /**
         * A null time falls back to now.
         */
        fun showContent(context: Context, hasData: Boolean, time: Long?) =
            PlainDataActivity.open(context, HeartPpgDataXtActivity::class.java, hasData, time ?: System.currentTimeMillis())

        class PpgAdapter(context: Context) : ListAdapter<PpgRecord>(context, null) {
            override fun setViewLayout(type: Int) = R.layout.item_rv_data_record

            override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: PpgRecord) {
                val bpm = forString(R.string.beats_per_min)
                // toInt truncates, so an average of 72.9 shows as 72.
                holder.containerView.findViewById<TextView>(R.id.recordTitle).text = "${forString(R.string.avg_hr)} ${entity.avgHr.toInt()} $bpm"
                holder.containerView.findViewById<TextView>(R.id.recordTime).text = entity.recordTime.toPatternString("HH:mm")
                holder.containerView.findViewById<TextView>(R.id.recordContent).text = "${entity.minHr.toInt()} ~ ${entity.maxHr.toInt()} $bpm"
            }
        }
    }
}
