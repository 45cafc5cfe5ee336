package com.zenvolix.maiyue.common

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.jstudio.jkit.ResKit
import com.zenvolix.maiyue.R
import me.yokeyword.fragmentation.SupportActivity

/**
 * Base of the app's screens: restores saved state, sets the layout, then runs initialize, bindEvent
 * and doExtra in that order. The app bar's back button goes back unless a screen sets its own.
 */
abstract class CommonActivity : SupportActivity() {
    private var progressDialog: AlertDialog? = null

    abstract fun setViewLayout(): Int
    open fun handleSavedInstanceState(savedInstanceState: Bundle?) {}
    open fun initialize() {}
    open fun bindEvent() {}
    open fun doExtra() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleSavedInstanceState(savedInstanceState)
        setContentView(setViewLayout())
        findViewById<View>(R.id.appBarLeftButton)?.setOnClickListener { onBackPressed() }
        initialize()
        bindEvent()
        doExtra()
    }

    fun setAppBarTitle(title: CharSequence) {
        findViewById<TextView>(R.id.appBarTitle)?.text = title
    }

    fun setAppBarTitle(@StringRes title: Int) = setAppBarTitle(getString(title))

    /** Shows the app bar's right button with this icon. */
    fun setAppBarOptionButton(@DrawableRes icon: Int) {
        findViewById<ImageView>(R.id.appBarRightButton)?.apply {
            setImageResource(icon)
            visibility = View.VISIBLE
        }
    }

    /** Colours the status bar with the colour a theme attribute gives. */
    fun setStatusBarColor(attr: Int) {
        window.statusBarColor = ResKit.forAttrColor(this, attr)
    }

    /** A modal progress dialog with this message; one at a time, reused. */
    fun showProgressDialog(@StringRes message: Int) {
        if (isFinishing || isDestroyed) return
        val dialog = progressDialog ?: AlertDialog.Builder(this).setView(R.layout.dialog_progress)
                .setCancelable(false).create().also { progressDialog = it }
        dialog.show()
        dialog.findViewById<TextView>(R.id.progressMessage)?.setText(message)
    }

    fun dismissProgressDialog() {
        progressDialog?.takeIf { it.isShowing }?.dismiss()
    }

    override fun onDestroy() {
        dismissProgressDialog()
        super.onDestroy()
    }
}
