package com.zenvolix.maiyue.module.relative

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonFragment
import com.zenvolix.maiyue.entity.Entrance
import com.zenvolix.maiyue.module.connect.fSeries.FSeriesLocationFenceFragment
import com.zenvolix.maiyue.tools.addPaddingItemDecoration

/** Settings of a family member's F-series watch: "arg1" the member's uid. */
class FamilyFDeviceSetFragment : CommonFragment() {
    companion object {
        /** The entries of a family member's device settings, each a name. */
        class DeviceSetAdapter(context: Context, list: List<Entrance>) : ListAdapter<Entrance>(context, null) {
            init {
                setData(list)
            }

            override fun setViewLayout(type: Int): Int = R.layout.item_rv_device_set

            override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: Entrance) {
                holder.containerView.findViewById<TextView>(R.id.entranceName).setText(entity.name)
            }
        }
    }

    private val familyUserId by lazy { arguments?.getString("arg1") }
    private lateinit var adapter: DeviceSetAdapter

    override fun setViewLayout(): Int = R.layout.fragment_relative_device_setting

    override fun initialize() {
        setAppBarTitle(R.string.device_setting)
        adapter = DeviceSetAdapter(supportActivity, listOf(Entrance(1, R.string.fence_setting, 0, "")))
        requireView().findViewById<RecyclerView>(R.id.deviceSetRecyclerView).apply {
            adapter = this@FamilyFDeviceSetFragment.adapter
            addPaddingItemDecoration()
        }
    }

    override fun bindEvent() {
        requireView().findViewById<View>(R.id.appBarLeftButton).setOnClickListener { supportActivity.onBackPressedSupport() }
        adapter.setOnItemClickBlock { _, _, _ ->
            start(FSeriesLocationFenceFragment().apply { arguments = bundleOf("arg1" to familyUserId) })
        }
    }
}
