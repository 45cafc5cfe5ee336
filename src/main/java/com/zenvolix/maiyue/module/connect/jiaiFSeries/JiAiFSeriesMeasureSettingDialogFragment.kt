/*
 * Dialog that shows the watch's measurement intervals, sends changes to the server and, once
 * dismissed, opens the next setup dialog. getMeasureSettings first refreshes the cached watch
 * settings from the server and then builds rows from that cache. changeMeasureSetting sends one
 * command and then calls getMeasureSettings again, so the adapter shows what the server reports
 * rather than what was entered. nextActionWithDismiss opens either an SOS dialog or a white-list
 * contacts dialog, depending on the white-list config and contacts.
 */
package com.zenvolix.maiyue.module.connect.jiaiFSeries

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.rxLifeScope
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.DeviceMeasureSettingDialogFragment
import com.zenvolix.maiyue.mmkv.DeviceConfigMMKV
import com.zenvolix.maiyue.network.execute
import com.jstudio.jkit.ToastKit

class JiAiFSeriesMeasureSettingDialogFragment : DeviceMeasureSettingDialogFragment() {

    /**
     * Each row is (label resource, interval in minutes, switch on). Stored intervals are in
     * seconds, so a stored 1800 shows as 30.
     */
    override suspend fun getMeasureSettings(): List<Triple<Int, Int, Boolean>> {
        // Must run before the rows are built, because it overwrites
        // DeviceConfigMMKV.jiAiFSettings, which every row reads. Its returned AlertConfig is not
        // used.
        JiAiFSeriesNetworkService.getAlertAndDeviceInfo()
        // Heart rate and temperature count as on when their interval is not 0. Location instead
        // uses its own gpsswitch flag.
        val list = mutableListOf<Triple<Int, Int, Boolean>>(
            Triple(
                R.string.hr_and_bp,
                (DeviceConfigMMKV.jiAiFSettings?.bldstart ?: 0) / 60,
                DeviceConfigMMKV.jiAiFSettings?.bldstart != 0
            ),
            Triple(
                R.string.temperature,
                (DeviceConfigMMKV.jiAiFSettings?.wdstart ?: 0) / 60,
                DeviceConfigMMKV.jiAiFSettings?.wdstart != 0
            ),
            Triple(
                R.string.locate_setting,
                (DeviceConfigMMKV.jiAiFSettings?.location ?: 0) / 60,
                DeviceConfigMMKV.jiAiFSettings?.gpsswitch == 1
            )
        )
        // Removes the row at index 1, which is temperature, for the H66. This relies on the order
        // of the rows built above.
        if (DeviceConfigMMKV.isJiAiFSeriesModelBound && DeviceConfigMMKV.jiAiFSeriesAlias == "jiai-f-h66")
            list.removeAt(1)
        return list
    }

    /**
     * name is the label resource of the changed row and duration is in minutes.
     */
    override fun changeMeasureSetting(name: Int, duration: Int, flag: Boolean) {
        val isOpen = if (flag) 1 else 0
        // The block runs the request; the last two lambdas show the progress dialog and then
        // dismiss it.
        rxLifeScope.execute(
            {
                // A label that matches no branch sends nothing, but the list is still reloaded and
                // the toast still shows.
                when (name) {
                    R.string.temperature -> {
                        JiAiFSeriesNetworkService.setTempFrequency(isOpen, duration, false)
                    }
                    R.string.hr_and_bp -> {
                        JiAiFSeriesNetworkService.setHrAndBPFrequency(isOpen, duration, false)
                    }
                    R.string.locate_setting -> {
                        // Location is sent in seconds, so 30 minutes is sent as 1800; the service turns
                        // the other two from minutes into seconds itself. All match the /60 used when reading.
                        JiAiFSeriesNetworkService.setLocationFrequency(isOpen, duration * 60, false)
                    }
                }
                adapter.setData(getMeasureSettings())
                ToastKit.show(R.string.save_successful)
            },
            null,
            {
                showProgressDialog(R.string.operating)
            }, { dismissProgressDialog() })
    }

    /**
     * Called after this dialog closes. The H66 skips the SOS and white-list setup entirely.
     */
    override suspend fun nextActionWithDismiss() {
        if (DeviceConfigMMKV.isJiAiFSeriesModelBound && DeviceConfigMMKV.jiAiFSeriesAlias == "jiai-f-h66")
            return // H66 不弹出SOS设置
        // A null or empty config means no white list is needed, so SOS setup opens directly.
        val whiteListConfig = JiAiFSeriesNetworkService.shouldShowWhiteList(DeviceConfigMMKV.jiAiFSeriesDeviceIMEI)
        if (null == whiteListConfig || whiteListConfig.isEmpty()) {
            JiAiFSeriesSOSDialogFragment().apply {
                setStyle(
                    DialogFragment.STYLE_NO_FRAME,
                    R.style.DialogFragmentTheme
                )
            }.show(parentFragmentManager, null)
        } else {
            val allContacts = JiAiFSeriesNetworkService.queryAllWhiteListContact()
            val valid = JiAiFSeriesNetworkService.queryValidWhiteListContact(allContacts)
            // With no valid contacts, the user is sent to the contacts dialog first. Otherwise SOS
            // is set up from the existing white-list contacts.
            if (valid.isEmpty()) {
                JiAiFSeriesWhiteContactsDialogFragment().apply {
                    setStyle(
                        DialogFragment.STYLE_NO_FRAME,
                        R.style.DialogFragmentTheme
                    )
                }.show(parentFragmentManager, null)
            } else {
                JiAiFSeriesSOSFromWhiteContactDialogFragment().apply {
                    setStyle(
                        DialogFragment.STYLE_NO_FRAME,
                        R.style.DialogFragmentTheme
                    )
                }.show(parentFragmentManager, null)
            }
        }
    }
}
