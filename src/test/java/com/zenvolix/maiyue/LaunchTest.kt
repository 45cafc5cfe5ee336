/*
 * Checks where the launcher sends the app for each kind of stored user. Signing out leaves no
 * user, so the login screen opens. signIn stores a user whose height, weight, m62 and birthday
 * decide between the personal-info screen and home. Each case launches through AppHarness and
 * reads the activity that the launch started.
 */
package com.zenvolix.maiyue

import com.zenvolix.maiyue.common.CommonApp
import com.zenvolix.maiyue.entity.User
import com.zenvolix.maiyue.module.home.HomeXtActivity
import com.zenvolix.maiyue.module.launch.SetPersonalInfoActivity
import com.zenvolix.maiyue.module.login.LoginXtActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** S1: the launcher routes by the stored user. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    private fun signIn(height: Double, weight: Double, m62: Double, birthday: String?) =
        CommonApp.obtain<App>().onSignIn(User("42", "Ann", null, 0, 30, birthday, height, weight, m62))

    @Test
    fun freshStartOpensLogin() {
        // nothing stored, as on a fresh install (the stores are process-wide objects)
        CommonApp.obtain<App>().onSignOut()
        AppHarness.launch()
        assertEquals(LoginXtActivity::class.java, AppHarness.next()!!.javaClass)
    }

    @Test
    fun incompleteProfileOpensPersonalInfoAndCompleteOneOpensHome() {
        // Each row holds height, weight, m62 and birthday, in that order. A zero m62 or a null
        // birthday sends the user to personal info, and only the full set reaches home. The rows
        // are List<Any?>, so each value is cast back when signing in.
        for ((profile, screen) in listOf(
            listOf(170.0, 60.0, 0.0, "1990-01-01") to SetPersonalInfoActivity::class.java,
            listOf(170.0, 60.0, 80.0, null) to SetPersonalInfoActivity::class.java,
            listOf(170.0, 60.0, 80.0, "1990-01-01") to HomeXtActivity::class.java,
        )) {
            signIn(profile[0] as Double, profile[1] as Double, profile[2] as Double, profile[3] as String?)
            AppHarness.launch()
            assertEquals(screen, AppHarness.next()!!.javaClass)
        }
    }
}
