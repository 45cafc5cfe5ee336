// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by a registry): selection callbacks.
package com.github.mikephil.charting.listener

import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight

interface OnChartValueSelectedListener {
    fun onValueSelected(e: Entry, h: Highlight)
    fun onNothingSelected()
}
