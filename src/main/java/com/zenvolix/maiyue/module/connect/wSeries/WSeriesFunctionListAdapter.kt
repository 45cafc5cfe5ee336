/*
 * Shows a fixed two-level list of device functions. Groups are headers that a tap cannot expand or
 * collapse, and children are rows that may have an arrow, a switch or a disabled look. Row taps
 * and switch flips are passed out through onItemClickBlock and onToggleChanged, so the owner
 * decides what happens. The owner must also update the items, because each bind redraws a row from
 * its item. getWSeriesFunctionList builds the default menu that the adapter is given.
 */
package com.zenvolix.maiyue.module.connect.wSeries

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.zenvolix.maiyue.R
import com.google.android.material.switchmaterial.SwitchMaterial
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter

/**
 * Adapter for the expandable function list.
 */
class WSeriesFunctionListAdapter(
    private val groups: List<WFunctionGroupItem>,
    /**
     * 是否允许功能
     */
    private var enableFunction: Boolean = true,
) :
    AbstractExpandableItemAdapter<MyGroupViewHolder, MyChildViewHolder>() {



    /**
     * Receives the positions captured when the row was bound.
     */
    var onItemClickBlock: ((groupPosition: Int, childPosition: Int) -> Unit)? = null
    /**
     * Receives the switch's checked state read after the tap has already flipped it. The item
     * itself is not updated here.
     */
    var onToggleChanged: ((item: WFunctionChildItem, toggleState: Boolean) -> Unit)? = null

    init {
        // Stable ids are taken directly from the item ids, so those ids must stay distinct and
        // fixed for each item.
        setHasStableIds(true)
    }

    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int {
        val child = groups[groupPosition].children[childPosition]
        // Type 1 marks a child with a sub menu, and onCreateChildViewHolder uses it to show the
        // arrow.
        return if (child.hasSubMenu) 1 else 0
    }

    override fun getGroupCount(): Int {
        return groups.size
    }

    override fun getChildCount(groupPosition: Int): Int {
        return groups[groupPosition].children.size
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groups[groupPosition].id
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        val item = groups[groupPosition].children[childPosition]
        return item.id
    }


    override fun onCreateGroupViewHolder(parent: ViewGroup, viewType: Int): MyGroupViewHolder {
        val layoutView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_rv_device_fun_group, parent, false)
        return MyGroupViewHolder(layoutView)
    }

    override fun onCreateChildViewHolder(parent: ViewGroup, viewType: Int): MyChildViewHolder {
        val layoutView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_rv_device_fun_child, parent, false)
        layoutView.findViewById<View>(R.id.functionRightArrow).visibility =
            if (viewType == 1) View.VISIBLE else View.GONE
        return MyChildViewHolder(layoutView)
    }

    override fun onBindGroupViewHolder(
        holder: MyGroupViewHolder,
        groupPosition: Int,
        viewType: Int,
    ) {
        val group = groups[groupPosition]
        holder.textView.setText(group.groupName)

    }

    override fun onBindChildViewHolder(
        holder: MyChildViewHolder,
        groupPosition: Int,
        childPosition: Int,
        viewType: Int,
    ) {
        val child = groups[groupPosition].children[childPosition]

        holder.textView.setText(child.name)

        // Sets the arrow again from the item, so a bound row always matches its child even if the
        // holder was created for the other type.
        holder.layout.findViewById<ImageView>(R.id.functionRightArrow).visibility =
            if (child.hasSubMenu) View.VISIBLE else View.GONE

        holder.layout.findViewById<SwitchMaterial>(R.id.functionToggle).visibility = if (child.hasToggle) View.VISIBLE else View.GONE

        // Each bind resets the switch from toggleState, so a flip survives scrolling only if the
        // callback's handler updates the item.
        holder.layout.findViewById<SwitchMaterial>(R.id.functionToggle).isChecked = child.toggleState

        // A disabled row does not fire its click listener, and its name is drawn at half opacity.
        holder.layout.isEnabled = child.isSupport
        holder.layout.findViewById<TextView>(R.id.functionName).alpha = if (child.isSupport) 1f else 0.5f



        holder.layout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onItemClickBlock?.invoke(groupPosition, childPosition)

            }

        })
        // Only rows with a toggle get a switch listener.
        if (child.hasToggle) {
            holder.layout.findViewById<SwitchMaterial>(R.id.functionToggle).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    onToggleChanged?.invoke(child,
                        holder.layout.findViewById<SwitchMaterial>(R.id.functionToggle).isChecked)
                }

            })
        }

    }

    override fun onCheckCanExpandOrCollapseGroup(
        holder: MyGroupViewHolder,
        groupPosition: Int,
        x: Int,
        y: Int,
        expand: Boolean,
    ): Boolean {

        // Returning false stops a tap on a group row from expanding or collapsing it.
        return false
    }

}

/**
 * Builds a fresh menu on each call. Groups appear in list order, not id order, so the group with
 * id 2 comes before the one with id 1. Only the step count entry is built with a switch.
 */
fun getWSeriesFunctionList(): MutableList<WFunctionGroupItem> {
    return mutableListOf(
        WFunctionGroupItem(0, R.string.notifications_and_reminders, listOf(
            WFunctionChildItem(0, R.string.alert_reminder),
            WFunctionChildItem(13, R.string.address_book)
        )),
        WFunctionGroupItem(2, R.string.routine_function, listOf(
            WFunctionChildItem(10, R.string.scene_mode),
            WFunctionChildItem(15, R.string.count_step, hasToggle = true)

        )),
        WFunctionGroupItem(1, R.string.setting, listOf(
            WFunctionChildItem(2, R.string.locate_setting),
            WFunctionChildItem(4, R.string.heart_rate_menu),
            WFunctionChildItem(5, R.string.blood_pressure_alert_setting),
            WFunctionChildItem(6, R.string.spo2h_and_interval),
            WFunctionChildItem(7, R.string.sleep_time),
        )),
        WFunctionGroupItem(3, R.string.other, listOf(
            WFunctionChildItem(14, R.string.remote_shut_down),
        ))
    )
}
