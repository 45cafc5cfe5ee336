package com.zenvolix.maiyue.personal

import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.zenvolix.maiyue.App
import com.zenvolix.maiyue.AppHarness
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonApp
import com.zenvolix.maiyue.entity.User
import com.zenvolix.maiyue.module.home.HomeXtActivity
import org.robolectric.RuntimeEnvironment
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/** The store of the test JVM's backend stand-in. */
val store get() = AppHarness.server.store

/**
 * Signs in a fresh account with a complete profile, as the server holds it, lets [seed] give the server the account's
 * data, and starts the app up to home.
 */
fun openHome(nick: String, seed: (uid: String) -> Unit = {}): Pair<HomeXtActivity, String> {
    CommonApp.obtain<App>().onSignOut()
    val uid = synchronized(store) {
        store.addUser(nickName = nick).apply { putAll(mapOf("birthday" to "1990-01-01", "height" to 170.0, "weight" to 60.0, "m62" to 80.0)) }["uid"] as String
    }
    synchronized(store) { seed(uid) }
    val p = store.profile(uid)
    CommonApp.obtain<App>().onSignIn(User(uid, nick, null, 1, p["age"] as Int, "1990-01-01", 170.0, 60.0, 80.0))
    AppHarness.launch()
    val home = AppHarness.next() as HomeXtActivity
    // lets home's delayed loading (cards after 300 ms, members after 500 ms) come back
    repeat(4) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); AppHarness.idleUntil(400) { false } }
    shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
    return home to uid
}

/** Selects a main tab as a tap on it does and returns its page. */
inline fun <reified F : Fragment> HomeXtActivity.tab(index: Int): F {
    findViewById<TabLayout>(R.id.tabLayout).getTabAt(index)!!.select()
    val page = supportFragmentManager.fragments.first { it is F } as F
    AppHarness.idleUntil { !page.isHidden }
    return page
}

/** Taps row [position] of a list, once it is laid out. */
fun RecyclerView.tapRow(position: Int) {
    scrollToPosition(position)
    AppHarness.idleUntil { findViewHolderForAdapterPosition(position) != null }
    findViewHolderForAdapterPosition(position)!!.itemView.performClick()
}

/** The dialog fragment of type [D] the activity shows. */
inline fun <reified D : DialogFragment> Activity.dialog(): D {
    val fm = (this as androidx.fragment.app.FragmentActivity).supportFragmentManager
    AppHarness.idleUntil { fm.fragments.any { it is D } }
    return fm.fragments.first { it is D } as D
}

fun View.tap(id: Int) = findViewById<View>(id).performClick()
