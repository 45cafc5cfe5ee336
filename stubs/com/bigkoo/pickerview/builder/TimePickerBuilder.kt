// Stand-in for Android-PickerView (com.bigkoo.pickerview, not served by a registry): collects a date picker's options.
package com.bigkoo.pickerview.builder

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.contrarywind.view.WheelView
import java.util.Calendar

/**
 * type tells which of year, month, day, hour, minute and second have a wheel. Sizes are in sp.
 * The title and sub-title sizes, centre labels and divider type only matter to the library's own
 * layout, which this stand-in does not draw (the app always gives its layout).
 */
class TimePickerBuilder(val context: Context?, val listener: OnTimeSelectListener) {
    var layoutRes = 0
    var customListener: CustomListener? = null
    var type = booleanArrayOf(true, true, true, false, false, false)
    var labels = Array(6) { "" }
    var contentTextSize = 18
    var decorView: ViewGroup? = null
    var isDialog = false
    var dividerColor = 0xFFD5D5D5.toInt()
    var outSideColor = 0
    var bgColor = 0xFFFFFFFF.toInt()
    var textColorOut = 0xFFAFAFAF.toInt()
    var textColorCenter = 0xFF2A2A2A.toInt()
    var outSideCancelable = true
    var gravity = Gravity.BOTTOM
    var date: Calendar? = null
    var startDate: Calendar? = null
    var endDate: Calendar? = null

    fun setLayoutRes(res: Int, listener: CustomListener) = apply { layoutRes = res; customListener = listener }
    fun setType(type: BooleanArray) = apply { this.type = type }
    fun setLabel(year: String, month: String, day: String, hours: String, mins: String, seconds: String) =
        apply { labels = arrayOf(year, month, day, hours, mins, seconds) }
    fun setContentTextSize(size: Int) = apply { contentTextSize = size }
    fun setTitleSize(size: Int) = this
    fun setSubCalSize(size: Int) = this
    fun isCenterLabel(center: Boolean) = this
    fun setDividerType(type: WheelView.DividerType) = this
    fun setDecorView(view: ViewGroup?) = apply { decorView = view }
    fun isDialog(dialog: Boolean) = apply { isDialog = dialog }
    fun setDividerColor(color: Int) = apply { dividerColor = color }
    fun setOutSideColor(color: Int) = apply { outSideColor = color }
    fun setBgColor(color: Int) = apply { bgColor = color }
    fun setTextColorOut(color: Int) = apply { textColorOut = color }
    fun setTextColorCenter(color: Int) = apply { textColorCenter = color }
    fun setOutSideCancelable(cancelable: Boolean) = apply { outSideCancelable = cancelable }
    fun setGravity(gravity: Int) = apply { this.gravity = gravity }
    fun setDate(date: Calendar?) = apply { this.date = date }

    /** The range of dates that can be picked, from start to end. */
    fun setRangDate(start: Calendar?, end: Calendar?) = apply { startDate = start; endDate = end }

    fun build() = TimePickerView(this)
}
