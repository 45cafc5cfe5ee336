/*
 * Shows a dialog for adding or editing one contact. When contact is set, it fills the fields from
 * it, and it limits what may be typed as a name. On confirm it checks the phone number, then hands
 * a newly built WSeriesContact to handleContact and closes. Set contact and handleContact before
 * the dialog shows, because initialize reads contact and the confirm button reads handleContact.
 */
package com.zenvolix.maiyue.module.connect.wSeries

import android.text.InputFilter
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonDialogFragment
import com.zenvolix.maiyue.entity.WSeriesContact
import com.zenvolix.maiyue.network.HttpKit
import com.google.android.material.checkbox.MaterialCheckBox
import com.jstudio.jkit.StringKit
import com.jstudio.jkit.ToastKit
import com.jstudio.jkit.UIKit
import java.util.regex.Matcher
import java.util.regex.Pattern

class WSeriesContactSettingDialogFragment :
    CommonDialogFragment() {
    /**
     * Null means add mode. When set, its values are only copied into the fields and never changed
     * here.
     */
    var contact: WSeriesContact? = null

    /**
     * Receives a contact built from the fields. If it is null, confirm still closes the dialog and
     * the input is dropped.
     */
    var handleContact: ((contact: WSeriesContact) -> Unit)? = null

    override fun setViewLayout(): Int {
        return R.layout.dialog_fragment_w_series_contact
    }

    override fun initialize() {
        setNameLimit()
        // The chosen title id also serves as the mode flag tested on the next line.
        val titleResId = if (contact == null) R.string.add_contact else R.string.edit_contact
        requireView().findViewById<TextView>(R.id.contactTitle).setText(titleResId)
        // In add mode the fields stay empty, so only the title and the name filters apply.
        if (titleResId == R.string.add_contact) return

        requireView().findViewById<EditText>(R.id.name).setText(contact?.name)

        requireView().findViewById<EditText>(R.id.phone).setText(contact?.phone)

        // A null sosFlag leaves the box unchecked.
        requireView().findViewById<MaterialCheckBox>(R.id.sosCheck).isChecked =
            contact?.sosFlag ?: false


    }

    override fun bindEvent() {
        requireView().findViewById<View>(R.id.selectName).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
            }
        })

        //选择手机联系人
        requireView().findViewById<View>(R.id.selectPhoneContact).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
            }

        })
        //取消
        requireView().findViewById<View>(R.id.cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                supportActivity?.let {
                    UIKit.hideKeyboard(it, requireView().findViewById(R.id.name))
                }
                dismiss()
            }

        })
        //确定
        requireView().findViewById<View>(R.id.confirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val name = requireView().findViewById<EditText>(R.id.name).text.toString()
                val phone = requireView().findViewById<EditText>(R.id.phone).text.toString()

                // An empty or invalid phone shows a toast and keeps the dialog open without
                // calling handleContact. The name is not checked beyond its input filters, so it
                // may be empty.
                if (phone.isEmpty() || !StringKit.isPhone(phone)) {
                    ToastKit.show(R.string.fill_phone_num)
                    return
                }
                // A new object is built each time, so an edited contact is not changed in place
                // and the receiver must replace it.
                handleContact?.invoke(
                    WSeriesContact(
                        name,
                        phone,
                        requireView().findViewById<MaterialCheckBox>(R.id.sosCheck).isChecked))
                supportActivity?.let {
                    UIKit.hideKeyboard(it, requireView().findViewById(R.id.name))
                }
                dismiss()

            }

        })
    }

    override fun doExtra() {
        // Waits 300 ms, then focuses the name field and opens the keyboard for it.
        requireView().findViewById<EditText>(R.id.name).postDelayed({
            requireView().findViewById<EditText>(R.id.name).requestFocus()
            supportActivity?.let {
                UIKit.showKeyboard(it, requireView().findViewById(R.id.name))
            }
        }, 300)
    }


    /**
     * 设置名字的限制
     */
    private fun setNameLimit() {
        val inputList = mutableListOf<InputFilter>()
        // The name may be 20 characters long when currentLanguage is exactly "EN", and 6
        // otherwise.
        val limitLength = InputFilter.LengthFilter(if (HttpKit.currentLanguage == "EN") 20 else 6)
        inputList.add(limitLength)
        val filter = InputFilter { source, _, _, _, _, _ ->
            //验证非英文，非汉字和数字,如果不满足正则就是非法的，不可以输入
            val p = Pattern.compile("[^a-zA-Z0-9\\u4E00-\\u9FA5]")
            val m: Matcher = p.matcher(source)
            // The whole incoming chunk is judged at once. Typing or pasting "ab1" passes, but
            // "ab!" inserts nothing, because one character outside letters, digits and the given
            // range rejects all of it.
            if (m.find()) "" else null
            //返回null代表这一次输入可用
        }
        inputList.add(filter)
        requireView().findViewById<EditText>(R.id.name).filters = inputList.toTypedArray()

    }
}
