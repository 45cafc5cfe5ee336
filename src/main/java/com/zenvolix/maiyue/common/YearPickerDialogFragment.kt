/*
 * Shows a bottom-anchored dialog at full screen width with an embedded picker that has only the
 * year wheel, for choosing a year. Confirm makes the picker push its current value through the
 * stored callback and then dismisses the dialog. Cancel only closes it. The companion show method
 * creates the fragment, sets its style, stores the callback and starting calendar, and shows it.
 * These fields must be in place before initialize runs, because the picker is built from them
 * there.
 */
package com.zenvolix.maiyue.common

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.tools.forColor
import com.jstudio.jkit.ResKit
import java.util.Calendar
import java.util.Date

class YearPickerDialogFragment : CommonDialogFragment() {

    /**
     * Gets the picked year as a Date. When it is null, confirm only dismisses the dialog.
     */
    private var onSelectedDate: ((date: Date) -> Unit)? = null

    /**
     * Defaults to now, so the year wheel opens on the current year unless a calendar is given.
     */
    private var defaultDate: Calendar = Calendar.getInstance()
    private var maxDate: Calendar? = null

    override fun setViewLayout() = R.layout.dialog_fragment_picker

    override fun onStart() {
        super.onStart()
        // This is applied in onStart, once the dialog window exists. The width is forced to the
        // screen width, the existing height is kept, and the window is pinned to the bottom.
        dialog?.window?.let {
            it.setLayout(
                GlobalVar.obtain().getScreenWidth(),
                it.attributes.height
            )
            it.setGravity(Gravity.BOTTOM)
        }
    }

    override fun initialize() {
        view!!.findViewById<TextView>(R.id.pickDateTimeTitle).setText(R.string.choose_year)

        // The listener runs only when the confirm button calls returnData.
        val pickerView = TimePickerBuilder(context, OnTimeSelectListener { date, _ ->
            onSelectedDate?.invoke(date)
        })
            .setLayoutRes(
                R.layout.view_picker_view
            ) {}
            .setType(booleanArrayOf(true, false, false, false, false, false))
            .setLabel("", "", "", "", "", "")
            .setContentTextSize(20)
            .setTitleSize(15)
            .setSubCalSize(15)
            .isCenterLabel(false)
            .setDecorView(view?.findViewById<ViewGroup>(R.id.pickerContainer))
            .isDialog(false)
            .setDividerColor(ResKit.forAttrColor(supportActivity!!, R.attr.divider_1))
            .setOutSideColor(ResKit.forAttrColor(supportActivity!!, R.attr.windowBg_1))
            .setTextColorOut(forColor(R.color.gray))
            .setTextColorCenter(forColor(R.color.theme))
            .setOutSideCancelable(false)
            .setGravity(Gravity.CENTER)
            .setDate(defaultDate)
            .build().apply {
                // The picker appears without animation. The empty click handler makes taps on its
                // container consumed and ignored.
                show(false)
                dialogContainerLayout.setOnClickListener { }

                // The back key cannot close the embedded picker by itself.
                setKeyBackCancelable(false)
            }

        view!!.findViewById<View>(R.id.cancel).setOnClickListener {
            dismiss()
        }

        view!!.findViewById<View>(R.id.confirm).setOnClickListener {
            // This reports the selected year through onSelectedDate, then closes the dialog.
            pickerView.returnData()
            dismiss()
        }

    }

    companion object {

        /**
         * The reflective creation below can throw these exceptions, and this declaration exposes
         * them to Java callers.
         */
        @Throws(IllegalAccessException::class, InstantiationException::class)
        fun show(
            fragmentManager: FragmentManager, defaultDate: Calendar? = null,
            onSelectedBlock: ((date: Date) -> Unit)? = null
        ) {
            YearPickerDialogFragment::class.java.newInstance().apply {
                setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogFragmentTheme)
                onSelectedDate = onSelectedBlock
                // If no calendar is passed, the current year stays the starting value.
                defaultDate?.let {
                    this.defaultDate = it
                }
                show(fragmentManager, null)
            }
        }
    }

}
