/*
 * Shows a bottom-anchored dialog where the user picks a sleep start time and a wake time, each
 * checked against an allowed hour range. The dialog then sends both times, with an on/off flag,
 * through JiAiFSeriesNetworkService. doExtra fills the two calendars, their labels and the toggle
 * from stored device settings. The pickers change a calendar and its label only when the picked
 * hour passes its check, and "next step" submits the label text. On success the dialog reports
 * RESULT_OK, opens the measure settings dialog and closes itself.
 */
package com.zenvolix.maiyue.module.connect.jiaiFSeries

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.lifecycle.rxLifeScope
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonDialogFragment
import com.zenvolix.maiyue.common.GlobalVar
import com.zenvolix.maiyue.common.TimePickerDialogFragment
import com.zenvolix.maiyue.event.FreeMemberGiveEvent
import com.zenvolix.maiyue.mmkv.DeviceConfigMMKV
import com.zenvolix.maiyue.network.execute
import com.zenvolix.maiyue.tools.newAlertDialog
import com.google.android.material.switchmaterial.SwitchMaterial
import com.jstudio.jkit.ToastKit
import com.jstudio.jkit.getHourOfDay
import com.jstudio.jkit.setHourOfDay
import com.jstudio.jkit.setMinute
import com.jstudio.jkit.toPatternString
import org.greenrobot.eventbus.EventBus
import java.util.Calendar

class JiAiFSeriesSleepTimeDialogFragment : CommonDialogFragment() {
    /**
     * Each calendar seeds its picker and holds the last accepted choice; doExtra sets only its
     * hour and minute, so the date stays at creation time.
     */
    val startCal: Calendar = Calendar.getInstance()
    val endCal: Calendar = Calendar.getInstance()

    override fun onStart() {
        super.onStart()
        dialog?.setCanceledOnTouchOutside(false)
        // The window spans the full screen width and 80% of the screen height, pinned to the
        // bottom.
        dialog?.window?.run {
            setLayout(
                GlobalVar.obtain().getScreenWidth(),
                (GlobalVar.obtain().getScreenHeight() * 0.8).toInt()
            )
            setGravity(Gravity.BOTTOM)
        }
    }

    override fun bindEvent() {
        requireView().findViewById<View>(R.id.startSleepTimeLayout).setOnClickListener {
            TimePickerDialogFragment.show(parentFragmentManager, startCal) { cal ->
                val pickedCal = Calendar.getInstance().also { picked -> picked.timeInMillis = cal.time }
                // Only start hours 21 to 23 pass. For example, 22:30 is accepted, while 00:15 and
                // 20:45 show a toast and keep the previous value and label.
                if (pickedCal.getHourOfDay() < 21 || pickedCal.getHourOfDay() == 0) ToastKit.show(R.string.sleep_time_period)
                else {
                    startCal.timeInMillis = cal.time
                    requireView().findViewById<TextView>(R.id.startSleepTime).text =
                        cal.toPatternString("HH:mm")
                }
            }
        }

        requireView().findViewById<View>(R.id.endSleepTimeLayout).setOnClickListener {
            TimePickerDialogFragment.show(parentFragmentManager, endCal) { cal ->
                val pickedCal = Calendar.getInstance().also { picked -> picked.timeInMillis = cal.time }
                // Wake hours 5 through 10 pass. Only the hour is checked, so 10:59 is accepted and
                // 11:00 is rejected.
                if (pickedCal.getHourOfDay() < 5 || pickedCal.getHourOfDay() > 10) ToastKit.show(R.string.sleep_up_period)
                else {
                    endCal.timeInMillis = cal.time
                    requireView().findViewById<TextView>(R.id.endSleepTime).text =
                        cal.toPatternString("HH:mm")
                }
            }
        }

        requireView().findViewById<View>(R.id.nextStep).setOnClickListener {
            val isEnable =
                if (requireView().findViewById<SwitchMaterial>(R.id.sleepRecordToggle).isChecked) 1 else 0
            val startHourMin = requireView().findViewById<TextView>(R.id.startSleepTime)
                .text?.toString()
            val endHourMin = requireView().findViewById<TextView>(R.id.endSleepTime)
                .text?.toString()
            // Blocks submission while either label is empty; labels are filled only by doExtra or
            // a passing pick.
            if (startHourMin.isNullOrEmpty() || endHourMin.isNullOrEmpty()) {
                ToastKit.show(R.string.set_sleep_start_and_end)
                return@setOnClickListener
            }
            commitSleepSetting(isEnable, startHourMin, endHourMin)
        }

        requireView().findViewById<View>(R.id.notSetYet).setOnClickListener {
            // On confirmation the dialog closes without saving anything and posts
            // FreeMemberGiveEvent on the default EventBus.
            newAlertDialog(
                R.string.confirm_no_set_yet,
                {
                    dismiss()
                    EventBus.getDefault().post(FreeMemberGiveEvent())
                })
        }
    }

    override fun doExtra() {
        // Missing settings fall back to "2300" and "0800".
        val startHourMin = DeviceConfigMMKV.jiAiFSettings?.sleepTimeStart ?: "2300"
        val endHourMin = DeviceConfigMMKV.jiAiFSettings?.sleepTimeEnd ?: "0800"
        // Only four-character values are parsed. "2300" splits into "23" and "00", giving 23:00; a
        // non-numeric chunk falls back to hour 21 (or 10 for the end) and minute 0. Any other
        // length leaves the calendar and label unchanged.
        if (startHourMin.length == 4) {
            val split = startHourMin.chunked(2)
            startCal.setHourOfDay(split.getOrNull(0)?.toIntOrNull() ?: 21)
            startCal.setMinute(split.getOrNull(1)?.toIntOrNull() ?: 0)
            requireView().findViewById<TextView>(R.id.startSleepTime).text =
                startCal.toPatternString("HH:mm")
        }
        if (endHourMin.length == 4) {
            val split = endHourMin.chunked(2)
            endCal.setHourOfDay(split.getOrNull(0)?.toIntOrNull() ?: 10)
            endCal.setMinute(split.getOrNull(1)?.toIntOrNull() ?: 0)
            requireView().findViewById<TextView>(R.id.endSleepTime).text =
                endCal.toPatternString("HH:mm")
        }
        // The toggle is checked only when the stored switch is exactly "1".
        requireView().findViewById<SwitchMaterial>(R.id.sleepRecordToggle).isChecked =
            "1" == DeviceConfigMMKV.jiAiFSettings?.sleepSwitch
    }

    /**
     * Saves the sleep settings, then opens the measure setting dialog.
     */
    private fun commitSleepSetting(isEnable: Int, startTime: String, endTime: String) {
        // The progress dialog is shown before the block runs and dismissed afterwards. If
        // setSleepTime throws, the later steps in the block do not run.
        rxLifeScope.execute({
            JiAiFSeriesNetworkService.setSleepTime(isEnable, startTime, endTime, false)
            ToastKit.show(R.string.save_successful)
            setFragmentResult(Activity.RESULT_OK, null)
            // The next dialog is shown on the parent fragment manager before this one dismisses
            // itself.
            JiAiFSeriesMeasureSettingDialogFragment::class.java.newInstance()
                .apply { setStyle(STYLE_NO_FRAME, R.style.DialogFragmentTheme) }
                .show(parentFragmentManager, null)
            dismiss()
        }, null, { showProgressDialog(R.string.operating) },
            { dismissProgressDialog() })
    }

    override fun setViewLayout(): Int {
        return R.layout.dialog_fragment_jiai_sleep_time
    }
}
