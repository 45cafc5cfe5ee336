/*
 * Holds the group-name text view of one group row in an expandable list, looked up once when the
 * holder is created.
 */
package com.zenvolix.maiyue.module.connect.wSeries

import android.view.View
import android.widget.TextView
import com.zenvolix.maiyue.R
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder

class MyGroupViewHolder(itemView: View) : AbstractExpandableItemViewHolder(itemView) {

    var textView: TextView = itemView.findViewById(R.id.deviceFunGroupName)

}
