/*
 * A dialog docked at the bottom that builds one centred text row per item in code and reports the
 * index of the tapped row. The items and both callbacks come through the constructor rather than
 * the arguments bundle.
 */
package com.zenvolix.maiyue.common

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment

/**
 * A bottom list of choices: a tap hands the chosen index to onItemSelected and closes the list.
 */
class ListDialogFragment<T>(
    private val items: ArrayList<T>,
    private val onItemSelected: (index: Int) -> Unit,
    private val itemText: (T) -> String,
) : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(0xFFFFFFFF.toInt())
            // 16 dp in pixels. At density 3.0 this is 48.
            val pad = (16 * resources.displayMetrics.density).toInt()
            items.forEachIndexed { index, item ->
                addView(TextView(context).apply {
                    text = itemText(item)
                    gravity = Gravity.CENTER
                    textSize = 16f
                    setPadding(pad, pad, pad, pad)
                    setOnClickListener {
                        // The list closes before onItemSelected runs, and the index passed is the
                        // item's position in items.
                        dismiss()
                        onItemSelected(index)
                    }
                }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            }
        }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            // The dialog is made full width and anchored at the screen bottom. This is done in
            // onStart, after the dialog and its window have been created.
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.BOTTOM)
        }
    }
}
