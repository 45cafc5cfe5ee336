/*
 * Runs a single sign-in screen that switches among twelve integer states, each showing a different
 * mix of the phone-or-email field, the code row, one or two password rows, mode-switch links and
 * third-party buttons. changeStatus hides every optional row, asks changeTips for the tip text,
 * then shows and relabels the rows for the new state and rewires the links; onBackPressedSupport
 * walks the same states backwards. The shared bottom button calls goLogin, which validates the
 * visible fields and then moves to a second step, calls login, resetPassword or
 * emailRegisterAndLogin, or hands off to the hosting LoginXtActivity. Two-step flows keep the
 * phone or email and code from step one in hidden fields, and step two reads them back from the
 * views. mIsObtainedCode blocks every code submission until a code request has gone through.
 */
package com.zenvolix.maiyue.module.login

import android.annotation.SuppressLint
import android.os.Build
import android.text.InputFilter
import android.text.InputType
import android.text.SpannableString
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.rxLifeScope
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonFragment
import com.zenvolix.maiyue.network.execute
import com.zenvolix.maiyue.network.getErrorMsg
import com.zenvolix.maiyue.tools.forString
import com.zenvolix.maiyue.tools.showErrorToast
import com.zenvolix.maiyue.view.AppClickableSpan
import com.zenvolix.maiyue.view.TimerTextView
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.jstudio.jkit.StringKit
import com.jstudio.jkit.UIKit
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Open fragment whose views come from fragment_login_integrate. It must be hosted by
 * LoginXtActivity, because mLoginXtActivity casts the host with as, which throws
 * ClassCastException for any other activity. Almost every step looks views up again with
 * requireView, so it may only run while the fragment's view exists.
 */
open class LoginIntegrateFragment : CommonFragment() {
    /**
     * The screen states. They are compared only for equality in when blocks, so their numeric
     * order has no meaning to this class. A state is chosen at start from the operateAction
     * argument and afterwards by changeStatus.
     */
    companion object {

        const val PHONE_CODE = 0
        const val PHONE_PW_LOGIN = 1
        /**
         * The _1 and _2 pairs form two-step flows. Step one collects the phone or email and a
         * code, and step two collects the password twice.
         */
        const val PHONE_CONFIG_PW_1 = 2
        const val PHONE_CONFIG_PW_2 = 3
        const val PHONE_FORGET_PW_1 = 4
        const val PHONE_FORGET_PW_2 = 5
        /**
         * The email sign-in state. It shows the email field and one password row, and its two
         * links lead to the email forget flow and back to PHONE_CODE.
         */
        const val EMAIL_LOGIN = 6
        const val EMAIL_REGISTER_PW_1 = 7
        const val EMAIL_REGISTER_PW_2 = 8
        const val EMAIL_FORGET_PW_1 = 9
        const val EMAIL_FORGET_PW_2 = 10
        /**
         * When the fragment opens in this state, Back finishes the whole activity instead of
         * popping the fragment.
         */
        const val WECHAT_BIND_PHONE = 11
    }


    /**
     * The current state. Every when block in this class branches on it, and changeStatus writes it
     * before it touches any view.
     */
    internal var mStatus: Int = PHONE_CODE
    /**
     * The lazy cast runs on first use, which is a click listener or a goLogin branch. That is
     * after the fragment is attached, so supportActivity is available.
     */
    private val mLoginXtActivity by lazy {
        supportActivity as LoginXtActivity
    }
    /**
     * True once a code request has gone through. Entering any code step with clearing resets it to
     * false, so a code requested for one number or address does not count for the next.
     * checkVerificationCode rejects input while it is false.
     */
    internal var mIsObtainedCode = false
    /**
     * The state the screen opened in. The initializer copies the default PHONE_CODE, and
     * initialize overwrites it. Back compares against it so that Back from the opening state
     * leaves the screen instead of stepping to another state.
     */
    private var mInitStatus = mStatus

