/*
 * Shows and edits a watch's white list. Every change goes through update, which runs it, reloads
 * the full list into all and shows the valid entries, all behind a progress dialog. all also feeds
 * the checks that block a new add while one is pending. The same checks block a delete while one
 * is pending or the monthly limit is spent. isFamily comes from whether arg1 is present and is
 * passed to each request.
 */
package com.zenvolix.maiyue.module.connect.wSeries

import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.RecyclerView
import com.jstudio.jkit.ToastKit
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonFragment
import com.zenvolix.maiyue.common.DeviceWhiteContactSettingDialogFragment.WhiteContactAdapter
import com.zenvolix.maiyue.common.ListDialogFragment
import com.zenvolix.maiyue.entity.FSeriesWhiteListContact
import com.zenvolix.maiyue.module.connect.fSeries.FSeriesAddContactDialog
import com.zenvolix.maiyue.network.execute
import com.zenvolix.maiyue.tools.forString
import com.zenvolix.maiyue.tools.newAlertDialog

/**
 * The white list of a watch whose SIM card only takes listed calls. The server carries out each
 * change later: one change may wait at a time, and a contact can be deleted once a month.
 */
class WSeriesWhiteListContactFragment : CommonFragment() {
    /**
     * Only presence counts: any arg1 string, even an empty one, means a family member's watch.
     */
    private val isFamily by lazy { arguments?.getString("arg1") != null }
    private lateinit var adapter: WhiteContactAdapter
    /**
     * Empty until the first update returns, so the add and delete checks see no contacts before
     * then.
     */
    private var all: List<FSeriesWhiteListContact> = emptyList()

    override fun setViewLayout(): Int = R.layout.fragment_w_series_contact

    override fun initialize() {
        setAppBarTitle(R.string.address_book)
        setAppBarOptionButton(R.drawable.ic_add)
        // The layout's save button is hidden; each change is sent on its own through update.
        requireView().findViewById<View>(R.id.saveSetting).visibility = View.GONE
        adapter = WhiteContactAdapter(supportActivity)
        requireView().findViewById<RecyclerView>(R.id.contactRecyclerView).adapter = adapter
    }

    override fun bindEvent() {
        requireView().findViewById<View>(R.id.appBarLeftButton).setOnClickListener { supportActivity.onBackPressedSupport() }
        requireView().findViewById<View>(R.id.appBarRightButton).setOnClickListener {
            if (WSeriesNetworkService.hasPendingAddWhiteListTask(all)) {
                ToastKit.show(R.string.white_list_change_pending)
                return@setOnClickListener
            }
            FSeriesAddContactDialog().apply {
                setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogFragmentTheme)
                // A missing phone or name of the new contact is sent as an empty string.
                onContactCreatedBlock = { c -> update { WSeriesNetworkService.addWhiteListContact(c.contactPhone.orEmpty(), c.contactName.orEmpty(), isFamily) } }
            }.show(parentFragmentManager, null)
        }
        adapter.setOnItemClickBlock { _, position, _ -> onContactClick(adapter.getItem(position)) }
    }

    /**
     * An empty change just loads the list.
     */
    override fun doExtra() = update { }

    private fun onContactClick(contact: FSeriesWhiteListContact) {
        ListDialogFragment(arrayListOf(R.string.delete, R.string.cancel), {
            // Index 0 is delete; any other choice, cancel here, closes the menu.
            if (it != 0) return@ListDialogFragment
            if (WSeriesNetworkService.hasPendingDeleteWhiteListTask(all) || !WSeriesNetworkService.canDeleteThisMonth(all)) {
                ToastKit.show(R.string.white_list_delete_limit)
            } else newAlertDialog(R.string.sure_to_delete_contact, {
                update { WSeriesNetworkService.deleteWhiteListContact(listOf(contact), isFamily) }
            })
        }) { forString(it) }.apply { setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogFragmentTheme) }
            .show(parentFragmentManager, null)
    }

    /** Runs a change on the server, then shows the list again. */
    private fun update(change: suspend () -> Unit) {
        rxLifeScope.execute({
            change()
            // all is replaced before the adapter is filled, so the next add or delete check reads
            // the list as it stands after this change.
            all = WSeriesNetworkService.queryAllWhiteListContact(isFamily)
            adapter.setData(WSeriesNetworkService.queryValidWhiteListContact(all))
        }, null, { showProgressDialog(R.string.operating) }, { dismissProgressDialog() })
    }
}
