/*
 * Manages a W-series device's white-list contacts in a dialog. It loads valid white-list entries
 * from the network service, overlays SOS flags parsed from the cached phl setting, and shows them
 * in the adapter. Each added contact is first posted to the white list, then buffered in
 * contactList. The finish button sends the whole buffer as family phone numbers. Both calls run in
 * the lifecycle scope behind a progress dialog.
 */
package com.zenvolix.maiyue.module.connect.wSeries.simpleset

import android.widget.TextView
import androidx.lifecycle.rxLifeScope
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.DeviceWhiteContactSettingDialogFragment
import com.zenvolix.maiyue.entity.FSeriesContact
import com.zenvolix.maiyue.entity.WSeriesContact
import com.zenvolix.maiyue.mmkv.DeviceConfigMMKV
import com.zenvolix.maiyue.module.connect.wSeries.WSeriesNetworkService
import com.zenvolix.maiyue.network.execute
import com.zenvolix.maiyue.tools.decodeUnicode
import com.zenvolix.maiyue.tools.getInt
import com.jstudio.jkit.ToastKit

class WSeriesWhiteContactsDialogFragment : DeviceWhiteContactSettingDialogFragment() {

    /**
     * Flat buffer holding three strings per contact added in this dialog. It is only appended to
     * here, never cleared.
     */
    private val contactList = mutableListOf<String>()

    override fun initialize() {
        super.initialize()
        (nextStep as TextView).setText(R.string.finish)
    }

    override suspend fun getWhiteListAndRefresh() {
        // The pending flag is computed from the full query result, before that result is narrowed
        // to valid contacts.
        val list = WSeriesNetworkService.queryAllWhiteListContact().also {
            hasPendingDeleteTask = WSeriesNetworkService.hasPendingAddWhiteListTask(it)
        }.run { WSeriesNetworkService.queryValidWhiteListContact(this) }
        val phl = DeviceConfigMMKV.wSeriesSettings?.phl ?: ""
        // phl is a comma separated list of (phone, unicode-encoded name, sos flag) triples
        val phlArray = phl.split(",")
        // An empty phl splits into one empty field, so it lands here and the list shows without
        // SOS overlays.
        if (phlArray.size < 3) {
            adapter.setData(list)
            return
        }
        val sosList = arrayListOf<WSeriesContact>()
        // Each pass reads one triple: "a,n,1,b,m,0" gives passes at 0 and 3, with SOS flags true
        // and false.
        for (i in phlArray.indices step 3) {
            sosList.add(
                WSeriesContact(
                    name = phlArray[i + 1].decodeUnicode(),
                    phone = phlArray[i],
                    sosFlag = phlArray[i + 2] == "1"
                )
            )
        }
        for (i in list.indices) {
            // Matches on phone number and takes the first triple found; contacts with no matching
            // triple keep their current flag.
            sosList.find { item -> item.phone == list[i].whitenumber }?.let { list[i].sosFlag = it.sosFlag }
        }
        adapter.setData(list)
    }

    override fun addContact(contact: FSeriesContact) {
        val mobile = contact.contactPhone ?: return
        val name = contact.contactName ?: return
        val sos = contact.sosFlag.getInt()
        execute(
            scope = rxLifeScope,
            block = {
                WSeriesNetworkService.addWhiteListContact(mobile, name, false)
                // Kept only once the white list took it. Fields are appended in phl order (phone,
                // name, sos), so finishing sends them as whole triples.
                contactList.addAll(listOf(mobile, name, sos.toString()))
            },
            onError = null,
            onStart = {
                showProgressDialog(R.string.operating)
            },
            onTerminate = {
                dismissProgressDialog()
            }
        )
    }

    override fun nextActionWithDismiss() {
        // Sends every buffered field in order. dismiss() sits inside the block, so the dialog
        // stays open if the call throws.
        execute(
            scope = rxLifeScope,
            block = {
                WSeriesNetworkService.setFamilyPhoneNum(*contactList.toTypedArray())
                ToastKit.show(R.string.save_successful)
                dismiss()
            },
            onError = null,
            onStart = {
                showProgressDialog(R.string.operating)
            },
            onTerminate = {
                dismissProgressDialog()
            }
        )
    }
}
