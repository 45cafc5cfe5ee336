/*
 * Shows and edits the contact list of a W-series device, for either the user's own device or a
 * family member's. doExtra reads the stored comma-separated string, splits it into phone, name and
 * SOS-flag triples, and fills wContactList, which the adapter was given in initialize. The add
 * button, the row menu and the add/edit dialog update the rows. Saving flattens every contact into
 * one string array of exactly 30 entries and sends it with WSeriesNetworkService. The LoadSir
 * service switches the list between its empty state and its content.
 */
package com.zenvolix.maiyue.module.connect.wSeries

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.RecyclerView
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonFragment
import com.zenvolix.maiyue.common.ListDialogFragment
import com.zenvolix.maiyue.entity.WSeriesContact
import com.zenvolix.maiyue.loadsir.ListEmptyCallback
import com.zenvolix.maiyue.mmkv.DeviceConfigMMKV
import com.zenvolix.maiyue.network.execute
import com.zenvolix.maiyue.tools.addPaddingItemDecoration
import com.zenvolix.maiyue.tools.decodeUnicode
import com.zenvolix.maiyue.tools.forString
import com.zenvolix.maiyue.tools.newAlertDialog
import com.jstudio.jkit.ToastKit
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter
import com.jstudio.loadinglayout.LoadService
import com.jstudio.loadinglayout.LoadSir

class WSeriesContactFragment : CommonFragment() {

    companion object {
        /**
         * Binds one contact per row and reports taps on the row's more button through
         * onMoreAction.
         */
        class WSeriesContactAdapter(context: Context) :
            ListAdapter<WSeriesContact>(context, null) {

            var onMoreAction: ((WSeriesContact, Int) -> Unit)? = null

            override fun fillContent(
                holder: BaseRecyclerAdapter.Holder,
                position: Int,
                entity: WSeriesContact
            ) {
                holder.containerView?.findViewById<TextView>(R.id.name)!!.text = entity.name

                holder.containerView?.findViewById<TextView>(R.id.phoneNum)!!.text =
                    entity.phone
                // The SOS marker is removed from layout (GONE) rather than hidden, so rows without
                // the flag take no space for it.
                holder.containerView?.findViewById<View>(R.id.sosFlag)!!.visibility =
                    if (entity.sosFlag) View.VISIBLE else View.GONE

                holder.containerView?.findViewById<View>(R.id.moreAction)!!
                    .setOnClickListener {
                        // The row's position now, not at bind: a deletion above it shifts it.
                        onMoreAction?.invoke(entity, holder.adapterPosition)
                    }
            }

            override fun setViewLayout(type: Int): Int = R.layout.item_rv_w_series_contact
        }
    }

    /**
     * Only whether this is null is ever used: null selects the user's own device settings, and any
     * value selects the family device settings and sets isFamilyDevice when saving.
     */
    private val familyUserId by lazy {
        arguments?.getString("arg1")
    }

    private lateinit var adapter: WSeriesContactAdapter

    private lateinit var loadService: LoadService<Any>

    val wContactList = mutableListOf<WSeriesContact>()

    override fun setViewLayout(): Int = R.layout.fragment_w_series_contact

    override fun initialize() {
        setAppBarTitle(R.string.address_book)
        setAppBarOptionButton(R.drawable.ic_add)
        adapter = WSeriesContactAdapter(supportActivity)
        requireView().findViewById<RecyclerView>(R.id.contactRecyclerView).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.contactRecyclerView).addPaddingItemDecoration()
        adapter.setData(wContactList)

