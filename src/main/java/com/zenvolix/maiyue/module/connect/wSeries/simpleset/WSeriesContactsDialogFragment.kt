/*
 * Shows a bottom-anchored dialog for editing a W-series contact list and saving it through the
 * network service. doExtra reads stored contacts from device config into the shared contacts list
 * and hands that list to the adapter. The add button appends to the same list, and the finish
 * button flattens it into strings, pads it and sends it. The adapter is lateinit, so initialize
 * must run before bindEvent or doExtra touch it.
 */
package com.zenvolix.maiyue.module.connect.wSeries.simpleset

import android.view.Gravity
import android.view.View
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.RecyclerView
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonDialogFragment
import com.zenvolix.maiyue.common.GlobalVar
import com.zenvolix.maiyue.common.ListDialogFragment
import com.zenvolix.maiyue.entity.WSeriesContact
import com.zenvolix.maiyue.mmkv.DeviceConfigMMKV
import com.zenvolix.maiyue.module.connect.wSeries.WSeriesContactFragment.Companion.WSeriesContactAdapter
import com.zenvolix.maiyue.module.connect.wSeries.WSeriesContactSettingDialogFragment
import com.zenvolix.maiyue.module.connect.wSeries.WSeriesNetworkService
import com.zenvolix.maiyue.network.execute
import com.zenvolix.maiyue.tools.addPaddingItemDecoration
import com.zenvolix.maiyue.tools.decodeUnicode
import com.zenvolix.maiyue.tools.forString
import com.zenvolix.maiyue.tools.newAlertDialog
import com.jstudio.jkit.ToastKit

class WSeriesContactsDialogFragment : CommonDialogFragment() {
    /**
     * Loading, adding and saving all use this list, and the add callback takes insertion positions
     * from its size.
     */
    private val contacts = mutableListOf<WSeriesContact>()
    private lateinit var adapter: WSeriesContactAdapter

    override fun onStart() {
        super.onStart()
        dialog?.setCanceledOnTouchOutside(false)
        val attributes = dialog?.window
        // The dialog spans the full screen width and 80% of the height, so a 2000-pixel-tall
        // screen gives a 1600-pixel dialog.
        attributes?.setLayout(
            GlobalVar.obtain().getScreenWidth(),
            (GlobalVar.obtain().getScreenHeight() * 0.8).toInt(),
        )
        attributes?.setGravity(Gravity.BOTTOM)
    }

    override fun initialize() {
        adapter = WSeriesContactAdapter(requireContext())
        view?.findViewById<RecyclerView>(R.id.contactList)!!.adapter = adapter

        view?.findViewById<RecyclerView>(R.id.contactList)!!.addPaddingItemDecoration()
    }

    override fun bindEvent() {
        adapter.onMoreAction = { contact, _ ->
            ListDialogFragment(arrayListOf(R.string.delete, R.string.cancel), {
                // Index 0 is Delete in the list above, and picking Cancel at index 1 does nothing.
                if (it == 0) {
                    newAlertDialog(R.string.sure_to_delete_contact, {
                        adapter.removeData(contact)
                    })
                }
            }) { forString(it) }
                .also { it.setStyle(STYLE_NO_FRAME, R.style.DialogFragmentTheme) }
                .show(parentFragmentManager, javaClass.simpleName)
        }
        view?.findViewById<View>(R.id.addContact)!!.setOnClickListener {
            WSeriesContactSettingDialogFragment::class.java.newInstance()
                .also { it.setStyle(STYLE_NO_FRAME, R.style.DialogFragmentTheme) }
                .apply {
                    contact = null
                    // The new contact is appended, so with two existing contacts it is reported as
                    // inserted at position 2.
                    handleContact = { c ->
                        contacts.add(c)
                        adapter.notifyItemInserted(contacts.size - 1)
                    }
                }.show(parentFragmentManager, null)
        }

        view?.findViewById<View>(R.id.finish)!!.setOnClickListener {
            rxLifeScope.execute({
                val allContactsPhoneNumberList = mutableListOf<String>()
                // Each contact adds the strings from its toListString, in list order.
                contacts.forEach {
                    allContactsPhoneNumberList.addAll(it.toListString())
                }

                // Pad the list with empty entries up to 30 items
                val need = 30 - allContactsPhoneNumberList.size
                // For example, four contacts of three strings each give 12 entries and 18 blanks,
                // while a list already at 30 or more is left as is.
                if (need > 0) {
                    allContactsPhoneNumberList.addAll(List(need) { "" })
                }

                WSeriesNetworkService.setFamilyPhoneNum(*allContactsPhoneNumberList.toTypedArray())

                // The toast and dismiss run only after setFamilyPhoneNum returns without throwing.
                ToastKit.show(R.string.save_successful)
                dismiss()
            }, null, {
                showProgressDialog(R.string.operating)
            }, {
                dismissProgressDialog()
            })
        }
        // This closes the dialog without sending anything.
        view?.findViewById<View>(R.id.notSetYet)!!.setOnClickListener {
            dismiss()
        }
    }

    override fun doExtra() {
        // Stored as comma-separated triples: number, unicode-encoded name, "1" flag
        val allContactsPhoneNumberString =
            DeviceConfigMMKV.wSeriesSettings?.phl?.split(",") ?: emptyList()
        // A null setting becomes an empty list, so this branch binds no contacts.
        if (allContactsPhoneNumberString.size < 3) {
            adapter.setData(contacts)
            return
        }
        // Field i is the number, i+1 the encoded name and i+2 the flag, so "a,b,1,c,d,0" gives two
        // contacts, the first flagged true and the second false.
        for (i in allContactsPhoneNumberString.indices step 3) {
            contacts.add(
                WSeriesContact(
                    allContactsPhoneNumberString[i + 1].decodeUnicode(),
                    allContactsPhoneNumberString[i],
                    allContactsPhoneNumberString[i + 2] == "1",
                ),
            )
        }
        adapter.setData(contacts)
    }

    override fun setViewLayout(): Int = R.layout.fragment_dialog_w_series_contact_list
}
