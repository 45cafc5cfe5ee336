package com.zenvolix.maiyue.module.connect.wSeries

import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.module.connect.PlainSettingFragment

// Arguments: the values shown, then the family member's uid when the watch is a family member's.
/** arg1: the switches of heart rate, temperature, SpO2, blood pressure and fence alerts. */
class WSeriesAlertSettingFragment : PlainSettingFragment(R.string.alert_reminder)
class WSeriesUploadTempSettingFragment : PlainSettingFragment(R.string.temperature_menu)
class WSeriesUploadHrSettingFragment : PlainSettingFragment(R.string.heart_rate_menu)
class WSeriesUploadBPSettingFragment : PlainSettingFragment(R.string.blood_pressure_alert_setting)
class WSeriesUploadSpo2hSettingFragment : PlainSettingFragment(R.string.spo2h_and_interval)
class WSeriesUploadLocationSettingFragment : PlainSettingFragment(R.string.locate_setting)
class WSeriesLowBatterySettingFragment : PlainSettingFragment(R.string.low_battery_value_set)
class WSeriesSetProfileFragment : PlainSettingFragment(R.string.scene_mode)
class WSeriesFootPrintMapFragment : PlainSettingFragment(R.string.check_foot_print)
class WSeriesSOSModeFragment : PlainSettingFragment(R.string.sos_setting)
