/*
 * Fills footprint list rows, choosing one of two layouts by each entry's tag. getItemViewType
 * returns the tag, and setViewLayout maps 0 to the pass layout and any other value to the stay
 * layout. fillContent fills views only for tags 0 and 1. Pass rows show the street and one HH:mm
 * time, while stay rows show a start~end range plus a duration from calStayTime.
 */
package com.zenvolix.maiyue.module.connect

import android.content.Context
import android.widget.TextView
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.entity.FootPrintList
import com.zenvolix.maiyue.tools.changeTimeToStamp
import com.zenvolix.maiyue.tools.forString
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter
import com.jstudio.jkit.round
import kotlin.math.abs

class FootPrintAdapter(context: Context) : ListAdapter<FootPrintList>(context) {
    override fun getItemViewType(position: Int): Int {
        return getItem(position).tag
    }

    override fun fillContent(
        holder: BaseRecyclerAdapter.Holder,
        position: Int,
        entity: FootPrintList
    ) {
        when (entity.tag) {
            0 -> {
                holder.containerView!!.findViewById<TextView>(R.id.street).text = entity.street
                // Characters 11 to 15 are the HH:mm part of a "yyyy-MM-dd HH:mm" string; a
                // non-null string shorter than 16 characters throws here.
                holder.containerView!!.findViewById<TextView>(R.id.timePoint).text =
                    entity.startTime?.substring(11, 16)
                // The data-source view is only written when positionType is present; otherwise
                // this view is not touched.
                if (entity.positionType != null) {
                    holder.containerView!!.findViewById<TextView>(R.id.passDataFrom).text =
                        forString(R.string.location_data_from) + entity.positionType
                }

            }
            1 -> {
                holder.containerView!!.findViewById<TextView>(R.id.streetStay).text = entity.street
                holder.containerView!!.findViewById<TextView>(R.id.time).text =
                    "${entity.startTime?.substring(11, 16)}~${
                        entity.endTime?.substring(
                            11,
                            16
                        )
                    }"
                holder.containerView!!.findViewById<TextView>(R.id.stayTime).text =
                    calStayTime(entity.startTime, entity.endTime)
                if (entity.positionType != null) {
                    holder.containerView!!.findViewById<TextView>(R.id.stayDataFrom).text =
                        forString(R.string.location_data_from) + entity.positionType
                }
            }
        }
    }


    override fun setViewLayout(type: Int): Int {
        return if (type == 0) {
            R.layout.item_rv_foot_print_pass
        } else {
            R.layout.item_rv_foot_print_stay
        }
    }

    /**
     * Returns an empty string unless both times are non-empty. Both are parsed at minute precision
     * and the absolute difference is taken, so the argument order does not matter.
     */
    private fun calStayTime(_startTime: String?, _endTime: String?): String {
        var stayTime = ""
        if (!_startTime.isNullOrEmpty() && !_endTime.isNullOrEmpty()) {

            val startTime = changeTimeToStamp(_startTime, "yyyy-MM-dd HH:mm")
            val endTime = changeTimeToStamp(_endTime, "yyyy-MM-dd HH:mm")
            val interval = abs(startTime - endTime)
            val builder = StringBuilder()
            builder.append("${forString(R.string.stay)}: ")
            // Above one hour (3,600,000 ms) the duration is shown in hours, otherwise in minutes.
            // For example, 90 minutes is 5,400,000 ms and gives 5400 / 3600.0 = 1.5 hours. Exactly
            // one hour is not above the limit, so it shows as 60 minutes.
            if (interval > 60 * 60 * 1000) {
                builder.append("${(interval / 1000 / 3600.0).round()}${forString(R.string.hour)}")
            } else {
                builder.append("${(interval / 1000 / 60.0).round()}${forString(R.string.minute)}")
            }
            stayTime = builder.toString()
        }
        return stayTime
    }
}
