package com.zenvolix.maiyue.view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * The view of a bottom tab: its icon over its title. A selected tab shows the selected state of
 * the icon's drawable and its title in the theme colour.
 */
class CustomTab(context: Context, @DrawableRes icon: Int, @StringRes title: Int, selected: Boolean) {
    val view: View = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER
        addView(ImageView(context).apply { setImageResource(icon) })
        addView(TextView(context).apply { setText(title); textSize = 11f })
    }

    init {
        setSelected(view, selected)
    }

    companion object {
        private const val SELECTED = 0xFF2E7DF6.toInt()
        private const val UNSELECTED = 0xFF8A8A8A.toInt()

        fun setSelected(view: View, selected: Boolean) {
            view.isSelected = selected
            ((view as? LinearLayout)?.getChildAt(1) as? TextView)?.setTextColor(if (selected) SELECTED else UNSELECTED)
        }
    }
}
