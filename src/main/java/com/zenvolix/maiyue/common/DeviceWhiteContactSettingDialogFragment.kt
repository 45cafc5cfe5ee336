/*
 * A bottom-panel dialog that lists white-list contacts and leaves loading and adding them to the
 * subclass. doExtra starts getWhiteListAndRefresh in the lifecycle scope, and that call is where
 * the adapter gets its data. The add button opens a contact dialog whose result goes to
 * addContact. adapter is lateinit and set in initialize, so the subclass must not use it before
 * then.
 */
package com.zenvolix.maiyue.common

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.RecyclerView
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.entity.FSeriesContact
import com.zenvolix.maiyue.entity.FSeriesWhiteListContact
import com.zenvolix.maiyue.module.connect.fSeries.FSeriesAddContactDialog

/**
 * Post-bind setup of a watch whose calls are limited to a white list kept on the server: shows the
 * list, adds contacts, then goes on with nextActionWithDismiss.
 */
abstract class DeviceWhiteContactSettingDialogFragment : CommonDialogFragment() {

    /**
     * Each row shows the number and, for an SOS contact, the SOS mark. The per-row more-action
     * view is always hidden in this list.
     */
    class WhiteContactAdapter(context: Context) : ListAdapter<FSeriesWhiteListContact>(context, null) {
        override fun setViewLayout(type: Int): Int = R.layout.item_rv_w_series_contact

        override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: FSeriesWhiteListContact) {
            holder.containerView.findViewById<TextView>(R.id.phoneNum).text = entity.whitenumber
            holder.containerView.findViewById<View>(R.id.sosFlag).visibility = if (entity.sosFlag) View.VISIBLE else View.GONE
            holder.containerView.findViewById<View>(R.id.moreAction).visibility = View.GONE
        }
    }

    /** Set by getWhiteListAndRefresh when the server still has a deletion to carry out. */
    var hasPendingDeleteTask = false

    protected lateinit var adapter: WhiteContactAdapter

    /**
     * The button is looked up on each access, so it works only while the fragment's view exists.
     * It is protected, so subclasses can reach it.
     */
    protected val nextStep: View get() = requireView().findViewById(R.id.nextStep)

    override fun setViewLayout(): Int = R.layout.dialog_fragment_device_white_contact

    override fun onStart() {
        super.onStart()
        layoutAsBottomPanel()
    }

    override fun initialize() {
        adapter = WhiteContactAdapter(requireContext())
        requireView().findViewById<RecyclerView>(R.id.contactList).adapter = adapter
    }

    override fun bindEvent() {
        requireView().findViewById<View>(R.id.addContact).setOnClickListener {
            FSeriesAddContactDialog().apply {
                setStyle(STYLE_NO_FRAME, R.style.DialogFragmentTheme)
                // Lets the user mark the new contact as an SOS number.
                sosFlagEnable = true
                onContactCreatedBlock = { addContact(it) }
            }.show(parentFragmentManager, null)
        }
        // By default the next step only dismisses, and subclasses override nextActionWithDismiss
        // to do more first.
        nextStep.setOnClickListener { nextActionWithDismiss() }
        requireView().findViewById<View>(R.id.notSetYet).setOnClickListener { dismiss() }
    }

    override fun doExtra() {
        rxLifeScope.launch { getWhiteListAndRefresh() }
    }

    abstract suspend fun getWhiteListAndRefresh()

    abstract fun addContact(contact: FSeriesContact)

    open fun nextActionWithDismiss() = dismiss()
}
