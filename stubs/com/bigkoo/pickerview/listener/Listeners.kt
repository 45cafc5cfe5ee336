// Stand-in for Android-PickerView (com.bigkoo.pickerview, not served by a registry): the picker's callbacks.
package com.bigkoo.pickerview.listener

import android.view.View
import java.util.Date

fun interface OnTimeSelectListener {
    fun onTimeSelect(date: Date, v: View?)
}

/** Lets the caller set up the views of its own picker layout. */
fun interface CustomListener {
    fun customLayout(v: View)
}
