/*
 * Lets a user choose a password after email verification, then either signs in or resets the
 * account password with it. The fragment arguments supply the mode, the email address and the
 * verification code. Two text watchers keep the commit button enabled only while both password
 * fields hold at least six characters and match. On commit, the mode picks one of two requests.
 * Each request runs in `rxLifeScope` with a progress dialog and shows failures as an error toast.
 */
package com.zenvolix.maiyue.module.login

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.lifecycle.rxLifeScope
import com.zenvolix.maiyue.App
import com.zenvolix.maiyue.BuildConfig
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonApp
import com.zenvolix.maiyue.common.CommonFragment
import com.zenvolix.maiyue.entity.User
import com.zenvolix.maiyue.module.home.navigateToHome
import com.zenvolix.maiyue.network.HttpKit
import com.zenvolix.maiyue.network.ResultBodyDataParser
import com.zenvolix.maiyue.network.execute
import com.zenvolix.maiyue.network.getErrorMsg
import com.zenvolix.maiyue.network.postRequest
import com.zenvolix.maiyue.tools.showErrorToast
import com.zenvolix.maiyue.tools.showIconToast
import com.google.android.material.textfield.TextInputEditText
import kotlinx.coroutines.delay
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode

class EmailSetPassword : CommonFragment() {

    /**
     * Read once from "arg1"; with no arguments or no such key it falls back to 12, which selects
     * the login path at commit.
     */
    private val action by lazy { arguments?.getInt("arg1") ?: 12 }
    /**
     * If the argument is absent this is null, and null is put into the request body as is.
     */
    private val emailAddress by lazy { arguments?.getString("arg2") }
    private val verifyCode by lazy { arguments?.getString("arg3") }

    override fun initialize() {
        setAppBarTitle(R.string.set_password)
    }

    override fun bindEvent() {
        requireView().findViewById<View>(R.id.collapseAppBarLeftButton).setOnClickListener {
            supportActivity.onBackPressed()
        }
        // Each watcher reads the other field as well, so editing either one re-checks both.
        requireView().findViewById<TextView>(R.id.password).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val pwd = s?.toString()
                val pwdConfirm = view?.findViewById<TextInputEditText>(R.id.confirmPassword)
                val pwdConfirmText = pwdConfirm?.text?.toString()
                if (pwd.isNullOrEmpty() || pwdConfirmText.isNullOrEmpty()) {
                    requireView().findViewById<TextView>(R.id.commit).isEnabled = false
                } else {
                    requireView().findViewById<TextView>(R.id.commit).isEnabled = when {
                        // Example: "abcdef" and "abcdef" enable the button, "abcde" and "abcde"
                        // fail the length check, and "abcdef" and "abcdeg" fail the equality
                        // check.
                        pwd.length < 6 || pwdConfirmText.length < 6 || pwd != pwdConfirmText -> false
                        else -> true
                    }
                }
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        // Mirrors the password watcher with the roles swapped, so the button state does not depend
        // on which field was edited last.
        requireView().findViewById<TextView>(R.id.confirmPassword).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val pwd = view?.findViewById<TextInputEditText>(R.id.password)?.text?.toString()
                val pwdText = s?.toString()
                if (pwd.isNullOrEmpty() || pwdText.isNullOrEmpty()) {
                    requireView().findViewById<TextView>(R.id.commit).isEnabled = false
                } else {
                    requireView().findViewById<TextView>(R.id.commit).isEnabled = when {
                        pwdText.length < 6 || pwd.length < 6 || pwdText != pwd -> false
                        else -> true
                    }
                }
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        // The click handler does no checks of its own; it relies on the watchers having disabled
        // the button for invalid input.
        requireView().findViewById<View>(R.id.commit).setOnClickListener {
            if (this.action == 12) {
                loginByEmailAuth()
            } else {
                resetPassword()
            }
        }
    }

    private fun loginByEmailAuth() {
        // The first lambda sends the request. Errors become a toast, and the last two lambdas show
        // and dismiss the login progress dialog.
        rxLifeScope.execute(
                {
                    val body = hashMapOf<String, Any?>().apply {
                        this["email"] = emailAddress
                        this["password"] = requireView().findViewById<TextInputEditText>(R.id.password).text.toString()
                        this["verifyCode"] = verifyCode
                        // A fixed login type is sent with the email, the password and the code;
                        // the server answers with the signed-in `User`.
                        this["loginType"] = 7
                    }
                    // With this cache mode, the cached response is read if the network request
                    // fails. The parsed `User` is passed to `App.onSignIn` before any navigation.
                    val response = postRequest("user/login/register", body, true, false, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE)
                            .toParser(object : ResultBodyDataParser<User>() {}).await()
                    (CommonApp.obtain() as App).onSignIn(response)
                    // Waits one second after sign-in before opening home. Finishing the activity
                    // afterwards removes it from the back stack.
                    delay(1000L)
                    navigateToHome(supportActivity)
                    supportActivity.finish()
                },
                { showErrorToast(it.getErrorMsg()) },
                { showProgressDialog(R.string.doing_login) },
                { dismissProgressDialog() }
        )
    }

    /**
     * Sends the email, the new password and the verification code. On success, the user is
     * returned to the email login screen signed out.
     */
    private fun resetPassword() {
        rxLifeScope.execute({
            val body = hashMapOf<String, Any?>().apply {
                this["email"] = emailAddress
                this["password"] = requireView().findViewById<TextInputEditText>(R.id.password).text.toString()
                this["verifyCode"] = verifyCode
            }
            // Turns off the shared parameter assembly for this request and sets the app, country,
            // language, device and version headers directly.
            postRequest("/user/login/resetPwd", body)
                    .setAssemblyEnabled(false)
                    .addHeader("appId", BuildConfig.APP_ID)
                    .addHeader("appSecret", BuildConfig.APP_SECRET)
                    .addHeader("country", HttpKit.currentCountry)
                    .addHeader("deviceFlag", "e")
                    .addHeader("lang", HttpKit.currentLanguage)
                    .addHeader("version", HttpKit.appVersionName)
                    .toParser(object : ResultBodyDataParser<String>() {}).await()
            // The returned string is parsed but not used. Success alone triggers the login screen,
            // sign-out and the confirmation toast.
            start(EmailLoginFragment())
            (CommonApp.obtain() as App).onSignOut()
            showIconToast(R.string.reset_account_pwd_success, R.drawable.ic_done)
        }, {
            showErrorToast(it.getErrorMsg())
        }, {
            showProgressDialog(R.string.doing_reset)
        }, {
            dismissProgressDialog()
        })
    }

    /**
     * Layout inflated by `CommonFragment`. It must contain every view ID looked up above, or
     * `findViewById` calls fail at runtime.
     */
    override fun setViewLayout(): Int {
        return R.layout.fragment_email_set_password
    }

}
