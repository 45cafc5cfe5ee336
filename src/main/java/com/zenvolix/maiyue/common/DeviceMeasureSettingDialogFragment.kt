/*
 * A bottom-panel dialog that loads automatic measurement rows from the subclass, lists them and
 * hands every change back to the subclass. adapter is lateinit and set in initialize, so bindEvent
 * and doExtra need initialize to have run first. doExtra fills the list from getMeasureSettings
 * while a progress dialog is shown. Switch taps and interval picks go to changeMeasureSetting, and
 * the subclass must apply them and set new rows. The next-step button runs nextActionWithDismiss
 * and then dismisses.
 */
package com.zenvolix.maiyue.common

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.switchmaterial.SwitchMaterial
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.network.execute
import com.zenvolix.maiyue.tools.forString

/**
 * Post-bind setup of the watch's automatic measurements. Each row is (name, interval in minutes,
 * on): its switch turns the measurement on or off, its interval opens the choice of intervals.
 */
abstract class DeviceMeasureSettingDialogFragment : CommonDialogFragment() {

    /**
     * Rows are Triple(name string resource, interval in minutes, on). Clicks only report through
     * the two callbacks and never change the row's Triple here, so the shown interval changes only
     * when the subclass sets new data.
     */
    class MeasureAdapter(context: Context) : ListAdapter<Triple<Int, Int, Boolean>>(context, null) {
        var onChange: ((name: Int, minutes: Int, on: Boolean) -> Unit)? = null
        var onPickInterval: ((Triple<Int, Int, Boolean>) -> Unit)? = null

        override fun setViewLayout(type: Int): Int = R.layout.item_rv_device_measure

        override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: Triple<Int, Int, Boolean>) {
            holder.containerView.findViewById<TextView>(R.id.measureName).setText(entity.first)
            holder.containerView.findViewById<TextView>(R.id.measureInterval).apply {
                text = "${entity.second}${forString(R.string.minute)}"
                setOnClickListener { onPickInterval?.invoke(entity) }
            }
            holder.containerView.findViewById<SwitchMaterial>(R.id.measureToggle).apply {
                isChecked = entity.third
                // CompoundButton flips its state before the click listener runs, so isChecked is
                // already the new state, while the minutes are the row's current interval.
                setOnClickListener { onChange?.invoke(entity.first, entity.second, isChecked) }
            }
        }
    }

    protected lateinit var adapter: MeasureAdapter

    /**
     * The choices offered in minutes. Index 0 (10) is also the default when a row whose interval
     * is 0 is switched on.
     */
    private val intervals = arrayListOf(10, 30, 60, 120)

    override fun setViewLayout(): Int = R.layout.dialog_fragment_device_measure

    override fun onStart() {
        super.onStart()
        layoutAsBottomPanel()
    }

    override fun initialize() {
        adapter = MeasureAdapter(requireContext())
        requireView().findViewById<RecyclerView>(R.id.measureList).adapter = adapter
    }

    override fun bindEvent() {
        // a measurement that is off may show interval 0: switching it on gives it the first interval
        adapter.onChange = { name, minutes, on -> changeMeasureSetting(name, if (on && minutes == 0) intervals[0] else minutes, on) }
        adapter.onPickInterval = { row ->
            ListDialogFragment(intervals, { changeMeasureSetting(row.first, intervals[it], row.third) }) {
                "$it${forString(R.string.minute)}"
            }.show(parentFragmentManager, null)
        }
        requireView().findViewById<View>(R.id.nextStep).setOnClickListener {
            // nextActionWithDismiss suspends, so dismiss waits for it to finish, and it is not
            // reached if that call throws.
            rxLifeScope.launch {
                nextActionWithDismiss()
                dismiss()
            }
        }
        requireView().findViewById<View>(R.id.notSetYet).setOnClickListener { dismiss() }
    }

    override fun doExtra() {
        // Loads the rows into the adapter, with the progress dialog shown before the request and
        // closed after it.
        rxLifeScope.execute({ adapter.setData(getMeasureSettings()) }, null,
            { showProgressDialog(R.string.loading) }, { dismissProgressDialog() })
    }

    abstract suspend fun getMeasureSettings(): List<Triple<Int, Int, Boolean>>

    abstract fun changeMeasureSetting(name: Int, duration: Int, flag: Boolean)

    open suspend fun nextActionWithDismiss() {}
}
