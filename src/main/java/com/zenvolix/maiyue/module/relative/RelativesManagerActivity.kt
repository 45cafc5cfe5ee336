package com.zenvolix.maiyue.module.relative

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.RecyclerView
import com.jstudio.jkit.ToastKit
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonActivity
import com.zenvolix.maiyue.common.CommonFragment
import com.zenvolix.maiyue.database.AppDatabase
import com.zenvolix.maiyue.entity.PlatformSupportDevice
import com.zenvolix.maiyue.entity.Relative
import com.zenvolix.maiyue.module.connect.DeviceSettingsActivity
import com.zenvolix.maiyue.network.ResultBodyArrayParser
import com.zenvolix.maiyue.network.execute
import com.zenvolix.maiyue.network.getRequest
import com.zenvolix.maiyue.tools.addPaddingItemDecoration
import rxhttp.toParser

/** The family members the user follows; choosing one opens the settings of the member's watch. */
class RelativesManagerActivity : DeviceSettingsActivity() {
    companion object {
        fun showList(context: Context) = context.startActivity(Intent(context, RelativesManagerActivity::class.java))
    }

    override fun rootFragment() = RelativeListFragment()
}

class RelativeListFragment : CommonFragment() {
    class RelativeAdapter(context: Context) : ListAdapter<Relative>(context, null) {
        override fun setViewLayout(type: Int): Int = R.layout.item_rv_device_set

        override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: Relative) {
            holder.containerView.findViewById<TextView>(R.id.entranceName).text = entity.nickName ?: entity.familyUserId
        }
    }

    private lateinit var adapter: RelativeAdapter

    override fun setViewLayout(): Int = R.layout.fragment_relative_device_setting

    override fun initialize() {
        setAppBarTitle(R.string.my_family)
        setAppBarOptionButton(R.drawable.ic_add)
        adapter = RelativeAdapter(supportActivity)
        requireView().findViewById<RecyclerView>(R.id.deviceSetRecyclerView).apply {
            adapter = this@RelativeListFragment.adapter
            addPaddingItemDecoration()
        }
    }

    override fun bindEvent() {
        requireView().findViewById<View>(R.id.appBarLeftButton).setOnClickListener { supportActivity.onBackPressedSupport() }
        requireView().findViewById<View>(R.id.appBarRightButton).setOnClickListener { BindRelativeActivity.bindRelativeViaIMEI(supportActivity) }
        adapter.setOnItemClickBlock { _, position, _ -> openDeviceSettings(adapter.getItem(position).familyUserId) }
        AppDatabase.obtain().relativeDao().getRelatives().observe(this) {
            adapter.setData(it)
        }
    }

    /** Opens the settings of the member's watch in use, by its series. */
    private fun openDeviceSettings(uid: String) = rxLifeScope.execute({
        val devices = getRequest("/user/device/getUserMatch", hashMapOf("uid" to uid, "pageNum" to 1, "pageSize" to 30), true)
            .toParser(object : ResultBodyArrayParser<PlatformSupportDevice>() {}).await()
        val device = devices.firstOrNull { it.state == 1 } ?: devices.firstOrNull()
        val args = bundleOf("arg1" to uid, "arg2" to device?.imei, "arg3" to (device?.deviceAlias ?: device?.alias))
        when {
            device == null -> ToastKit.show(R.string.cannot_find_device_info)
            device.isWSeries() -> start(FamilyWSeriesDeviceSetFragment().apply { arguments = args })
            device.isJiAiSeries() -> start(FamilyJiAiFDeviceSetFragment().apply { arguments = args })
            device.isFSeries() -> start(FamilyFDeviceSetFragment().apply { arguments = args })
            else -> ToastKit.show(R.string.family_device_not_supported)
        }
    }, null, { showProgressDialog(R.string.loading) }, { dismissProgressDialog() })
}
