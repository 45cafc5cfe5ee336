/*
 * Lets the user set systolic and diastolic calibration baselines on two rulers and save them for
 * either the signed-in user or a family member. initialize seeds each ruler and label from stored
 * device settings. bindEvent mirrors ruler movement into the labels. Saving reads both rulers,
 * works out the user's age and sex, sends the values through the network service and then closes
 * the page.
 */
package com.zenvolix.maiyue.module.connect.jiaiFSeries

import android.view.View
import android.widget.TextView
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonFragment
import com.zenvolix.maiyue.mmkv.DeviceConfigMMKV
import com.zenvolix.maiyue.mmkv.UserConfigMMKV
import com.zenvolix.maiyue.network.execute
import com.zenvolix.maiyue.network.getRequest
import com.zenvolix.maiyue.view.RulerView
import androidx.lifecycle.rxLifeScope
import com.jstudio.jkit.ToastKit
import rxhttp.toParser
import rxhttp.tryAwait

class JiAiFSeriesBPCalibrationFragment : CommonFragment() {

    override fun setViewLayout(): Int {
        return R.layout.fragment_jiai_bp_calibration
    }

    /**
     * When this argument is present, every read and every save takes the family-member path.
     */
    private val familyUserId: String? by lazy {
        arguments?.getString("arg1")
    }

    override fun initialize() {
        setAppBarTitle(R.string.bp_calibration)
        // The stored value is truncated to an Int, so a saved 135.7 shows as 135, and a missing
        // setting becomes 120.
        var sbpBaseValue = ((if (familyUserId == null) {
            DeviceConfigMMKV.jiAiFSettings?.calibrateSbp
        } else {
            DeviceConfigMMKV.familyJiAiSettings?.calibrateSbp
        }) ?: 120.0).toInt()
        // Fall back to the default when the stored value is outside the ruler's range
        if (sbpBaseValue !in 80..200) sbpBaseValue = 120
        requireView().findViewById<TextView>(R.id.sbpBaseValue).text = sbpBaseValue.toString()
        requireView().findViewById<RulerView>(R.id.sbpBaseRuler).setValue(80f, 200f, sbpBaseValue.toFloat(), 1f, 10)
        var dbpBaseValue = ((if (familyUserId == null) {
            DeviceConfigMMKV.jiAiFSettings?.calibrateDbp
        } else {
            DeviceConfigMMKV.familyJiAiSettings?.calibrateDbp
        }) ?: 60.0).toInt()
        // This uses the same range guard as systolic, here 45..180 with a default of 60.
        if (dbpBaseValue !in 45..180) dbpBaseValue = 60
        requireView().findViewById<TextView>(R.id.dbpBaseValue).text = dbpBaseValue.toString()
        requireView().findViewById<RulerView>(R.id.dbpBaseRuler).setValue(45f, 180f, dbpBaseValue.toFloat(), 1f, 10)
    }

    override fun bindEvent() {
        requireView().findViewById<View>(R.id.appBarLeftButton).setOnClickListener {
            supportActivity.onBackPressedSupport()
        }
        // These listeners only update the labels, and nothing is stored until the save button is
        // pressed.
        requireView().findViewById<RulerView>(R.id.sbpBaseRuler).setOnValueChangedListener {
            requireView().findViewById<TextView>(R.id.sbpBaseValue).text = it.toInt().toString()
        }
        requireView().findViewById<RulerView>(R.id.dbpBaseRuler).setOnValueChangedListener {
            requireView().findViewById<TextView>(R.id.dbpBaseValue).text = it.toInt().toString()
        }
        requireView().findViewById<View>(R.id.saveSetting).setOnClickListener {
            setBloodPressureCalibration()
        }
    }

    private fun setBloodPressureCalibration() {
        val isFamily = familyUserId != null
        // Both values are read from the rulers at click time, before the coroutine starts, and
        // truncated to Int.
        val sbp = requireView().findViewById<RulerView>(R.id.sbpBaseRuler).currentValue.toInt()
        val dbp = requireView().findViewById<RulerView>(R.id.dbpBaseRuler).currentValue.toInt()
        execute(rxLifeScope, {
            val user = if (!isFamily) {
                // With no cached user, the block returns quietly without saving, showing a toast
                // or leaving the page.
                UserConfigMMKV.user ?: return@execute
            } else {
                // A family member's age and sex come from the server instead, and a failed or
                // empty response ends the block without saving because tryAwait yields null.
                getRequest(
                    "/family/getFmBasic",
                    hashMapOf(
                        "familyUserId" to UserConfigMMKV.selectedFamilyId,
                        "mainUserId" to UserConfigMMKV.user?.uid
                    )
                ).toParser(UserResultDataParser()).tryAwait() ?: return@execute
            }
            JiAiFSeriesNetworkService.setBloodPressureCalibration(sbp, dbp, user.age, user.sex, isFamily)
            // The toast and pop run only if the service call returns without throwing.
            ToastKit.show(R.string.save_successful)
            pop()
        }, null, {
            // This shows the operating dialog, and the next lambda dismisses it.
            showProgressDialog(R.string.operating)
        }, {
            dismissProgressDialog()
        })
    }
}