    /**
     * Bundle.getInt returns 0 when the key is missing, which equals PHONE_CODE. The elvis operator
     * therefore only covers a null arguments bundle, and both cases start in PHONE_CODE.
     */
    override fun initialize() {
        mStatus = arguments?.getInt("operateAction") ?: PHONE_CODE
        mInitStatus = mStatus
        //如果是华为手机，隐藏google登录按钮
        if (Build.BRAND.uppercase() == "HUAWEI")
            requireView().findViewById<ImageView>(R.id.iv_login_by_google).visibility = View.GONE
        // With its default arguments, changeStatus redraws the state just read and clears the
        // fields.
        changeStatus()
        requireView().findViewById<TimerTextView>(R.id.tv_get_code).setTextBefore(forString(R.string.get_auth_code))
        requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar)
            .expandedTitleMarginStart = UIKit.dp2px(supportActivity, 30)

    }

    /**
     * Binds only the listeners whose target never changes. The links tv_login_by_code,
     * tv_login_by_other and rv_forget_pw get their listeners in changeStatus, because what they do
     * depends on the state.
     */
    override fun bindEvent() {
        requireView().findViewById<View>(R.id.collapseAppBarLeftButton)
            .setOnClickListener { onBackPressedSupport() }
        requireView().findViewById<View>(R.id.iv_login_by_google)
            .setOnClickListener { mLoginXtActivity.loginByGoogle() }
        requireView().findViewById<View>(R.id.iv_login_by_fb)
            .setOnClickListener { mLoginXtActivity.loginByFB() }
        requireView().findViewById<View>(R.id.iv_login_by_wechat)
            .setOnClickListener { mLoginXtActivity.loginByWechat() }
        // Each eye icon toggles only its own password field and swaps only its own icon.
        requireView().findViewById<View>(R.id.iv_pw_visiable).setOnClickListener {
            requireView().findViewById<EditText>(R.id.et_pw).changeEtPw(requireView().findViewById<ImageView>(R.id.iv_pw_visiable))
        }
        requireView().findViewById<View>(R.id.iv_pw_visiable_agin).setOnClickListener {
            requireView().findViewById<EditText>(R.id.et_pw_agin).changeEtPw(requireView().findViewById<ImageView>(R.id.iv_pw_visiable_agin))
        }
        // Sends whatever is in the shared field. getCode then decides from mStatus whether to
        // treat that text as an email or a phone number.
        requireView().findViewById<View>(R.id.tv_get_code).setOnClickListener {
            getCode(requireView().findViewById<EditText>(R.id.et_phone_or_email).text.toString())
        }
        requireView().findViewById<View>(R.id.tv_go).setOnClickListener { goLogin() }
    }

    /**
     * Always returns true, so the back press is treated as handled in every state. Example: the
     * screen opens in PHONE_CODE, and the user goes to PHONE_PW_LOGIN and then to
     * PHONE_FORGET_PW_1. Back returns to PHONE_PW_LOGIN, then to PHONE_CODE, and because
     * PHONE_CODE equals mInitStatus the next Back pops.
     */
    override fun onBackPressedSupport(): Boolean {
        if (mInitStatus == mStatus) {
            // A screen opened directly in WECHAT_BIND_PHONE ends the activity, not just this
            // fragment.
            if (mInitStatus == WECHAT_BIND_PHONE) {
                supportActivity.finish()
            } else {
                pop()
            }
        } else {
            // Each state has a fixed parent, not a recorded history. Phone transitions pass false,
            // so typed text survives. EMAIL_LOGIN, EMAIL_REGISTER_PW_1 and EMAIL_FORGET_PW_1 use
            // the default true, so their parent screen comes back with empty fields and a reset
            // mIsObtainedCode when the parent is a code step.
            when (mStatus) {
                // PHONE_CODE and WECHAT_BIND_PHONE have no parent state, so Back in them pops the
                // fragment even when they were not the opening state.
                PHONE_CODE -> pop()
                PHONE_PW_LOGIN -> changeStatus(PHONE_CODE, false)
                PHONE_CONFIG_PW_1 -> changeStatus(PHONE_PW_LOGIN, false)
                PHONE_CONFIG_PW_2 -> changeStatus(PHONE_CONFIG_PW_1, false)
                PHONE_FORGET_PW_1 -> changeStatus(PHONE_PW_LOGIN, false)
                PHONE_FORGET_PW_2 -> changeStatus(PHONE_FORGET_PW_1, false)
                EMAIL_LOGIN -> changeStatus(PHONE_CODE)
                EMAIL_REGISTER_PW_1 -> changeStatus(EMAIL_LOGIN)
                EMAIL_REGISTER_PW_2 -> changeStatus(EMAIL_REGISTER_PW_1, false)
                EMAIL_FORGET_PW_1 -> changeStatus(EMAIL_LOGIN)
                EMAIL_FORGET_PW_2 -> changeStatus(EMAIL_FORGET_PW_1, false)
                WECHAT_BIND_PHONE -> pop()
            }
        }
        return true
    }

    /**
     * The field is hidden only when its transformation is exactly the shared
     * PasswordTransformationMethod instance. Any other value, including none, counts as shown, so
     * the first tap hides it. After the swap, the caret is moved to the end of the existing text,
     * and an empty field is left alone.
     */
    private fun EditText.changeEtPw(iv: ImageView) {
        if (this.transformationMethod == PasswordTransformationMethod.getInstance()) {
            this.transformationMethod = HideReturnsTransformationMethod.getInstance()
            iv.setImageResource(R.drawable.ic_pw_eye_on)
        } else {
            this.transformationMethod = PasswordTransformationMethod.getInstance()
            iv.setImageResource(R.drawable.ic_pw_eye_off)
        }
        if (this.text.isNotEmpty())
            this.setSelection(this.text.length)
    }

    /**
     * Redraws the screen for a state by hiding all eight optional rows and then showing only the
     * ones that state needs. needClearContent false keeps what the user typed. Step-two states
     * never touch the phone-or-email or code fields, so those keep their step-one values whatever
     * the flag is. The input type and LengthFilter on the shared field are set again in most
     * states, because the field switches between phone and email use.
     */
    private fun changeStatus(status: Int = mStatus, needClearContent: Boolean = true) {
        mStatus = status
        requireView().findViewById<EditText>(R.id.et_phone_or_email).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.rl_verification_code).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.rl_pw).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.rl_pw_agin).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.rv_forget_pw).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_login_by_code).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_login_by_other).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ll_third_login).visibility = View.GONE
        // Must come after mStatus is assigned, because changeTips reads mStatus and not an
        // argument.
        changeTips()
        when (mStatus) {
            // Phone plus code, with links to password sign-in and to email, and the third-party
            // buttons visible.
            PHONE_CODE -> {
                requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).title =
                    forString(R.string.input_phone_number_title)
                requireView().findViewById<EditText>(R.id.et_phone_or_email).visibility =
                    View.VISIBLE
                requireView().findViewById<EditText>(R.id.et_phone_or_email).hint =
                    forString(R.string.input_phone_num)
                requireView().findViewById<RelativeLayout>(R.id.rl_verification_code).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_login_by_code).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_login_by_code).text =
                    forString(R.string.login_by_pw)
                requireView().findViewById<TextView>(R.id.tv_login_by_other).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_login_by_other).text =
                    forString(R.string.login_via_email)
                requireView().findViewById<LinearLayout>(R.id.ll_third_login).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_go).text =
                    forString(R.string.login_register)
                // These listeners are assigned again every time a state is entered and replace the
                // previous ones, so the same links switch targets from state to state.
                requireView().findViewById<View>(R.id.tv_login_by_code).setOnClickListener {
                    changeStatus(PHONE_PW_LOGIN, false)
                }
                requireView().findViewById<View>(R.id.tv_login_by_other).setOnClickListener {
                    changeStatus(EMAIL_LOGIN)
                }
                // Clearing also resets mIsObtainedCode, so a code fetched before clearing has to
                // be requested again.
                if (needClearContent) {
                    mIsObtainedCode = false
                    requireView().findViewById<EditText>(R.id.et_phone_or_email).setText("")
                    requireView().findViewById<EditText>(R.id.et_verification_code).setText("")

                }
                // The 11-character filter matches checkPhone, which accepts exactly 11 digits, so
                // the field cannot hold more than a valid number.
                requireView().findViewById<EditText>(R.id.et_phone_or_email).inputType =
                    InputType.TYPE_CLASS_PHONE
                requireView().findViewById<EditText>(R.id.et_phone_or_email).filters =
                    arrayOf<InputFilter>(InputFilter.LengthFilter(11))
            }
            // Phone plus password. This branch never resets mIsObtainedCode, because no code is
            // entered here.
            PHONE_PW_LOGIN -> {
                requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).title =
                    forString(R.string.input_phone_number_title)
                requireView().findViewById<EditText>(R.id.et_phone_or_email).visibility =
                    View.VISIBLE
                requireView().findViewById<EditText>(R.id.et_phone_or_email).hint =
                    forString(R.string.input_phone_num)
                requireView().findViewById<RelativeLayout>(R.id.rl_pw).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.rv_forget_pw).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_login_by_code).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_login_by_code).text =
                    forString(R.string.login_by_code)
                requireView().findViewById<TextView>(R.id.tv_login_by_other).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_login_by_other).text =
                    forString(R.string.login_via_email)
                requireView().findViewById<LinearLayout>(R.id.ll_third_login).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_go).text =
                    forString(R.string.sign_in)
                // Passing false carries the typed phone number over into the forget flow's first
                // step.
                requireView().findViewById<View>(R.id.rv_forget_pw).setOnClickListener {
                    changeStatus(PHONE_FORGET_PW_1, false)
                }
                requireView().findViewById<View>(R.id.tv_login_by_code).setOnClickListener {
                    changeStatus(PHONE_CODE, false)
                }
                requireView().findViewById<View>(R.id.tv_login_by_other)
                    .setOnClickListener { changeStatus(EMAIL_LOGIN) }
                if (needClearContent) {
                    requireView().findViewById<EditText>(R.id.et_phone_or_email).setText("")
                    requireView().findViewById<EditText>(R.id.et_pw).setText("")

                }
                requireView().findViewById<EditText>(R.id.et_phone_or_email).inputType =
                    InputType.TYPE_CLASS_PHONE
                requireView().findViewById<EditText>(R.id.et_phone_or_email).filters =
                    arrayOf<InputFilter>(InputFilter.LengthFilter(11))
            }
            // Phone plus code, reached from the clickable tip in PHONE_PW_LOGIN. Unlike the other
            // phone states it sets no LengthFilter, so the field keeps whichever filter was set
            // last, which is 11 when it comes from PHONE_PW_LOGIN.
            PHONE_CONFIG_PW_1 -> {
                requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).title =
                    forString(R.string.set_password)
                requireView().findViewById<EditText>(R.id.et_phone_or_email).visibility =
                    View.VISIBLE
                requireView().findViewById<EditText>(R.id.et_phone_or_email).hint =
                    forString(R.string.input_phone_num)
                requireView().findViewById<RelativeLayout>(R.id.rl_verification_code).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_go).text =
                    forString(R.string.next_step)
                if (needClearContent) {
                    mIsObtainedCode = false
                    requireView().findViewById<EditText>(R.id.et_phone_or_email).setText("")
                    requireView().findViewById<EditText>(R.id.et_verification_code).setText("")

                }
                requireView().findViewById<EditText>(R.id.et_phone_or_email).inputType =
                    InputType.TYPE_CLASS_PHONE
            }
            // Shows only the two password rows. The phone and code stay in their hidden fields,
            // and goLogin sends them with the reset request.
            PHONE_CONFIG_PW_2 -> {
                requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).title =
                    forString(R.string.set_password)
                requireView().findViewById<RelativeLayout>(R.id.rl_pw).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.rl_pw_agin).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_go).text =
                    forString(R.string.commit)
                if (needClearContent) {
                    requireView().findViewById<EditText>(R.id.et_pw).setText("")
                    requireView().findViewById<EditText>(R.id.et_pw_agin).setText("")

                }
            }
            // Same rows as PHONE_CONFIG_PW_1, with the forget title and an explicit 11-character
            // limit.
            PHONE_FORGET_PW_1 -> {
                requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).title =
                    forString(R.string.forget_password)
                requireView().findViewById<EditText>(R.id.et_phone_or_email).visibility =
                    View.VISIBLE
                requireView().findViewById<EditText>(R.id.et_phone_or_email).hint =
                    forString(R.string.input_phone_num)
                requireView().findViewById<RelativeLayout>(R.id.rl_verification_code).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_go).text =
                    forString(R.string.next_step)
                if (needClearContent) {
                    mIsObtainedCode = false
                    requireView().findViewById<EditText>(R.id.et_phone_or_email).setText("")
                    requireView().findViewById<EditText>(R.id.et_verification_code).setText("")

                }
                requireView().findViewById<EditText>(R.id.et_phone_or_email).inputType =
                    InputType.TYPE_CLASS_PHONE
                requireView().findViewById<EditText>(R.id.et_phone_or_email).filters =
                    arrayOf<InputFilter>(InputFilter.LengthFilter(11))
            }
            // Second step of the phone forget flow; goLogin handles it exactly like
            // PHONE_CONFIG_PW_2.
            PHONE_FORGET_PW_2 -> {
                requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).title =
                    forString(R.string.forget_password)
                requireView().findViewById<RelativeLayout>(R.id.rl_pw).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.rl_pw_agin).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_go).text =
                    forString(R.string.commit)
                if (needClearContent) {
                    requireView().findViewById<EditText>(R.id.et_pw).setText("")
                    requireView().findViewById<EditText>(R.id.et_pw_agin).setText("")

                }
            }
            // tv_login_by_code is reused here as the forget-password link, and tv_login_by_other
            // switches back to PHONE_CODE. Both links use the default clearing.
            EMAIL_LOGIN -> {
                requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).title =
                    forString(R.string.input_email_address)
                requireView().findViewById<EditText>(R.id.et_phone_or_email).visibility =
                    View.VISIBLE
                requireView().findViewById<EditText>(R.id.et_phone_or_email).hint =
                    forString(R.string.input_email_address)
                requireView().findViewById<RelativeLayout>(R.id.rl_pw).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_login_by_code).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_login_by_code).text =
                    forString(R.string.forget_password)
                requireView().findViewById<TextView>(R.id.tv_login_by_other).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_login_by_other).text =
                    forString(R.string.login_via_mobile)
                requireView().findViewById<LinearLayout>(R.id.ll_third_login).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_go).text =
                    forString(R.string.sign_in)
                requireView().findViewById<View>(R.id.tv_login_by_code)
                    .setOnClickListener { changeStatus(EMAIL_FORGET_PW_1) }
                requireView().findViewById<View>(R.id.tv_login_by_other)
                    .setOnClickListener { changeStatus(PHONE_CODE) }
                if (needClearContent) {
                    requireView().findViewById<EditText>(R.id.et_phone_or_email).setText("")
                    requireView().findViewById<EditText>(R.id.et_pw).setText("")

                }
                // An email-type keyboard and a 30-character cap replace the phone settings the
                // shared field may still carry from an earlier state.
                requireView().findViewById<EditText>(R.id.et_phone_or_email).inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                requireView().findViewById<EditText>(R.id.et_phone_or_email).filters =
                    arrayOf<InputFilter>(InputFilter.LengthFilter(30))
            }
            // Email plus code, the first step of email registration, entered from the clickable
            // word in EMAIL_LOGIN's tip.
            EMAIL_REGISTER_PW_1 -> {
                requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).title =
                    forString(R.string.register_with_email)
                requireView().findViewById<EditText>(R.id.et_phone_or_email).visibility =
                    View.VISIBLE
                requireView().findViewById<EditText>(R.id.et_phone_or_email).hint =
                    forString(R.string.input_email_address)
                requireView().findViewById<RelativeLayout>(R.id.rl_verification_code).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_go).text =
                    forString(R.string.next_step)
                if (needClearContent) {
                    mIsObtainedCode = false
                    requireView().findViewById<EditText>(R.id.et_phone_or_email).setText("")
                    requireView().findViewById<EditText>(R.id.et_verification_code).setText("")

                }
                requireView().findViewById<EditText>(R.id.et_phone_or_email).inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                requireView().findViewById<EditText>(R.id.et_phone_or_email).filters =
                    arrayOf<InputFilter>(InputFilter.LengthFilter(30))
            }
            // Only the passwords are cleared. The email and code from step 1 remain, because
            // emailRegisterAndLogin and resetPassword read them.
            EMAIL_REGISTER_PW_2 -> {
                requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).title =
                    forString(R.string.set_password)
                requireView().findViewById<RelativeLayout>(R.id.rl_pw).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.rl_pw_agin).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_go).text =
                    forString(R.string.commit)
                if (needClearContent) {
                    requireView().findViewById<EditText>(R.id.et_pw).setText("")
                    requireView().findViewById<EditText>(R.id.et_pw_agin).setText("")

                }
            }
            // Email plus code for the email forget flow. goLogin leaves this state for
            // EmailSetPassword instead of changing to EMAIL_FORGET_PW_2.
            EMAIL_FORGET_PW_1 -> {
                requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).title =
                    forString(R.string.forget_password)
                requireView().findViewById<EditText>(R.id.et_phone_or_email).visibility =
                    View.VISIBLE
                requireView().findViewById<EditText>(R.id.et_phone_or_email).hint =
                    forString(R.string.input_email_address)
                requireView().findViewById<RelativeLayout>(R.id.rl_verification_code).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_go).text =
                    forString(R.string.next_step)
                if (needClearContent) {
                    mIsObtainedCode = false
                    requireView().findViewById<EditText>(R.id.et_phone_or_email).setText("")
                    requireView().findViewById<EditText>(R.id.et_verification_code).setText("")

                }
                requireView().findViewById<EditText>(R.id.et_phone_or_email).inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                requireView().findViewById<EditText>(R.id.et_phone_or_email).filters =
                    arrayOf<InputFilter>(InputFilter.LengthFilter(30))
            }
            // No call in this class switches to this state. The screen shows it only when the
            // operateAction argument selects it, and Back from it goes to EMAIL_FORGET_PW_1.
            EMAIL_FORGET_PW_2 -> {
                requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).title =
                    forString(R.string.set_password)
                requireView().findViewById<RelativeLayout>(R.id.rl_pw).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.rl_pw_agin).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_go).text =
                    forString(R.string.commit)
                if (needClearContent) {
                    requireView().findViewById<EditText>(R.id.et_pw).setText("")
                    requireView().findViewById<EditText>(R.id.et_pw_agin).setText("")

                }
            }
            // Phone plus code with no links or third-party buttons. The field accepts up to 20
            // characters, but goLogin still runs checkPhone, which requires exactly 11 digits.
            WECHAT_BIND_PHONE -> {
                requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).title =
                    forString(R.string.input_phone_number_title)
                requireView().findViewById<EditText>(R.id.et_phone_or_email).visibility =
                    View.VISIBLE
                requireView().findViewById<EditText>(R.id.et_phone_or_email).hint =
                    forString(R.string.input_phone_num)
                requireView().findViewById<RelativeLayout>(R.id.rl_verification_code).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_go).text =
                    forString(R.string.commit)
                if (needClearContent) {
                    mIsObtainedCode = false
                    requireView().findViewById<EditText>(R.id.et_phone_or_email).setText("")
                    requireView().findViewById<EditText>(R.id.et_verification_code).setText("")

                }
                requireView().findViewById<EditText>(R.id.et_phone_or_email).inputType =
                    InputType.TYPE_CLASS_PHONE
                requireView().findViewById<EditText>(R.id.et_phone_or_email).filters =
                    arrayOf<InputFilter>(InputFilter.LengthFilter(20))
            }
        }
    }

    /**
     * Sets the tip line above the fields for the current state. The code steps and password steps
     * reuse the same two strings across the phone and email flows. Two states turn a word inside
     * the tip into a link that changes state.
     */
    private fun changeTips() {
        when (mStatus) {
            PHONE_CODE ->
                requireView().findViewById<TextView>(R.id.tv_tip).text =
                    forString(R.string.login_tips_phone_1)
            PHONE_PW_LOGIN -> {
                // The link covers the first case-insensitive match of the sub string inside the
                // tip. Example: with a tip of "Set password here" and a sub string of "set
                // password", the span runs from 0 to 12. Each translation of the tip must contain
                // the sub string, or indexOf gives -1 and the span range becomes invalid.
                val tipString = forString(R.string.set_pw_tips)
                val subTipsString = forString(R.string.set_password)
                val spannable = SpannableString(tipString)
                // make the sub text inside the tip clickable
                AppClickableSpan.setSpan(
                    spannable,
                    ContextCompat.getColor(supportActivity, R.color.theme_active),
                    tipString.indexOf(subTipsString, ignoreCase = true),
                    tipString.indexOf(subTipsString, ignoreCase = true) + subTipsString.length
                ) { changeStatus(PHONE_CONFIG_PW_1) }
                requireView().findViewById<TextView>(R.id.tv_tip).text = spannable
                // Spans inside a TextView receive taps only when a LinkMovementMethod is
                // installed.
                requireView().findViewById<TextView>(R.id.tv_tip).movementMethod =
                    LinkMovementMethod.getInstance()
            }
            PHONE_CONFIG_PW_1 ->
                requireView().findViewById<TextView>(R.id.tv_tip).text = forString(R.string.get_auth_code)
            PHONE_CONFIG_PW_2 ->
                requireView().findViewById<TextView>(R.id.tv_tip).text =
                    forString(R.string.pw_less_than_6_digits)
            PHONE_FORGET_PW_1 ->
                requireView().findViewById<TextView>(R.id.tv_tip).text = forString(R.string.get_auth_code)
            PHONE_FORGET_PW_2 ->
                requireView().findViewById<TextView>(R.id.tv_tip).text =
                    forString(R.string.pw_less_than_6_digits)
            // The same link scheme, with the register word leading to EMAIL_REGISTER_PW_1 and
            // clearing the fields.
            EMAIL_LOGIN -> {
                val tipString = forString(R.string.to_register_tips)
                val subTipsString = forString(R.string.register)
                val spannable = SpannableString(tipString)
                AppClickableSpan.setSpan(
                    spannable,
                    ContextCompat.getColor(supportActivity, R.color.theme_active),
                    tipString.indexOf(subTipsString, ignoreCase = true),
                    tipString.indexOf(subTipsString, ignoreCase = true) + subTipsString.length
                ) { changeStatus(EMAIL_REGISTER_PW_1) }
                requireView().findViewById<TextView>(R.id.tv_tip).text = spannable
                requireView().findViewById<TextView>(R.id.tv_tip).movementMethod =
                    LinkMovementMethod.getInstance()
            }
            EMAIL_REGISTER_PW_1 ->
                requireView().findViewById<TextView>(R.id.tv_tip).text = forString(R.string.get_auth_code)
            EMAIL_REGISTER_PW_2 ->
                requireView().findViewById<TextView>(R.id.tv_tip).text =
                    forString(R.string.pw_less_than_6_digits)
            EMAIL_FORGET_PW_1 ->
                requireView().findViewById<TextView>(R.id.tv_tip).text = forString(R.string.get_auth_code)
            EMAIL_FORGET_PW_2 ->
                requireView().findViewById<TextView>(R.id.tv_tip).text =
                    forString(R.string.pw_less_than_6_digits)
            WECHAT_BIND_PHONE ->
                requireView().findViewById<TextView>(R.id.tv_tip).text =
                    forString(R.string.please_input_phone_num)
        }
    }

    /**
     * Handles the shared bottom button. In every branch the checks run in sequence, and the first
     * failing check shows its own toast and stops the branch, so one tap produces at most one
     * validation toast.
     */
    @SuppressLint("WrongConstant")
    private fun goLogin() {
        when (mStatus) {
            PHONE_CODE -> {
                if ((checkPhone(requireView().findViewById<EditText>(R.id.et_phone_or_email).text.toString())))
                    if ((checkVerificationCode(requireView().findViewById<EditText>(R.id.et_verification_code).text.toString()))) {
                        // Phone code sign-in is handed to the host activity with the value 2 and
                        // the phone and code, and nothing else happens in this fragment.
                        mLoginXtActivity.loginOrRegister(
                            2,
                            phone = requireView().findViewById<EditText>(R.id.et_phone_or_email).text.toString(),
                            captcha = requireView().findViewById<EditText>(R.id.et_verification_code).text.toString()
                        )
                    }
            }
            PHONE_PW_LOGIN -> {
                if (checkPhone(requireView().findViewById<EditText>(R.id.et_phone_or_email).text.toString())) {
                    if (checkPw(requireView().findViewById<EditText>(R.id.et_pw).text.toString())) {
                        // Phone and password go to login with type 1, and the email argument is
                        // left out, so it is sent empty.
                        login(
                            1,
                            phone = requireView().findViewById<EditText>(R.id.et_phone_or_email).text.toString(),
                            password = requireView().findViewById<EditText>(R.id.et_pw).text.toString()
                        )
                    }
                }
            }
            // Step one only validates the phone and the code and then moves to step two with
            // clearing. No request is sent yet, and the code travels later with the reset request.
            PHONE_CONFIG_PW_1, PHONE_FORGET_PW_1 ->
                if (checkPhone(requireView().findViewById<EditText>(R.id.et_phone_or_email).text.toString()))
                    if ((checkVerificationCode(
                            requireView().findViewById<EditText>(R.id.et_verification_code).text.toString()
                        ))
                    ) {
                        if (mStatus == PHONE_CONFIG_PW_1)
                            changeStatus(PHONE_CONFIG_PW_2)
                        else
                            changeStatus(PHONE_FORGET_PW_2)
                    }
            // The phone comes from the field hidden since step one. Both the set-password and the
            // forget-password flows end in the same reset call.
            PHONE_CONFIG_PW_2, PHONE_FORGET_PW_2 -> {
                val phone = requireView().findViewById<EditText>(R.id.et_phone_or_email).text.toString()
                val pw = requireView().findViewById<EditText>(R.id.et_pw).text.toString()
                val pwAgin = requireView().findViewById<EditText>(R.id.et_pw_agin).text.toString()
                // Both passwords are checked for length before they are compared, so a short entry
                // gets the length toast and not the mismatch toast. Example: "abc123" and "abc124"
                // pass both checks and then get the mismatch toast.
                if (checkPw(pw) && checkPw(pwAgin)) {
                    if (pw != pwAgin) {
                        showErrorToast(forString(R.string.pw_not_equally))
                    } else {
                        // This runs in a coroutine because resetPassword suspends. The login is
                        // attempted only after the reset reports success. On failure,
                        // resetPassword has already shown the error.
                        rxLifeScope.launch {
                            val success = resetPassword(
                                phone = phone,
                                password = pw,
                                verifyCode = requireView().findViewById<EditText>(R.id.et_verification_code).text.toString()
                            )
                            if (success)
                                login(1, phone = phone, password = pw)
                        }
                    }
                }
            }

            EMAIL_LOGIN ->
                if (checkEmail(requireView().findViewById<EditText>(R.id.et_phone_or_email).text.toString()))
                    if (checkPw(requireView().findViewById<EditText>(R.id.et_pw).text.toString())) {
                        // Email sign-in goes to login with type 6, and the phone argument is left
                        // out.
                        login(
                            6,
                            email = requireView().findViewById<EditText>(R.id.et_phone_or_email).text.toString(),
                            password = requireView().findViewById<EditText>(R.id.et_pw).text.toString()
                        )
                    }
            // Registration continues inside this fragment. The forget flow instead opens
            // EmailSetPassword, passing the state EMAIL_FORGET_PW_2, the email and the code under
            // arg1, arg2 and arg3.
            EMAIL_REGISTER_PW_1, EMAIL_FORGET_PW_1 -> {
                if (checkEmail(requireView().findViewById<EditText>(R.id.et_phone_or_email).text.toString()))
                    if ((checkVerificationCode(
                            requireView().findViewById<EditText>(R.id.et_verification_code).text.toString()
                        ))
                    ) {
                        if (mStatus == EMAIL_REGISTER_PW_1)
                            changeStatus(EMAIL_REGISTER_PW_2)
                        else
                            start(EmailSetPassword().also { it.arguments = bundleOf("arg1" to EMAIL_FORGET_PW_2,
                                "arg2" to requireView().findViewById<EditText>(R.id.et_phone_or_email).text.toString(),
                                "arg3" to requireView().findViewById<EditText>(R.id.et_verification_code).text.toString()) })
                    }
            }

            // The email and code are read back from fields hidden since step one. The same
            // length-then-match rule as the phone branch applies.
            EMAIL_REGISTER_PW_2, EMAIL_FORGET_PW_2 -> {
                val email = requireView().findViewById<EditText>(R.id.et_phone_or_email).text.toString()
                val pw = requireView().findViewById<EditText>(R.id.et_pw).text.toString()
                val pwAgin = requireView().findViewById<EditText>(R.id.et_pw_agin).text.toString()
                if (checkPw(pw) && checkPw(pwAgin)) {
                    if (pw != pwAgin) {
                        showErrorToast(forString(R.string.pw_not_equally))
                    }
                    else {
                        rxLifeScope.launch {
                            // mStatus decides whether the request is a registration or a reset.
                            // The check runs inside the launched coroutine.
                            if (mStatus != EMAIL_FORGET_PW_2) {
                                emailRegisterAndLogin(email,requireView().findViewById<EditText>(R.id.et_verification_code).text.toString(), pw)
                            }else{
                                val success = resetPassword(
                                    email = email,
                                    password = pw,
                                    verifyCode = requireView().findViewById<EditText>(R.id.et_verification_code).text.toString()
                                )
                                if (success)
                                    // Signs in with the address and the new password that were
                                    // just sent in the reset.
                                    login(6, email = email, password = pw)
                            }
                        }

                    }
                }
            }
            // Handled exactly like PHONE_CODE, so a bound phone signs in through the same
            // loginOrRegister call.
            WECHAT_BIND_PHONE -> {

                if (checkPhone(requireView().findViewById<EditText>(R.id.et_phone_or_email).text.toString())) {
                    if ((checkVerificationCode(requireView().findViewById<EditText>(R.id.et_verification_code).text.toString()))) {
                        mLoginXtActivity.loginOrRegister(
                            2,
                            phone = requireView().findViewById<EditText>(R.id.et_phone_or_email).text.toString(),
                            captcha = requireView().findViewById<EditText>(R.id.et_verification_code).text.toString()
                        )
                    }
                }
            }
        }
    }

    /**
     * Requests a code for the given value. Only the two email step-one states treat it as an email
     * and post it under "email" to the mail endpoint. Every other state validates it as a phone
     * number and posts it under "phone" to the SMS endpoint. Invalid input returns before any
     * request is made, so no progress dialog appears.
     */
    private fun getCode(value: String) {
        var url = ""
        val body = mutableMapOf<String,Any>()
        if (isEmailCode()){
            if (!checkEmail(value)){
                return
            }
            url = "/user/login/sendMailCode"
            body["email"] = value
        }else{
            if (!checkPhone(value)){
                return
            }
            url = "/user/login/sendSmsCode"
            body["phone"] = value
        }

        // A progress dialog covers the request. On error the toast shows the failure and the
        // countdown label is reset, so the user can ask again.
        rxLifeScope.execute(
            {
                // Sets mIsObtainedCode and starts the countdown only after the request completes
                // without error, so a failed send still blocks submission.
                GetCodeAction(url, body, this@LoginIntegrateFragment).execute()
            },
            error = { e ->
                showErrorToast(e.getErrorMsg())
                requireView().findViewById<TimerTextView>(R.id.tv_get_code).reset()
            },
            start = {
                showProgressDialog(R.string.operating)
            },
            end = {
                dismissProgressDialog()
            })
    }

    /**
     * Wraps the callback-style execute in a suspend function that returns true after the reset
     * request succeeds and false after it fails. Exactly one of the two branches resumes the
     * continuation. The caller fills either phone or email, and the other is sent empty.
     */
    private suspend fun resetPassword(email:String? = null,phone: String? = null, password: String?, verifyCode: String?) =
        suspendCoroutine<Boolean> { continuation ->
            rxLifeScope.execute(
                {
                    ResetPasswordAction(phone.orEmpty(), email.orEmpty(), password.orEmpty(), verifyCode.orEmpty(),
                        this@LoginIntegrateFragment, continuation).execute()
                },
                error = { e ->
                    showErrorToast(e.getErrorMsg())
                    continuation.resume(false)
                },
                start = { showProgressDialog(R.string.doing_reset) },
                end = { dismissProgressDialog() }
            )
        }
    /**
     * Sends the login request with the given loginType; the reply signs the user in and routes on.
     * Fields not used by that type are sent empty. Errors are shown as a toast.
     */
    private fun login(type: Int, email: String? = null, password: String? = null, phone: String? = null) {
        // The progress dialog wraps the request, and LoginErrorHandler receives any failure.
        rxLifeScope.execute(
            {
                LoginAction(type, email.orEmpty(), password.orEmpty(), phone.orEmpty(), this@LoginIntegrateFragment).execute()
            },
            error = LoginErrorHandler,
            start = { showProgressDialog(R.string.doing_login) },
            end = { dismissProgressDialog() })
    }

    /**
     * Registers with email, code and password; the reply signs the new user in and routes on.
     */
    private fun emailRegisterAndLogin(emailAddress: String,verifyCode: String, password: String) {
        // Uses the same progress text as login, and EmailRegisterAndLoginErrorHandler receives any
        // failure.
        rxLifeScope.execute(
            {
                EmailRegisterAndLoginAction(emailAddress, password, verifyCode, this@LoginIntegrateFragment).execute()
            },
            error = EmailRegisterAndLoginErrorHandler,
            start = { showProgressDialog(R.string.doing_login) },
            end = { dismissProgressDialog() })
    }

    override fun setViewLayout() = R.layout.fragment_login_integrate

    /**
     * True only in EMAIL_REGISTER_PW_1 and EMAIL_FORGET_PW_1. Every other state, including
     * EMAIL_LOGIN, makes getCode use the SMS branch.
     */
    private fun isEmailCode():Boolean{
        return mStatus == EMAIL_REGISTER_PW_1 || mStatus == EMAIL_FORGET_PW_1
    }

    /**
     * Accepts exactly four digits, and only after a code has been obtained. The obtained-code
     * check comes first and shows its toast even when needToast is false. Examples: "12a4" fails
     * the digits test, and "123" fails the length test. Every caller in this class keeps the
     * default needToast.
     */
    private fun checkVerificationCode(value: String, needToast: Boolean = true): Boolean {
        if (!mIsObtainedCode) {
            showErrorToast(forString(R.string.ple_get_code_first))
            return false
        }
        if (TextUtils.isEmpty(value)) {
            if (needToast)
                showErrorToast(forString(R.string.input_auth_code))
            return false
        } else if (!TextUtils.isDigitsOnly(value)) {
            if (needToast)
                showErrorToast(forString(R.string.ple_input_correct_ver_code))
            return false
        } else if (value.length != 4) {
            if (needToast)
                showErrorToast(forString(R.string.ple_input_correct_ver_code))
            return false
        }
        return true
    }

    /**
     * Accepts exactly 11 digits. An empty value gets the input prompt, while a value with
     * non-digits or a length other than 11 (10 or 12, for example) gets the correct-number toast.
     */
    private fun checkPhone(value: String, needToast: Boolean = true): Boolean {
        if (TextUtils.isEmpty(value)) {
            if (needToast)
                showErrorToast(forString(R.string.input_phone_num))
            return false
        } else if (!TextUtils.isDigitsOnly(value)) {
            if (needToast)
                showErrorToast(forString(R.string.ple_input_correct_phone_nb))
            return false
        } else if (value.length != 11) {
            if (needToast)
                showErrorToast(forString(R.string.ple_input_correct_phone_nb))
            return false
        }
        return true
    }

    /**
     * An empty value gets the input prompt. Otherwise StringKit.isMail decides, and a rejected
     * address gets the correct-email toast.
     */
    private fun checkEmail(value: String, needToast: Boolean = true): Boolean {
        if (TextUtils.isEmpty(value)) {
            if (needToast)
                showErrorToast(forString(R.string.input_email_address))
            return false
        } else if (!StringKit.isMail(value)) {
            if (needToast)
                showErrorToast(forString(R.string.ple_input_correct_email))
            return false
        }
        return true
    }

    /**
     * The only rules here are not empty and at least 6 characters. There is no upper limit and no
     * character-class check, so "aaaaaa" passes.
     */
    private fun checkPw(value: String, needToast: Boolean = true): Boolean {
        if (TextUtils.isEmpty(value)) {
            if (needToast)
                showErrorToast(forString(R.string.input_password))
            return false
        } else if (value.length < 6) {
            if (needToast)
                showErrorToast(forString(R.string.pw_less_than_6_digits))
            return false
        }else{
            return true
        }
    }


}
