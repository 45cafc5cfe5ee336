/*
 * Lists the risk assessments of one module. showRiskByType passes the module item as arg1. When a
 * member is selected, doExtra builds the family params, fetches the history through the cached GET
 * and fills RiskAdapter. Each row shows the date, the risk level through showRiskLevel and the
 * interpretation.
 */
package com.zenvolix.maiyue.module.data

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.RecyclerView
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonActivity
import com.zenvolix.maiyue.entity.WarningCardInfo
import com.zenvolix.maiyue.network.ResultBodyArrayParser
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter
import rxhttp.toParser
import rxhttp.tryAwait

/**
 * The risk assessments of one module ("arg1", e.g. "Heart"), newest first.
 */
class RiskHistoryActivity : CommonActivity() {

    /**
     * A missing arg1 becomes an empty item, which is still sent.
     */
    private val item by lazy { intent.getStringExtra("arg1") ?: "" }
    private lateinit var adapter: RiskAdapter

    override fun setViewLayout() = R.layout.activity_data_list

    override fun initialize() {
        setAppBarTitle(R.string.risk_history)
        adapter = RiskAdapter(this)
        findViewById<RecyclerView>(R.id.dataList).adapter = adapter
    }

    override fun doExtra() {
        // With no member selected nothing loads, and the no-data tip keeps its layout state.
        val params = familyParams("item" to item) ?: return
        rxLifeScope.launch {
            val list = getCached("/measure/module/getHealthBoxHistory", params)
                .toParser(object : ResultBodyArrayParser<WarningCardInfo>() {}).tryAwait()
            adapter.setData(list)
            // A failed request gives null from tryAwait, which shows the no-data tip just as an
            // empty list does.
            findViewById<View>(R.id.noDataTip).isVisible = list.isNullOrEmpty()
        }
    }

    companion object {
        fun showRiskByType(context: Context, item: String) {
            context.startActivity(Intent(context, RiskHistoryActivity::class.java).putExtra("arg1", item))
        }

        class RiskAdapter(context: Context) : ListAdapter<WarningCardInfo>(context, null) {
            override fun setViewLayout(type: Int) = R.layout.item_rv_data_record

            override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: WarningCardInfo) {
                holder.containerView.findViewById<TextView>(R.id.recordTime).text = entity.riskAssessmentDate
                // The title cell shows the level text and colour, not the raw status.
                holder.containerView.findViewById<TextView>(R.id.recordTitle).showRiskLevel(entity)
                holder.containerView.findViewById<TextView>(R.id.recordContent).text = entity.riskInterpret
            }
        }
    }
}
