/*
 * Checks the prompts the home screen shows across three launches by one user. The user has
 * location permission granted, a last known GPS fix, and notifications turned off. The first
 * launch uploads the location and shows the connect hint. The second launch shows the seeded
 * advert, whose tap opens its link, and then the notification prompt. The third launch shows
 * neither. Saved config carries over between launches, so the three openHome calls must stay in
 * this order.
 */
package com.zenvolix.maiyue.home

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.zenvolix.maiyue.home.HomeKit.advance
import com.zenvolix.maiyue.home.HomeKit.app
import com.zenvolix.maiyue.home.HomeKit.newUser
import com.zenvolix.maiyue.home.HomeKit.openHome
import com.zenvolix.maiyue.home.HomeKit.store
import com.zenvolix.maiyue.home.HomeKit.waitFor
import com.zenvolix.maiyue.AppHarness
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.PopUpAdDialogFragment
import com.zenvolix.maiyue.mmkv.AppConfigMMKV
import com.zenvolix.maiyue.module.h5.ShowWebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** H5: the location upload, the connect hint, the pop-up ad and the notification prompt of the home screen. */
@RunWith(RobolectricTestRunner::class)
class HomePromptsTest {
    @Test
    fun homeUploadsTheLocationAndShowsItsPromptsOnce() {
        val user = newUser()
        val uid = user["uid"] as String
        // The link contains the uid, so the later extras check can only match this user's advert.
        val link = "https://ad.example/$uid"
        // The advert starts one second in the past, so it is already current when home opens.
        store.add("advert", "imgUrl" to null, "link" to link, "title" to "Ad $uid", "startTime" to System.currentTimeMillis() - 1000)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 31.25; longitude = 121.5 })
        // Turning notifications off is what makes the notification prompt appear on the second
        // launch.
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).setNotificationsEnabled(false)

        openHome(user).get()
        waitFor("location upload") { store.table("location").any { it["mainUserId"] == uid } }
        val at = store.table("location").last { it["mainUserId"] == uid }
        // The uploaded row must carry the latitude and longitude of the fix set above.
        assertEquals(listOf(31.25, 121.5, ""), listOf(at["lat"], at["lon"], at["uuid"]))

        // first start: the connect hint, until it is tapped
        advance(4100)
        val hint = shadowOf(app).latestPopupWindow!!
        assertTrue(hint.isShowing)
        // Tapping the hint closes it and records that it was shown, which keeps it off later
        // launches.
        hint.contentView.performClick()
        assertFalse(hint.isShowing)
        assertTrue(AppConfigMMKV.hasShownConnectDeviceHint)

        // next start: the day's ad, then the notification prompt
        val home = openHome(user).get()
        // Each poll advances app time, because the advert appears after a delay and its view is
        // needed below.
        waitFor("ad") { advance(100); home.supportFragmentManager.fragments.any { it is PopUpAdDialogFragment && it.view != null } }
        val ad = home.supportFragmentManager.fragments.filterIsInstance<PopUpAdDialogFragment>().first()
        ad.requireView().findViewById<View>(R.id.adImage).performClick()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(ShowWebActivity::class.java.name, opened.component!!.className)
        // Matches the link by value across all extras, so the check does not depend on the extra's
        // key.
        assertTrue(opened.extras!!.keySet().any { opened.extras!!.get(it) == link })
        waitFor("notification prompt") { advance(100); ShadowDialog.getLatestDialog() is AlertDialog }
        val prompt = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.enable_notification_tip), prompt.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The prompt records when it was shown. The one-minute limit allows for the time the test
        // takes to run.
        assertTrue(System.currentTimeMillis() - AppConfigMMKV.lastShowNotificationPopupTime < 60_000)
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        advance(10)
        // The positive button opens the system's per-app notification settings.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(app).nextStartedActivity.action)

        // a third start the same day shows neither again
        val again = openHome(user).get()
        // The condition never holds, so this only runs app time in 100 ms steps until idleUntil
        // gives up, which gives both prompts the chance to appear.
        AppHarness.idleUntil(1500) { advance(100); false }
        assertFalse(again.supportFragmentManager.fragments.any { it is PopUpAdDialogFragment })
        // The latest dialog is still the prompt from the second launch, so no new dialog was
        // created.
        assertTrue(ShadowDialog.getLatestDialog() === prompt)
    }
}
