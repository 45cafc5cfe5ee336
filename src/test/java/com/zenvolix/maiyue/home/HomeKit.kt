package com.zenvolix.maiyue.home

import android.content.Intent
import android.os.Looper
import android.view.View
import com.google.gson.Gson
import com.zenvolix.maiyue.App
import com.zenvolix.maiyue.AppHarness
import com.zenvolix.maiyue.common.CommonApp
import com.zenvolix.maiyue.entity.User
import com.zenvolix.maiyue.module.home.HomeXtActivity
import com.zenvolix.maiyue.module.home.main.HomeXtFragment
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** The home jobs' common steps: a complete profile on the server, signed in, home opened from the launcher. */
object HomeKit {
    val store get() = AppHarness.server.store
    val app: App get() = CommonApp.obtain()

    /** A fresh account with a complete profile (the server's record). */
    fun newUser(nick: String = "Ann"): MutableMap<String, Any?> = store.addUser(nickName = nick).apply {
        putAll(mapOf("birthday" to "1970-03-01", "height" to 170.0, "weight" to 65.0, "m62" to 80.0))
    }

    /** Signs in [user] with the profile the server holds, starts the launcher and builds the home screen it opens. */
    fun openHome(user: Map<String, Any?>, before: () -> Unit = {}): ActivityController<HomeXtActivity> {
        app.onSignOut()
        app.onSignIn(Gson().fromJson(Gson().toJson(store.profile(user["uid"] as String)), User::class.java))
        before()
        AppHarness.launch()
        val intent: Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        return Robolectric.buildActivity(HomeXtActivity::class.java, intent).setup()
    }

    fun HomeXtActivity.home() = supportFragmentManager.fragments.first { it is HomeXtFragment } as HomeXtFragment

    fun <T : View> HomeXtActivity.view(id: Int): T = home().requireView().findViewById(id)

    /** Lets [ms] of app time pass (the app's delays), running what falls due. */
    fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Runs until [done] holds, failing the test otherwise. */
    fun waitFor(what: String, done: () -> Boolean) = check(AppHarness.idleUntil(done = done)) { "timed out: $what" }

    /** The class of the next screen the app asked for, without building it. */
    fun nextScreen(): Class<*>? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.component?.className?.let { Class.forName(it) }

    /** A measurement record for [uid], [hoursAgo] hours before now. */
    fun measure(uid: String, type: String, v1: Double, v2: Double = 0.0, hoursAgo: Int = 1, vararg more: Pair<String, Any?>) =
        store.add("measure", "uid" to uid, "measureItemType" to type, "value1" to v1, "value2" to v2, "value3" to 0.0,
            "recordTime" to System.currentTimeMillis() - hoursAgo * 3600_000L, *more)
}
