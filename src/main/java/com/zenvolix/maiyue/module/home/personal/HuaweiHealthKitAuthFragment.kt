/*
 * Drives the authorization screen: the button either fetches an authorization URL and opens it in
 * a web page, or, after a confirmation dialog, asks the server to cancel the existing
 * authorization. Once the URL page has been opened, every later onResume asks the server for the
 * status; a status other than 1 shows the result dialog with the stored URL, while success toasts
 * and finishes the activity. Each request shows a progress dialog at start and dismisses it at the
 * end, and each skips the request when no user uid is stored.
 */
package com.zenvolix.maiyue.module.home.personal

import androidx.lifecycle.rxLifeScope

import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonFragment
import com.zenvolix.maiyue.entity.HealthKitAuthStatus
import com.zenvolix.maiyue.mmkv.UserConfigMMKV
import com.zenvolix.maiyue.module.h5.ShowWebActivity
import com.zenvolix.maiyue.network.ResultBodyDataParser
import com.zenvolix.maiyue.network.execute
import com.zenvolix.maiyue.network.getRequest
import com.zenvolix.maiyue.tools.newAlertDialog
import com.zenvolix.maiyue.tools.showErrorToast
import com.zenvolix.maiyue.tools.showIconToast

import kotlinx.android.synthetic.main.fragment_huawei_health_kit_auth.*

import rxhttp.toParser
import rxhttp.tryAwait
import rxhttp.wrapper.cahce.CacheMode

class HuaweiHealthKitAuthFragment : CommonFragment() {

    /**
     * Stays false until the URL page has opened, so onResume does not check the status on first
     * display or before any authorization attempt.
     */
    private var urlLoaded = false

    private val aty: HuaweiHealthKitAuthActivity by lazy {
        supportActivity as HuaweiHealthKitAuthActivity
    }

    /**
     * The button label follows the flag passed at launch and is not refreshed while this screen
     * stays open.
     */
    override fun initialize() {
        commit.setText(
            if (aty.beAuthorized) {
                R.string.cancel_authorized
            } else {
                R.string.to_authorized
            }
        )
    }

    override fun bindEvent() {
        back.setOnClickListener {
            supportActivity.onBackPressedSupport()
        }

        checkDesc.setOnClickListener {
            start(HuaweiHealthKitExplainFragment())
        }

        commit.setOnClickListener {
            if (!aty.beAuthorized) {
                getAuthorizationUrl()
            } else {
                newAlertDialog(
                    R.string.tip_cancel_huawei_auth,
                    cancelText = R.string.do_not_cancel,
                    positiveText = R.string.determine,
                    positiveAction = { cancelAuthorization() }
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-check the authorization status once the authorization page has been opened
        if (!urlLoaded) return
        checkAuthStatus()
    }

    private fun getAuthorizationUrl() {
        rxLifeScope.execute({
            val uid = UserConfigMMKV.user?.uid ?: return@execute
            // REQUEST_NETWORK_FAILED_READ_CACHE lets a previously cached URL be used when the
            // network request fails.
            val url = getRequest(
                "/huawei-healthKit/getAuthorizationUrl",
                hashMapOf("uid" to uid),
                true, false, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
            ).toParser(object : ResultBodyDataParser<String>() {})
                .await()
            // Kept on the activity so checkAuthStatus can hand the same URL to the result dialog.
            aty.authUrl = url
            ShowWebActivity.showHuaweiAuthorization(supportActivity, url)
            urlLoaded = true
        }, null, {
            showProgressDialog(R.string.loading)
        }, {
            dismissProgressDialog()
        })
    }

    private fun cancelAuthorization() {
        rxLifeScope.execute({
            val uid = UserConfigMMKV.user?.uid ?: return@execute
            val ok = getRequest(
                "/huawei-healthKit/cancelAuthorization",
                hashMapOf("uid" to uid),
                true, false, CacheMode.ONLY_NETWORK
            ).toParser(object : ResultBodyDataParser<Boolean>() {})
                .await()
            // A false body leaves the screen open so the user can try cancelling again.
            if (!ok) {
                showErrorToast(R.string.operate_failure)
                return@execute
            }
            showIconToast(R.string.operate_success, R.drawable.ic_done)
            aty.finish()
        }, null, {
            showProgressDialog(R.string.operating)
        }, {
            dismissProgressDialog()
        })
    }

    private fun checkAuthStatus() {
        rxLifeScope.execute({
            val uid = UserConfigMMKV.user?.uid ?: return@execute
            // tryAwait yields null instead of throwing on failure, so a network error is handled
            // the same as a status that is not 1.
            val status = getRequest(
                "/huawei-healthKit/getAuthorizeStatus",
                hashMapOf("uid" to uid)
            ).toParser(object : ResultBodyDataParser<HealthKitAuthStatus>() {})
                .tryAwait()
            if (status == null || status.int1 != 1) {
                HuaweiHealthKitAuthResultDialogFragment.show(
                    parentFragmentManager,
                    aty.authUrl
                )
                return@execute
            }
            showIconToast(R.string.operate_success, R.drawable.ic_done)
            aty.finish()
        }, null, {
            showProgressDialog(R.string.operating)
        }, {
            dismissProgressDialog()
        })
    }

    override fun setViewLayout() = R.layout.fragment_huawei_health_kit_auth
}
