package com.zenvolix.maiyue.mmkv

import com.jstudio.jkit.toPatternString

/**
 * Settings of the app itself, kept across sign-outs: one-time hints, pop-up pacing and the last
 * known location.
 */
object AppConfigMMKV {
    private val store = KeyValueStore("app_config")
    private var latitude: String? by store.string("latitude")
    private var longitude: String? by store.string("longitude")
    private var lastShowADDay: String? by store.string("last_show_ad_day")
    var hasShownConnectDeviceHint: Boolean by store.boolean("shown_connect_device_hint")
    var hasShowBPRecordManuallyHint: Boolean by store.boolean("shown_bp_record_hint")
    var hasShowBsRecordManuallyHint: Boolean by store.boolean("shown_bs_record_hint")
    var hasShowTempRecordManuallyHint: Boolean by store.boolean("shown_temp_record_hint")
    var lastShowNotificationPopupTime: Long by store.long("last_notification_popup_time")

    private const val NOTIFICATION_POPUP_INTERVAL = 7 * 24 * 3600 * 1000L

    fun updateLocation(lat: Double, lon: Double) {
        latitude = lat.toString()
        longitude = lon.toString()
    }

    /** True at most once a calendar day: the first call of a day answers true and uses up that day. */
    fun shouldShowAD(): Boolean {
        val today = System.currentTimeMillis().toPatternString("yyyy-MM-dd")
        if (lastShowADDay == today) return false
        lastShowADDay = today
        return true
    }

    /** True when the notification prompt was last shown a week or more ago, or never. */
    fun shouldShowNotificationPopup() =
            System.currentTimeMillis() - lastShowNotificationPopupTime >= NOTIFICATION_POPUP_INTERVAL
}
