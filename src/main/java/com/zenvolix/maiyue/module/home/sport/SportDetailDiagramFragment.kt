/*
 * Adds one row per diagram held by the hosting SportDetailActivity, each made of a title and a
 * PolylineView. When the host is a different activity or holds no diagrams, the list stays empty.
 */
package com.zenvolix.maiyue.module.home.sport

import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonFragment

/** The exercise's diagram tab: one per-minute line for each of the host's diagrams, under its title. */
class SportDetailDiagramFragment : CommonFragment() {

    override fun setViewLayout() = R.layout.fragment_sport_detail_diagram

    override fun initialize() {
        val container = requireView().findViewById<LinearLayout>(R.id.diagramList)
        (supportActivity as? SportDetailActivity)?.singleSportDiagrams.orEmpty().forEach { diagram ->
            val item = LayoutInflater.from(container.context).inflate(R.layout.item_sport_diagram, container, false)
            item.findViewById<TextView>(R.id.diagramTitle).setText(diagram.titleRes)
            // Each value is plotted against its index, so the values [70, 90, 80] become the
            // points (0,70), (1,90) and (2,80).
            item.findViewById<PolylineView>(R.id.diagramLine).setPoints(diagram.values.mapIndexed { i, v -> i.toDouble() to v.toDouble() })
            container.addView(item)
        }
    }
}
