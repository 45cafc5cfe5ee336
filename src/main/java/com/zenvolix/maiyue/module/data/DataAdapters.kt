package com.zenvolix.maiyue.module.data

import android.content.Context
import android.widget.TextView
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.entity.DynamicCardInfo
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter

/**
 * The questionnaires of a data hub: title and sub-title.
 */
class EvaluationAdapter(context: Context) : ListAdapter<Evaluation>(context, null) {
    override fun setViewLayout(type: Int) = R.layout.item_rv_evaluation

    override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: Evaluation) {
        holder.containerView.findViewById<TextView>(R.id.evaluationTitle).text = entity.title
        holder.containerView.findViewById<TextView>(R.id.evaluationSubTitle).text = entity.subTitle
    }
}

/**
 * The dynamic boxes of a data hub: title and content; a tap goes where jumpType and params point.
 */
class DynamicBoxAdapter(context: Context) : ListAdapter<DynamicCardInfo>(context, null) {
    override fun setViewLayout(type: Int) = R.layout.item_rv_dynamic_box

    override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: DynamicCardInfo) {
        holder.containerView.findViewById<TextView>(R.id.boxTitle).text = entity.title
        holder.containerView.findViewById<TextView>(R.id.boxContent).text = entity.content
    }
}
