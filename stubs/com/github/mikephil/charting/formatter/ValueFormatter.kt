// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by a registry): axis label text.
package com.github.mikephil.charting.formatter

abstract class ValueFormatter {
    abstract fun getFormattedValue(value: Float): String
}
