/*
 * Shows and edits one alert setting on a connected device through HwSeriesBleService: high heart
 * rate, low heart rate or abnormal blood oxygen, chosen by the type argument. doExtra maps the
 * type to a query item and a ruler range, reads the device's switch and threshold, and fills the
 * switch and ruler. Only then does it set getWearData, which lets the save button send a set
 * request. Empty or unknown types close the fragment.
 */
package com.zenvolix.maiyue.module.connect.hwSeries

import androidx.lifecycle.rxLifeScope
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonFragment
import com.zenvolix.maiyue.tools.jsonObjectOf
import com.zenvolix.maiyue.view.RulerView
import com.google.android.material.switchmaterial.SwitchMaterial
import com.jstudio.jkit.ToastKit
import org.json.JSONObject
import android.view.View
import android.widget.TextView

class HwSeriesAlertSettingFragment : CommonFragment() {

    /**
     * Stays false until the device query succeeds. Until then save does nothing, so untouched
     * default controls are never written to the device.
     */
    private var getWearData = false

    /**
     * Must equal one of the companion constants. An empty value pops in initialize, and any other
     * unmatched value pops in doExtra.
     */
    private val type: String by lazy {
        arguments?.getString("arg1", "") ?: ""
    }
    private val title: String by lazy {
        arguments?.getString("arg2", "") ?: ""
    }

    companion object {
        /**
         * These strings are matched against type to pick both the query item and the set item,
         * plus the ruler bounds.
         */
        const val TYPE_HIGH_HEART_RATE = "高心率告警"
        const val TYPE_LOW_HEART_RATE = "低心率告警"
        const val TYPE_ABNORMAL_BLOOD_OXYGEN = "血氧异常告警"
    }

    override fun setViewLayout(): Int = R.layout.fragment_hw_series_alert_setting

    override fun initialize() {
        setAppBarTitle(title)
        view?.findViewById<TextView>(R.id.tvTips)?.post {
            requireView().findViewById<TextView>(R.id.tvTips).text = title
        }
        if (type.isEmpty()) {
            pop()
        }
    }

    override fun bindEvent() {
        requireView().findViewById<View>(R.id.appBarLeftButton).setOnClickListener {
            supportActivity.onBackPressed()
        }
        // Mirrors the ruler as a whole number, so a value of 125.0 is shown as "125".
        requireView().findViewById<RulerView>(R.id.highValueRulerView).setOnValueChangedListener {
            requireView().findViewById<TextView>(R.id.highAlertValue).text = it.toInt().toString()
        }
        requireView().findViewById<View>(R.id.saveSetting).setOnClickListener {
            if (getWearData) {
                // The threshold is truncated to an Int before it is sent, so 89.9 is saved as 89.
                val alertValue = requireView().findViewById<RulerView>(R.id.highValueRulerView).currentValue.toInt()
                val isOn = if (requireView().findViewById<SwitchMaterial>(R.id.switchToggle).isChecked) 1 else 0
                val setItem = when (type) {
                    TYPE_HIGH_HEART_RATE -> HwSeriesBleService.hwSet_maxHeartRateAlarm
                    TYPE_LOW_HEART_RATE -> HwSeriesBleService.hwSet_minHeartRateAlarm
                    TYPE_ABNORMAL_BLOOD_OXYGEN -> HwSeriesBleService.hwSet_bloodOxygenAlarm
                    else -> null
                }
                // An unmatched type sends nothing and leaves the screen open.
                setItem ?: return@setOnClickListener
                rxLifeScope.launch {
                    val result = HwSeriesBleService.set(
                        setItem, jsonObjectOf(
                            "switch" to isOn, "threshold" to alertValue
                        )
                    )
                    // On success the screen closes. On failure the error is shown and the screen
                    // stays open so the user can retry.
                    if (result.first) {
                        ToastKit.show(R.string.save_successful)
                        pop()
                    } else {
                        ToastKit.show(result.error())
                    }
                }
            }
        }
    }

    override fun doExtra() {
        rxLifeScope.launch {
            var alertThresholdValue: Float = 0f
            var min: Float = 0f
            var max: Float = 0f
            val interfaceIdentifier = when (type) {
                TYPE_HIGH_HEART_RATE -> {
                    min = 100f
                    max = 150f
                    // The default is the midpoint of the range, here (100 + 150) / 2 = 125. It is
                    // used only when the device reports the alert as off.
                    alertThresholdValue = (min + max) / 2
                    HwSeriesBleService.hwQ_maxHeartRateAlarm
                }

                TYPE_LOW_HEART_RATE -> {
                    min = 40f
                    max = 50f
                    // (40 + 50) / 2 gives a default of 45.
                    alertThresholdValue = (min + max) / 2
                    HwSeriesBleService.hwQ_minHeartRateAlarm
                }

                TYPE_ABNORMAL_BLOOD_OXYGEN -> {
                    min = 75f
                    max = 90f
                    // (75 + 90) / 2 gives a default of 82.5.
                    alertThresholdValue = (min + max) / 2
                    HwSeriesBleService.hwQ_bloodOxygenAlarm
                }

                else -> {
                    null
                }
            }
            if (interfaceIdentifier == null) {
                pop()
                return@launch
            }
            val result = HwSeriesBleService.query(interfaceIdentifier)
            if (result.first) {
                val json = result.second as JSONObject
                // When the switch is 0, the stored threshold is not read and the ruler shows the
                // midpoint. Otherwise the device's threshold replaces it.
                val isOff = json.getInt("switch") == 0
                if (isOff) {
                    requireView().findViewById<SwitchMaterial>(R.id.switchToggle).isChecked = false
                } else {
                    alertThresholdValue = json.getInt("threshold").toFloat()
                    requireView().findViewById<SwitchMaterial>(R.id.switchToggle).isChecked = true
                }
                // The ruler is rebuilt with the per-type bounds whether the switch is on or off.
                requireView().findViewById<RulerView>(R.id.highValueRulerView).setValue(
                    min, max, alertThresholdValue, 1f, 10
                )
                getWearData = true
            } else {
                // A failed query closes the screen, so getWearData never becomes true and saving
                // stays blocked.
                ToastKit.show(result.error())
                pop()
            }
        }
    }
}
