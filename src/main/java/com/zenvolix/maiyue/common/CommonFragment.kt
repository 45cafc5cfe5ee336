/*
 * Gives fragments a fixed setup sequence. onCreateView inflates the layout id from setViewLayout,
 * and onViewCreated wires the app bar's left button to the activity's back handling, then calls
 * initialize, bindEvent and doExtra in that order. The app-bar helpers search the fragment's own
 * view, so they do nothing before the view exists or after it is gone. Progress dialogs go to a
 * CommonActivity host and are ignored under any other host.
 */
package com.zenvolix.maiyue.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.zenvolix.maiyue.R
import me.yokeyword.fragmentation.SupportFragment

/**
 * Base of the app's fragments: inflates setViewLayout, then runs initialize, bindEvent and doExtra
 * once the view exists. App-bar calls act on the fragment's own app bar; progress dialogs are the
 * host activity's.
 */
abstract class CommonFragment : SupportFragment() {
    abstract fun setViewLayout(): Int
    open fun initialize() {}
    open fun bindEvent() {}
    open fun doExtra() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(setViewLayout(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Layouts without a left button skip the listener. A click after the fragment is detached
        // finds no activity and does nothing.
        view.findViewById<View>(R.id.appBarLeftButton)?.setOnClickListener { activity?.onBackPressed() }
        // Runs after the back button is wired, so a subclass can replace that listener in
        // bindEvent.
        initialize()
        bindEvent()
        doExtra()
    }

    fun setAppBarTitle(title: String) {
        view?.findViewById<TextView>(R.id.appBarTitle)?.text = title
    }

    fun setAppBarTitle(@StringRes title: Int) = setAppBarTitle(getString(title))

    fun setAppBarOptionButton(@DrawableRes icon: Int) {
        view?.findViewById<ImageView>(R.id.appBarRightButton)?.apply {
            setImageResource(icon)
            visibility = View.VISIBLE
        }
    }

    fun showProgressDialog(@StringRes message: Int) {
        (activity as? CommonActivity)?.showProgressDialog(message)
    }

    fun dismissProgressDialog() {
        (activity as? CommonActivity)?.dismissProgressDialog()
    }
}
