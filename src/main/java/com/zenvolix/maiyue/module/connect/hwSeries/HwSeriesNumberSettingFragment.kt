/*
 * Shows a ruler for picking one device setting, which is only the maximum exercise heart rate,
 * read from and written to the wearable through HwSeriesBleService. doExtra works out the ruler's
 * range from the user's age, queries the device for its current value, and loads it into the
 * ruler. Only after that query succeeds does getWearData let the save button send the chosen value
 * with set. A type with no matching query closes the screen.
 */
package com.zenvolix.maiyue.module.connect.hwSeries

import android.view.View
import android.widget.TextView
import androidx.lifecycle.rxLifeScope
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonFragment
import com.zenvolix.maiyue.mmkv.UserConfigMMKV
import com.zenvolix.maiyue.tools.getAge
import com.zenvolix.maiyue.view.RulerView
import com.jstudio.jkit.ToastKit
import kotlin.math.min

class HwSeriesNumberSettingFragment: CommonFragment() {

    companion object {
        const val TYPE_MAXIMUM_EXERCISE_HEART_RATE = "最大运动心率"
    }

    /**
     * The type comes from argument "arg1" and falls back to an empty string, which makes
     * initialize pop the screen.
     */
    private val type: String by lazy { arguments?.getString("arg1", "") ?: "" }
    private val title: String by lazy { arguments?.getString("arg2", "") ?: "" }

    /**
     * This is set only after the device query succeeds, so save clicks made before the ruler is
     * loaded do nothing.
     */
    private var getWearData = false

    override fun setViewLayout(): Int {
        return R.layout.fragment_hw_series_number_setting
    }

    override fun initialize() {
        setAppBarTitle(title)
        // The tip text is set in a posted runnable rather than right away.
        view?.findViewById<TextView>(R.id.tvTips)?.post {
            view?.findViewById<TextView>(R.id.tvTips)!!.text = title
        }
        if (type.isEmpty()) {
            pop()
        }
    }

    override fun bindEvent() {
        view?.findViewById<View>(R.id.appBarLeftButton)!!.setOnClickListener {
            supportActivity.onBackPressed()
        }
        view?.findViewById<RulerView>(R.id.highValueRulerView)!!.setOnValueChangedListener {
            view?.findViewById<TextView>(R.id.highAlertValue)!!.text = it.toInt().toString()
        }
        view?.findViewById<View>(R.id.saveSetting)!!.setOnClickListener {
            if (getWearData) {
                val value = view?.findViewById<RulerView>(R.id.highValueRulerView)!!.currentValue.toInt()
                // Only the heart-rate type has a set pair, so for any other type the pair is null
                // and the click does nothing.
                val pair = if (type == TYPE_MAXIMUM_EXERCISE_HEART_RATE) HwSeriesBleService.hwSet_maxHeartRate else null
                if (pair != null) {
                    rxLifeScope.launch {
                        val flag = HwSeriesBleService.set(pair, value)
                        // When first is true the save worked and the screen closes; otherwise the
                        // error text is shown and the screen stays open.
                        if (flag.first) {
                            ToastKit.show(R.string.save_successful)
                            pop()
                        } else {
                            ToastKit.show(flag.error())
                        }
                    }
                }
            }
        }
    }

    override fun doExtra() {
        rxLifeScope.launch {
            var maxValue = 0f
            var minValue = 0f
            val pair = if (type == TYPE_MAXIMUM_EXERCISE_HEART_RATE) {
                val user = UserConfigMMKV.user
                val age = getAge(user?.birthday)
                // For example, at age 30, h is 190, maxValue is min(220, 218.5) = 218.5 and
                // minValue is 161.5.
                val h = 220 - age
                maxValue = min(220f, (h * 1.15).toFloat())
                minValue = (0.85 * h).toFloat()

                HwSeriesBleService.hwQ_maxHeartRate
            } else null
            // A type with no query pair closes the screen before the device is ever contacted.
            if (pair == null) {
                pop()
                return@launch
            }
            val flag = HwSeriesBleService.query(pair)
            if (flag.first) {
                val current = flag.intResult().toFloat()
                view?.findViewById<RulerView>(R.id.highValueRulerView)!!.setValue(minValue, maxValue, current, 1f, 10)
                getWearData = true
            } else {
                ToastKit.show(flag.error())
                pop()
            }
        }
    }
}
