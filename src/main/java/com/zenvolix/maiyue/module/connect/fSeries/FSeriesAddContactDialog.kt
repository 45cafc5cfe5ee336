/*
 * A dialog for adding a new contact or editing an existing one, with a name, a phone number and an
 * SOS flag. The caller sets contact, the two callbacks and sosFlagEnable before the dialog runs
 * initialize, because initialize reads them to choose add or edit mode. On confirm the input is
 * checked, then either the existing contact is changed in place and passed to
 * onContactChangedBlock, or a new FSeriesContact is passed to onContactCreatedBlock.
 */
package com.zenvolix.maiyue.module.connect.fSeries

import android.text.InputFilter
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonDialogFragment
import com.zenvolix.maiyue.entity.FSeriesContact
import com.zenvolix.maiyue.network.HttpKit
import com.google.android.material.checkbox.MaterialCheckBox
import com.jstudio.jkit.StringKit
import com.jstudio.jkit.ToastKit
import com.jstudio.jkit.UIKit
import java.util.regex.Matcher
import java.util.regex.Pattern

class FSeriesAddContactDialog : CommonDialogFragment() {

    /**
     * Null means add mode. A non-null value turns on edit mode, and confirm writes the changes
     * straight into this same object.
     */
    var contact: FSeriesContact? = null
    var onContactCreatedBlock: ((FSeriesContact) -> Unit)? = null
    var onContactChangedBlock: ((FSeriesContact) -> Unit)? = null
    /**
     * This only shows or hides the SOS row. Confirm still reads the checkbox state either way.
     */
    var sosFlagEnable = false

    override fun initialize() {
        requireView().findViewById<View>(R.id.sosFlagLayout).visibility =
            if (sosFlagEnable) View.VISIBLE else View.GONE
        // The input filters from setNameLimit are applied only in add mode, so names loaded for
        // editing are not limited.
        contact?.let {
            requireView().findViewById<TextView>(R.id.contactTitle).setText(R.string.edit_contact)
            requireView().findViewById<EditText>(R.id.name).setText(it.contactName)
            requireView().findViewById<EditText>(R.id.phone).setText(it.contactPhone)
            requireView().findViewById<MaterialCheckBox>(R.id.sosCheck).isChecked = it.sosFlag
        } ?: apply {
            requireView().findViewById<TextView>(R.id.contactTitle).setText(R.string.add_contact)
            setNameLimit()
        }
    }

    override fun doExtra() {
        // Focus the name field and open the keyboard once the dialog is laid out
        requireView().findViewById<EditText>(R.id.name).postDelayed({
            requireView().findViewById<EditText>(R.id.name).requestFocus()
            supportActivity?.let {
                UIKit.showKeyboard(it, requireView().findViewById(R.id.name))
            }
        }, 300)
    }

    override fun bindEvent() {
        requireView().findViewById<View>(R.id.selectName).setOnClickListener {
        }
        requireView().findViewById<View>(R.id.selectPhoneContact).setOnClickListener {
        }
        requireView().findViewById<View>(R.id.cancel).setOnClickListener {
            supportActivity?.let { activity ->
                UIKit.hideKeyboard(activity, requireView().findViewById(R.id.name))
            }
            dismiss()
        }
        requireView().findViewById<View>(R.id.confirm).setOnClickListener {
            val name = requireView().findViewById<EditText>(R.id.name).text?.toString()
            val phone = requireView().findViewById<EditText>(R.id.phone).text?.toString()
            // The checks run in order and stop at the first failure. For example, an empty name
            // shows only the name toast, and the phone is not checked.
            when {
                name.isNullOrEmpty() -> ToastKit.show(R.string.name_should_not_be_null)
                phone.isNullOrEmpty() || !StringKit.isPhone(phone) -> ToastKit.show(R.string.fill_phone_num)
                else -> {
                    // contact?.apply returns the contact when it is non-null, so the create branch
                    // after the elvis runs only in add mode.
                    contact?.apply {
                        contactName = name
                        contactPhone = phone
                        sosFlag = requireView().findViewById<MaterialCheckBox>(R.id.sosCheck).isChecked
                        onContactChangedBlock?.invoke(this)
                    } ?: apply {
                        onContactCreatedBlock?.invoke(
                            FSeriesContact(
                                name,
                                phone,
                                requireView().findViewById<MaterialCheckBox>(R.id.sosCheck).isChecked
                            )
                        )
                    }
                    // The keyboard is hidden before dismiss, in the same way as the cancel path.
                    supportActivity?.let { activity ->
                        UIKit.hideKeyboard(activity, requireView().findViewById(R.id.name))
                    }
                    dismiss()
                }
            }
        }
    }

    private fun setNameLimit() {
        requireView().findViewById<EditText>(R.id.name).filters =
            arrayOf(
                InputFilter.LengthFilter(
                    if (HttpKit.currentLanguage == "EN") {
                        20
                    } else {
                        6
                    }
                ),
                InputFilter { source, _, _, _, _, _ ->
                    val p: Pattern = Pattern.compile("[^a-zA-Z0-9\\u4E00-\\u9FA5]")
                    val matcher: Matcher = p.matcher(source)
                    // Returning "" drops the whole inserted chunk, and null keeps it. For example,
                    // pasting "ab c" inserts nothing, because the space matches.
                    return@InputFilter if (matcher.find()) "" else null
                }
            )
    }

    override fun setViewLayout(): Int = R.layout.dialog_fragment_f_series_add_contact

}
