/*
 * Runs the login flows end to end in Robolectric, with each test starting from a signed-out app.
 * Tests type and tap on the top visible fragment of the screen under test. They read results from
 * the latest toast, from the backend store behind the test server and from the next activity the
 * app started. Answers from the server come back asynchronously, so waitFor keeps idling the main
 * looper on a moving clock until a condition holds. The screen field must be set, by loginScreen
 * or directly, before any view helper runs, since they all look inside it.
 */
package com.zenvolix.maiyue.login

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.zenvolix.maiyue.App
import com.zenvolix.maiyue.AppHarness
import com.zenvolix.maiyue.AppHarness.server
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonApp
import com.zenvolix.maiyue.entity.User
import com.zenvolix.maiyue.mmkv.UserConfigMMKV
import com.zenvolix.maiyue.module.home.HomeXtActivity
import com.zenvolix.maiyue.module.launch.SetPersonalInfo2Fragment
import com.zenvolix.maiyue.module.launch.SetPersonalInfoActivity
import com.zenvolix.maiyue.module.login.EmailLoginFragment
import com.zenvolix.maiyue.module.login.EmailSetPassword
import com.zenvolix.maiyue.module.login.LoginIntegrateFragment
import com.zenvolix.maiyue.module.login.LoginXtActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** L1-L8: codes, logins, registration, passwords and personal info, from the login screen the app opens. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * The activity under test; every lookup goes through it, so it is reassigned whenever a test
     * moves to another screen.
     */
    private lateinit var screen: Activity
    /**
     * A getter, so each access reads whatever store server.store returns at that moment.
     */
    private val store get() = server.store

    /**
     * Signing out before each test makes the app launch into the login screen rather than a saved
     * session.
     */
    @Before
    fun signedOut() = CommonApp.obtain<App>().onSignOut()

    /** The login screen as the app opens it on a fresh start. */
    private fun loginScreen(): LoginXtActivity {
        AppHarness.launch()
        // Fails with a cast error if the first activity the harness hands over is not the login
        // screen.
        return (AppHarness.next() as LoginXtActivity).also { screen = it }
    }

    /** Runs the main looper, moving its clock on (the app waits a second after signing in), until [done]. */
    private fun waitFor(done: () -> Boolean) {
        // The deadline is eight seconds of real time, separate from the looper's own clock, which
        // each round moves on by 250 ms. The sleep gives work on other threads real time to
        // finish, and the timeout message carries the last toast.
        val end = System.currentTimeMillis() + 8000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out; last toast: ${toast()}" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            Thread.sleep(20)
        }
    }

    /**
     * The last fragment that is not hidden, taken as the step now shown; last throws if every
     * fragment is hidden.
     */
    private fun top(): Fragment = (screen as FragmentActivity).supportFragmentManager.fragments.last { !it.isHidden }

    /**
     * Looks the id up in that fragment's view, with the caller choosing the view type.
     */
    private fun <T : View> v(id: Int): T = top().requireView().findViewById(id)
    private fun type(id: Int, text: String) = v<EditText>(id).setText(text)
    /**
     * Fails unless the view is enabled and performClick reports that a click listener ran.
     */
    private fun tap(id: Int) = v<View>(id).let { assertTrue(it.isEnabled && it.performClick()) }
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Falls back to the text of a custom toast view when the toast has no plain text.
     */
    private fun toast(): String? = ShadowToast.getTextOfLatestToast()
        ?: (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()
    private fun str(id: Int) = screen.getString(id)

    /** Taps the link inside the tip line. */
    private fun tapTipLink() {
        // Needs the tip text to be Spanned with exactly one ClickableSpan. That span's onClick is
        // called directly, as a touch on the link would do, and idle then runs the work it posted.
        val tip = v<TextView>(R.id.tv_tip)
        (tip.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java).single().onClick(tip) }
        idle()
    }

    /**
     * Types the address and taps for a code. It then waits until the store holds a code for that
     * address and the button has turned off for its countdown, and returns that code.
     */
    private fun requestCode(to: String): String {
        type(R.id.et_phone_or_email, to)
        tap(R.id.tv_get_code)
        waitFor { store.codes[to] != null && !v<View>(R.id.tv_get_code).isEnabled }
        return store.codes[to]!!
    }

    /** The screen the app went to next (its class), or null. */
    private fun started(): String? = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()?.component?.className

    /**
     * Once any activity has been started, checks that the signed-in user has uid, that the started
     * activity is next, and that the login screen is finishing.
     */
    private fun waitForSignIn(uid: Any?, next: Class<*>) {
        waitFor { started() != null }
        assertEquals(uid, UserConfigMMKV.user?.uid)
        assertEquals(next.name, started())
        assertTrue(screen.isFinishing)
    }

    /**
     * An 11-digit number made of 13 plus the last nine digits of nanoTime, zero padded: a nanoTime
     * ending in 000012345 gives 13000012345.
     */
    private fun phone() = "13" + (System.nanoTime() % 1_000_000_000L).toString().padStart(9, '0')
    private fun email() = "u${System.nanoTime()}@example.com"

    /**
     * With height, weight, m62 and birthday set, the sign-ins in these tests go to the home
     * screen; users without them are sent to personal info instead.
     */
    private fun completeProfile(u: MutableMap<String, Any?>) =
        u.apply { putAll(mapOf("height" to 170.0, "weight" to 60.0, "m62" to 80.0, "birthday" to "1990-01-01")) }

    @Test
    fun l1_codeBySmsAndMailWithChecksAndCountdown() {
        loginScreen()
        val phone = phone()
        // Ten digits are refused before any request: a toast appears and no code is stored for
        // that number.
        type(R.id.et_phone_or_email, phone.dropLast(1))
        tap(R.id.tv_get_code)
        assertEquals(str(R.string.ple_input_correct_phone_nb), toast())
        assertNull(store.codes[phone.dropLast(1)])
        requestCode(phone)
        // While the countdown runs, the button shows whole seconds followed by s.
        assertTrue(v<TextView>(R.id.tv_get_code).text.matches(Regex("\\d+s")))
        // e-mail codes come in the e-mail registration step
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertEquals(str(R.string.get_auth_code), v<TextView>(R.id.tv_get_code).text.toString())
        // Switching to the other login and then following the tip link opens e-mail registration.
        tap(R.id.tv_login_by_other)
        tapTipLink()
        assertEquals(str(R.string.register_with_email), v<CollapsingToolbarLayout>(R.id.collapsingToolbar).title)
        type(R.id.et_phone_or_email, "ann@example")
        tap(R.id.tv_get_code)
        assertEquals(str(R.string.ple_input_correct_email), toast())
        requestCode(email())
    }

    @Test
    fun l1_backInTheStartingStateLeavesTheScreen() {
        loginScreen()
        tap(R.id.collapseAppBarLeftButton)
        idle()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun l2_phoneAndCodeRegistersThenSignsIn() {
        loginScreen()
        val phone = phone()
        type(R.id.et_phone_or_email, phone)
        // A typed code is refused until one has been requested for this number.
        type(R.id.et_verification_code, "1234")
        tap(R.id.tv_go)
        assertEquals(str(R.string.ple_get_code_first), toast())
        val code = requestCode(phone)
        // A code cut to three characters is refused on the screen.
        type(R.id.et_verification_code, code.take(3))
        tap(R.id.tv_go)
        assertEquals(str(R.string.ple_input_correct_ver_code), toast())
        type(R.id.et_verification_code, code)
        tap(R.id.tv_go)
        // a new number registers; its empty profile goes to personal info
        waitFor { store.findBy("phone", phone) != null }
        waitForSignIn(store.findBy("phone", phone)!!["uid"], SetPersonalInfoActivity::class.java)
    }

    @Test
    fun l3_phoneAndPasswordSignsIn() {
        val phone = phone()
        val user = completeProfile(store.addUser(phone = phone, password = "secret1"))
        loginScreen()
        tap(R.id.tv_login_by_code)
        type(R.id.et_phone_or_email, phone)
        // Five characters are refused before any request.
        type(R.id.et_pw, "secre")
        tap(R.id.tv_go)
        assertEquals(str(R.string.pw_less_than_6_digits), toast())
        type(R.id.et_pw, "secret2")
        tap(R.id.tv_go)
        // Unlike the local checks, this message is a literal and not a resource string; no user is
        // stored afterwards.
        waitFor { toast() == "wrong password" }
        assertNull(UserConfigMMKV.user)
        type(R.id.et_pw, "secret1")
        tap(R.id.tv_go)
        waitForSignIn(user["uid"], HomeXtActivity::class.java)
    }

    @Test
    fun l4_emailAndPasswordSignsIn() {
        val mail = email()
        val user = completeProfile(store.addUser(email = mail, password = "secret1"))
        loginScreen()
        tap(R.id.tv_login_by_other)
        // With a password but no address, the e-mail login asks for the address.
        type(R.id.et_pw, "secret1")
        tap(R.id.tv_go)
        assertEquals(str(R.string.input_email_address), toast())
        type(R.id.et_phone_or_email, mail)
        tap(R.id.tv_go)
        waitForSignIn(user["uid"], HomeXtActivity::class.java)
    }

    @Test
    fun l5_emailRegistrationThenSignedIn() {
        loginScreen()
        tap(R.id.tv_login_by_other)
        tapTipLink()
        val mail = email()
        // requestCode runs before the outer type call, so the address is typed and the code stored
        // before the code field is filled.
        type(R.id.et_verification_code, requestCode(mail))
        tap(R.id.tv_go)
        assertEquals(str(R.string.set_password), v<CollapsingToolbarLayout>(R.id.collapsingToolbar).title)
        type(R.id.et_pw, "secret1")
        // A second password that differs from the first is refused with a toast.
        type(R.id.et_pw_agin, "secret2")
        tap(R.id.tv_go)
        assertEquals(str(R.string.pw_not_equally), toast())
        type(R.id.et_pw_agin, "secret1")
        tap(R.id.tv_go)
        waitFor { store.findBy("email", mail) != null }
        val user = store.findBy("email", mail)!!
        // The store keeps the password exactly as typed.
        assertEquals("secret1", user["password"])
        waitForSignIn(user["uid"], SetPersonalInfoActivity::class.java)
    }

    @Test
    fun l6_setPasswordByPhoneThenSignedIn() {
        val phone = phone()
        val user = completeProfile(store.addUser(phone = phone))
        loginScreen()
        tap(R.id.tv_login_by_code)
        tapTipLink()
        val code = requestCode(phone)
        type(R.id.et_verification_code, code)
        tap(R.id.tv_go)
        // An empty password is refused before the two fields are compared.
        type(R.id.et_pw, "")
        tap(R.id.tv_go)
        assertEquals(str(R.string.input_password), toast())
        type(R.id.et_pw, "secret1")
        type(R.id.et_pw_agin, "secret1")
        tap(R.id.tv_go)
        // user is the same map the store updates, so the wait ends when the new password is saved.
        waitFor { user["password"] == "secret1" }
        waitForSignIn(user["uid"], HomeXtActivity::class.java)
        // The success toast is checked after the sign-in, so it must still be the latest toast at
        // that point.
        assertEquals(str(R.string.set_password_successfully), toast())
    }

    @Test
    fun l6_resetPasswordByEmailOnSetPasswordScreenThenSignIn() {
        val mail = email()
        val user = completeProfile(store.addUser(email = mail, password = "oldpass1"))
        loginScreen()
        tap(R.id.tv_login_by_other)
        // This button toggles between code and password: on the phone screen it leads to the
        // password form, and here it leads back to signing in by code.
        tap(R.id.tv_login_by_code)
        type(R.id.et_verification_code, requestCode(mail))
        tap(R.id.tv_go)
        idle()
        assertTrue(top() is EmailSetPassword)
        // Five characters in both fields keep the commit button disabled, so no toast is involved.
        type(R.id.password, "newpa")
        type(R.id.confirmPassword, "newpa")
        assertFalse(v<View>(R.id.commit).isEnabled)
        type(R.id.password, "newpass1")
        type(R.id.confirmPassword, "newpass1")
        tap(R.id.commit)
        // Success returns to the e-mail login fragment, where the new password then signs in.
        waitFor { top() is EmailLoginFragment }
        assertEquals("newpass1", user["password"])
        assertEquals(str(R.string.reset_account_pwd_success), toast())
        type(R.id.et_phone_or_email, mail)
        type(R.id.et_pw, "newpass1")
        tap(R.id.tv_go)
        waitForSignIn(user["uid"], HomeXtActivity::class.java)
    }

    @Test
    fun l7_thirdPartyButtonsAndWechatPhoneBinding() {
        loginScreen()
        for (id in listOf(R.id.iv_login_by_google, R.id.iv_login_by_fb, R.id.iv_login_by_wechat)) {
            // Clearing toasts first keeps one button's toast from passing for the next button.
            ShadowToast.reset()
            tap(id)
            assertEquals(str(R.string.not_signed_in), toast())
        }
        // None of the three buttons started a screen or signed anyone in.
        assertNull(started())
        assertNull(UserConfigMMKV.user)
        // binding a phone to a WeChat account: the login screen opened in that state
        screen = Robolectric.buildActivity(LoginXtActivity::class.java, Intent(RuntimeEnvironment.getApplication(),
            LoginXtActivity::class.java).putExtra("operateAction", LoginIntegrateFragment.WECHAT_BIND_PHONE)).setup().get()
        val phone = phone()
        // Twelve digits are refused before any code is asked for.
        type(R.id.et_phone_or_email, phone + "1")
        tap(R.id.tv_go)
        assertEquals(str(R.string.ple_input_correct_phone_nb), toast())
        type(R.id.et_verification_code, requestCode(phone))
        tap(R.id.tv_go)
        waitFor { store.findBy("phone", phone) != null }
        waitForSignIn(store.findBy("phone", phone)!!["uid"], SetPersonalInfoActivity::class.java)
    }

    @Test
    fun l8_personalInfoSavedThenNextStepAndBackSignsOut() {
        // The server user has a phone and nothing else, so its profile counts as incomplete.
        val u = store.addUser(phone = phone())
        // signed in with the profile the server holds: new, so not complete
        val signIn = { CommonApp.obtain<App>().onSignIn(User(u["uid"] as String, u["nickName"] as String?, null, 1, 0, null, 0.0, 0.0, 0.0)) }
        // Signing in directly skips the login screen, and the launch then opens whatever screen
        // that session leads to.
        signIn()
        AppHarness.launch()
        screen = AppHarness.next()!!
        // Going back on that first screen signs the user out.
        tap(R.id.collapseAppBarLeftButton)
        assertNull("back signs out", UserConfigMMKV.user)
        signIn()
        AppHarness.launch()
        // A second sign-in launches straight into personal info; the cast fails otherwise.
        screen = AppHarness.next() as SetPersonalInfoActivity
        // Going on without choosing a gender shows a toast.
        tap(R.id.oneStepLeft)
        assertEquals(str(R.string.please_choose_your_gender), toast())
        tap(R.id.femaleLayout)
        tap(R.id.oneStepLeft)
        waitFor { top() is SetPersonalInfo2Fragment }
        // Female is stored as 0. The test never sets a birthday, so 1980-02-01 is what the screen
        // saves by itself, both on the server and in the local user.
        assertEquals(0, u["sex"])
        assertEquals("1980-02-01", u["birthday"])
        assertEquals("1980-02-01", UserConfigMMKV.user!!.birthday)
        // A height of 0 is refused.
        type(R.id.height, "0")
        tap(R.id.commit)
        assertEquals(str(R.string.ple_input_correct_value), toast())
        type(R.id.height, "165")
        type(R.id.weight, "55.5")
        type(R.id.m62, "72")
        tap(R.id.commit)
        waitFor { started() != null }
        // The typed strings are saved as doubles, so 72 arrives as 72.0.
        assertEquals(listOf(165.0, 55.5, 72.0), listOf(u["height"], u["weight"], u["m62"]))
        assertEquals(HomeXtActivity::class.java.name, started())
    }
}
