package com.zenvolix.maiyue.devices

import backend.Store
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.zenvolix.maiyue.App
import com.zenvolix.maiyue.AppHarness
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonApp
import com.zenvolix.maiyue.entity.PlatformSupportDevice
import com.zenvolix.maiyue.entity.User
import com.zenvolix.maiyue.mmkv.DeviceConfigMMKV
import com.zenvolix.maiyue.module.connect.MyDeviceActivity
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

/** Signs a fresh account in, with a complete profile, as the app does after login. */
fun signInFresh(phone: String): User {
    CommonApp.obtain<App>().onSignOut()
    val u = AppHarness.server.store.addUser(phone = phone, nickName = "Ann")
    u += mapOf("birthday" to "1980-05-01", "height" to 170.0, "weight" to 60.0, "m62" to 80.0)
    return User(u["uid"] as String, "Ann", null, 1, Store.ageOf("1980-05-01"), "1980-05-01", 170.0, 60.0, 80.0).also { CommonApp.obtain<App>().onSignIn(it) }
}

/** Signs a fresh account in with a network watch bound on the server and in the app, as binding leaves them. */
fun bindNetworkWatch(product: String, imei: String, alias: String? = null): User {
    val user = signInFresh(imei.takeLast(11))
    AppHarness.server.store.add("device", "uid" to user.uid, "product" to product, "name" to "Watch $product", "imei" to imei,
        "alias" to alias, "deviceAlias" to alias, "state" to 1, "online" to 1, "batteryPower" to 77, "updateTime" to "2026-12-15 10:00:00")
    DeviceConfigMMKV.deviceInfo = PlatformSupportDevice(product = product, name = "Watch $product", imei = imei, alias = alias, deviceAlias = alias)
    return user
}

/** Opens My devices as the app does, taps the bound watch's row and returns the settings screen it starts. */
fun openSettingsFromMyDevices(): Activity {
    val my = Robolectric.buildActivity(MyDeviceActivity::class.java).setup().get()
    val list = my.findViewById<RecyclerView>(R.id.deviceList)
    AppHarness.idleUntil { list.childCount > 0 }
    list.getChildAt(0).findViewById<View>(R.id.contentLayout).performClick()
    return AppHarness.next()!!
}


fun isDialogShowing(message: Int): Boolean = (ShadowDialog.getLatestDialog() as? AlertDialog)?.let {
    it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text == it.context.getString(message)
} == true

/** The first view under [root] showing [text]. */
fun View.withText(text: String): View? {
    if (this is TextView && this.text.toString() == text) return this
    if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).withText(text)?.let { return it }
    return null
}

/** What the watch's commands have set so far; empty until its first command reaches the server. */
fun configOf(imei: String): Map<String, Any?> = AppHarness.server.store.table("deviceConfig").firstOrNull { it["imei"] == imei } ?: emptyMap()

/** Taps the nearest clickable view around the text [text], as a finger on that row would. */
fun View.tap(text: String) {
    var v: View? = withText(text) ?: error("no \"$text\" on screen")
    while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
    v!!.performClick()
}

/** The fragment of type T the screen shows (a dialog or an inner screen), once it is there. */
inline fun <reified T : androidx.fragment.app.Fragment> androidx.fragment.app.FragmentActivity.shown(): T? {
    var found: T? = null
    AppHarness.idleUntil { found = supportFragmentManager.fragments.filterIsInstance<T>().lastOrNull { it.view != null }; found != null }
    return found
}

/** Drags a ruler by [steps] marks to the right of its centre, as a finger swiping left would. */
fun com.zenvolix.maiyue.view.RulerView.drag(steps: Int) {
    val gap = 10 * resources.displayMetrics.density
    fun touch(action: Int, x: Float) = android.view.MotionEvent.obtain(0, 0, action, x, 5f, 0).also { dispatchTouchEvent(it); it.recycle() }
    touch(android.view.MotionEvent.ACTION_DOWN, 500f)
    touch(android.view.MotionEvent.ACTION_MOVE, 500f - steps * gap)
    touch(android.view.MotionEvent.ACTION_UP, 500f - steps * gap)
}

/** Like AppHarness.idleUntil, letting the main looper's clock run too (for work that waits on delays). */
fun advanceUntil(done: () -> Boolean) = AppHarness.idleUntil {
    org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); done()
}

/** Lets the time a user takes to start typing pass (a contact dialog focuses its name field after 300 ms). */
fun settle() = org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400))