        // Registered on the RecyclerView so the empty-state callback can replace the list, both
        // after loading and after the last contact is deleted.
        loadService = LoadSir.getDefault()
            .register(requireView().findViewById(R.id.contactRecyclerView))
        // The empty page's action button opens the add dialog directly, so a user with no contacts
        // can add the first one.
        loadService.setCallBack(ListEmptyCallback::class.java) { _, view ->
            view.findViewById<TextView>(R.id.action).apply {
                setText(R.string.to_add_contact)
                setOnClickListener {
                    showAddOrEditContactDialog()
                }
            }
        }
    }

    override fun bindEvent() {
        requireView().findViewById<View>(R.id.appBarLeftButton).setOnClickListener {
            supportActivity.onBackPressedSupport()
        }

        requireView().findViewById<View>(R.id.appBarRightButton).setOnClickListener {
            // New contacts are capped at 10 rows here. Editing an existing row goes through the
            // action menu and is not counted.
            if (adapter.itemCount >= 10) {
                ToastKit.show(R.string.jiai_contact_limit)
                return@setOnClickListener
            }
            showAddOrEditContactDialog()
        }

        adapter.onMoreAction = { contact, position ->
            showActionMenu(contact, position)
        }

        requireView().findViewById<View>(R.id.saveSetting).setOnClickListener {
            // The lambdas after the block show and dismiss a progress dialog around the save.
            rxLifeScope.execute({
                // Each contact contributes the strings from its toListString, in row order, to one
                // flat list.
                val arr = adapter.collection?.fold(mutableListOf<String>()) { acc, contact ->
                    acc.addAll(contact.toListString())
                    acc
                } ?: return@execute
                val newList = arr.toMutableList()
                // the device takes exactly 30 fields: pad with blanks or drop the overflow
                val offset = 30 - newList.size
                if (offset > 0) {
                    repeat(offset) {
                        newList.add("")
                    }
                }
                if (offset < 0) {
                    repeat(-offset) {
                        newList.removeLast()
                    }
                }
                // Toast and pop only run after this call returns.
                WSeriesNetworkService.setFamilyPhoneNum(*newList.toTypedArray(), isFamilyDevice = familyUserId != null)
                ToastKit.show(R.string.save_successful)
                pop()
            }, null, {
                showProgressDialog(R.string.operating)
            }, {
                dismissProgressDialog()
            })
        }
    }

    override fun doExtra() {
        // With no stored settings or no phl value, arr becomes empty and falls into the
        // empty-state branch below.
        val arr = if (familyUserId == null) {
            DeviceConfigMMKV.wSeriesSettings?.phl
        } else {
            DeviceConfigMMKV.familyWSeriesSettings?.phl
        }?.split(",") ?: emptyList<String>()

        // Fewer than 3 fields cannot hold even one full contact.
        if (arr.size < 3) {
            loadService.showCallback(ListEmptyCallback::class.java)
            return
        }
        // entries are stored as consecutive phone, name, sos flag triples
        for (i in arr.indices step 3) {
            // For example, the fields "123,abc,1" give one contact with phone "123", the decoded
            // name "abc" and the SOS flag set. Any flag value other than "1" clears the flag.
            wContactList.add(
                WSeriesContact(
                    name = arr[i + 1].decodeUnicode(),
                    phone = arr[i],
                    sosFlag = arr[i + 2] == "1"
                )
            )
        }
        loadService.showSuccess()
    }

    private fun showActionMenu(contact: WSeriesContact, position: Int) {
        // Index 0 means edit, 1 means delete and 2 means cancel. Cancel has no branch in the click
        // handler, so it only closes the menu.
        val arr = arrayListOf(0, 1, 2)
        ListDialogFragment(
            arr, {
                when (it) {
                    0 -> showAddOrEditContactDialog(contact, position)
                    // Deletion waits for the user to confirm. Once the last row is gone, the empty
                    // state is shown again.
                    1 -> newAlertDialog(R.string.sure_to_delete_contact, {
                        adapter.removeData(contact)
                        if (adapter.itemCount <= 0) {
                            loadService.showCallback(ListEmptyCallback::class.java)
                        }
                    })
                }
            }, {
                when (it) {
                    0 -> forString(R.string.edit)
                    1 -> forString(R.string.delete)
                    else -> forString(R.string.cancel)
                }
            }).apply {
            setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogFragmentTheme)
        }.show(parentFragmentManager, javaClass.simpleName)
    }

    /**
     * With the default arguments the dialog adds a contact. With a contact and its row position it
     * edits that row in place.
     */
    private fun showAddOrEditContactDialog(contact: WSeriesContact? = null, position: Int = -1) {
        WSeriesContactSettingDialogFragment().apply {
            setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogFragmentTheme)
            this.contact = contact
            handleContact = { newContact ->
                if (contact == null && position == -1) {
                    // The content must be made visible again if the list was showing the empty
                    // state before this first contact is added.
                    if (adapter.itemCount <= 0) loadService.showSuccess()
                    wContactList.add(newContact)
                    adapter.notifyItemInserted(wContactList.size - 1)
                } else {
                    // position comes from the row's adapter position when the menu was opened, so
                    // it addresses the same index in wContactList.
                    wContactList[position] = newContact
                    adapter.notifyItemChanged(position)
                }
            }
        }.show(parentFragmentManager, null)
    }
}
