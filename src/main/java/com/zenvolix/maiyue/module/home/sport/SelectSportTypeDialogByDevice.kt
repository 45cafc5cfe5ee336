package com.zenvolix.maiyue.module.home.sport

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonDialogFragment

/**
 * Lists the sport types a watch can record; picking one runs the block with its code and name,
 * then closes. Codes match the records' activityType (1-5 measure distance; 1, 2, 5 and 7 keep a
 * path).
 */
class SelectSportTypeDialogByDevice : CommonDialogFragment() {

    private var onSelectSportTypeBlock: ((code: Int, name: String) -> Unit)? = null

    fun setOnSelectSportTypeBlock(block: (code: Int, name: String) -> Unit) { onSelectSportTypeBlock = block }

    override fun setViewLayout() = R.layout.dialog_fragment_select_sport_type

    override fun initialize() {
        val list = requireView().findViewById<LinearLayout>(R.id.sportTypeList)
        listOf(1 to R.string.outdoor_running, 2 to R.string.outdoor_walking, 3 to R.string.indoor_running,
            4 to R.string.indoor_walking, 5 to R.string.outdoor_cycling, 6 to R.string.free_training, 7 to R.string.hiking
        ).forEach { (code, nameRes) ->
            val item = LayoutInflater.from(list.context).inflate(R.layout.item_sport_type, list, false) as TextView
            item.setText(nameRes)
            item.setOnClickListener {
                onSelectSportTypeBlock?.invoke(code, getString(nameRes))
                dismiss()
            }
            list.addView(item)
        }
    }

    override fun bindEvent() = requireView().findViewById<View>(R.id.cancel).setOnClickListener { dismiss() }
}
