package com.zenvolix.maiyue

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import backend.BackendServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.net.URI

/**
 * Runs the app as its users do: the backend stand-in listening on this machine at maiyue.baseUrl (set by the build),
 * activities started through the intents the app itself sends, the main looper run until the screen settles.
 */
object AppHarness {
    /** The one backend stand-in of this test JVM. */
    val server: BackendServer by lazy {
        val base = System.getProperty("maiyue.baseUrl")
        BackendServer().also {
            val url = it.start(if (base == null) 0 else URI(base).port)
            if (base == null) System.setProperty("maiyue.baseUrl", url)
        }
    }

    /** Runs the main looper until [done] holds, letting background work (network, coroutines) come back. */
    fun idleUntil(timeoutMs: Long = 30000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            if (System.currentTimeMillis() > end) return false
            Thread.sleep(20)
        }
    }

    /** Starts the launcher activity the way the system does. */
    fun launch(): Activity {
        server
        return Robolectric.buildActivity(Class.forName("com.zenvolix.maiyue.module.launch.SplashScreenActivity")
            .asSubclass(Activity::class.java)).setup().get()
    }

    /** The next activity the app started, created and resumed from the app's own intent; null if none. */
    fun next(timeoutMs: Long = 30000): Activity? = nextController(timeoutMs)?.get()

    /** As [next], with the activity's controller (to leave it and come back). */
    fun nextController(timeoutMs: Long = 30000): ActivityController<out Activity>? {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var intent: Intent? = null
        idleUntil(timeoutMs) { app.nextStartedActivity?.also { intent = it } != null }
        val started = intent ?: return null
        val cls = Class.forName(started.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(cls, started).setup()
    }

    /** The last dialog shown, confirmed with its positive button, once it says [expect] when that is given. */
    fun confirmDialog(expect: Int? = null) {
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        if (expect != null) check(d.findViewById<TextView>(android.R.id.message)!!.text == d.context.getString(expect)) {
            "dialog says ${d.findViewById<TextView>(android.R.id.message)!!.text}"
        }
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /** The visible texts of a screen, depth first. */
    fun texts(root: View): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) out += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }
}
