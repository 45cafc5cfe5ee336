/*
 * Serves only as a holder for SummaryAdapter, which fills the summary tab's rows from SportSummary
 * entries with an icon, a title and a value.
 */
package com.zenvolix.maiyue.module.home.sport

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.entity.SportSummary
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter

/** Holds the row adapter of the exercise detail's summary tab. */
class SportDetailSummaryFragment {
    companion object {
        /** Summary rows: icon, title and the value followed by its unit (none when 0). */
        class SummaryAdapter(context: Context, collection: ArrayList<SportSummary>) : ListAdapter<SportSummary>(context, collection) {

            override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: SportSummary) {
                holder.containerView.findViewById<ImageView>(R.id.summaryIcon).setImageResource(entity.iconRes)
                holder.containerView.findViewById<TextView>(R.id.summaryTitle).setText(entity.titleRes)
                // A unitRes of 0 means no unit, so the value is shown alone. Otherwise the unit
                // string follows after a space: a value of 5.2 with a unit string "km" reads "5.2
                // km".
                holder.containerView.findViewById<TextView>(R.id.summaryValue).text =
                    if (entity.unitRes == 0) entity.value else "${entity.value} ${context.getString(entity.unitRes)}"
            }

            override fun setViewLayout(type: Int) = R.layout.item_rv_sport_summary
        }
    }
}
