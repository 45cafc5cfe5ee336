/*
 * Alarm list screen. initialize sets the app bar title and an add-style option button, then builds
 * an alarm adapter and attaches it to the recycler view with padding decoration. bindEvent then
 * wires the back button, the right app bar button and the adapter's item-click block, so it relies
 * on initialize having run first.
 */
package com.zenvolix.maiyue.module.connect.wSeries

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonFragment
import com.zenvolix.maiyue.entity.WSeriesAlarm
import com.zenvolix.maiyue.tools.addPaddingItemDecoration
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter

class WSeriesAlarmListFragment : CommonFragment() {

    companion object {
        /**
         * Adapter for alarm rows built on ListAdapter, with null passed as its second constructor
         * argument.
         */
        class AlarmAdapter(context: Context) : ListAdapter<WSeriesAlarm>(context, null) {
            /**
             * Every view type returns the same row layout, so all alarm rows look alike.
             */
            override fun setViewLayout(type: Int): Int {
                return R.layout.item_rv_w_series_alarm
            }

            override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: WSeriesAlarm) {

            }
        }
    }

    /**
     * This is lateinit and is assigned only in initialize, so reading it before then, as bindEvent
     * does, throws.
     */
    private lateinit var adapter: AlarmAdapter

    override fun initialize() {
        setAppBarTitle(R.string.alarm_settings)
        setAppBarOptionButton(R.drawable.ic_add)
        // The support activity serves as the adapter's context.
        adapter = AlarmAdapter(supportActivity)
        requireView().findViewById<RecyclerView>(R.id.wSeriesAlarmRecyclerView).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.wSeriesAlarmRecyclerView).addPaddingItemDecoration()
    }

    override fun bindEvent() {
        requireView().findViewById<View>(R.id.appBarLeftButton).setOnClickListener {
            supportActivity.onBackPressedSupport()
        }
        requireView().findViewById<View>(R.id.appBarRightButton).setOnClickListener {
        }

        adapter.setOnItemClickBlock { _, _, _ ->
        }
    }

    override fun setViewLayout(): Int {
        return R.layout.fragment_w_series_alarm_list
    }
}
