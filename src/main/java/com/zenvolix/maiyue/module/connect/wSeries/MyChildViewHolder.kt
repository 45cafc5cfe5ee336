/*
 * Holds the views of one child row in an expandable list: the whole row view and its function-name
 * text.
 */
package com.zenvolix.maiyue.module.connect.wSeries

import android.view.View
import android.widget.TextView
import com.zenvolix.maiyue.R
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder

class MyChildViewHolder(itemView: View) : AbstractExpandableItemViewHolder(itemView) {

    val layout: View = itemView
    var textView: TextView = itemView.findViewById(R.id.functionName)

}
