// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by a registry): a selected point.
package com.github.mikephil.charting.highlight

class Highlight(val x: Float, val y: Float, val dataSetIndex: Int)
