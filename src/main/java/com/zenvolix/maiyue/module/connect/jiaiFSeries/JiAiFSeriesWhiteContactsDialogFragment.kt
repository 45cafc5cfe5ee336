/*
 * White-list step of the JiAi F-series setup. A refresh queries all contacts and shows only those
 * that queryValidWhiteListContact keeps. Adding a contact posts it and refreshes inside one
 * execute call, behind a progress dialog. Moving on opens the SOS dialog before this one
 * dismisses.
 */
package com.zenvolix.maiyue.module.connect.jiaiFSeries

import androidx.lifecycle.rxLifeScope
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.DeviceWhiteContactSettingDialogFragment
import com.zenvolix.maiyue.entity.FSeriesContact
import com.zenvolix.maiyue.network.execute

/** The new watch calls only white-listed numbers: add them, then choose the SOS contacts. */
class JiAiFSeriesWhiteContactsDialogFragment : DeviceWhiteContactSettingDialogFragment() {

    override suspend fun getWhiteListAndRefresh() {
        val all = JiAiFSeriesNetworkService.queryAllWhiteListContact()
        adapter.setData(JiAiFSeriesNetworkService.queryValidWhiteListContact(all))
    }

    override fun addContact(contact: FSeriesContact) {
        // A contact without a phone number is dropped silently.
        val phone = contact.contactPhone ?: return
        rxLifeScope.execute({
            JiAiFSeriesNetworkService.addWhiteListContact(phone, contact.contactName.orEmpty())
            getWhiteListAndRefresh()
        }, null, { showProgressDialog(R.string.operating) }, { dismissProgressDialog() })
    }

    override fun nextActionWithDismiss() {
        JiAiFSeriesSOSFromWhiteContactDialogFragment().apply { setStyle(STYLE_NO_FRAME, R.style.DialogFragmentTheme) }
            .show(parentFragmentManager, null)
        dismiss()
    }
}
