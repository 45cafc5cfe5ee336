/*
 * Fills exercise record rows with the sport's name and its start time. The list starts with no
 * collection until setData is called.
 */
package com.zenvolix.maiyue.module.home.sport

import android.content.Context
import android.widget.TextView
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.entity.SingleSportRecordData
import com.jstudio.jkit.TimeKit
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter

/** Exercise record rows: the sport's name and when it started. */
class SportRecordAdapter(context: Context) : ListAdapter<SingleSportRecordData>(context, null) {

    override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: SingleSportRecordData) {
        holder.containerView.findViewById<TextView>(R.id.sportName).text = entity.activityName
        // The start time is formatted as year/month/day hour:minute, so seconds are dropped.
        holder.containerView.findViewById<TextView>(R.id.sportTime).text = TimeKit.toPatternString(entity.startTime, "yyyy/MM/dd HH:mm")
    }

    override fun setViewLayout(type: Int) = R.layout.item_rv_sport_record
}
