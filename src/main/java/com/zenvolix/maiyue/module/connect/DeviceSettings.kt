/*
 * Base classes for each series' settings screens. DeviceSettingsActivity loads the root fragment
 * its subclass supplies. DeviceSettingsFragment shows the device stored in DeviceConfigMMKV and an
 * expandable list of the subclass's functions. On a confirmed disconnect it runs the subclass's
 * unbind, clears the stored config, posts 201 and closes. PlainSettingFragment shows a title and
 * the numeric arguments it was given. SwitchSettingDialogFragment is the new-device prompt; unless
 * next is overridden, both of its buttons end by posting FreeMemberGiveEvent.
 */
package com.zenvolix.maiyue.module.connect

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.RecyclerView
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonActivity
import com.zenvolix.maiyue.common.CommonDialogFragment
import com.zenvolix.maiyue.common.CommonFragment
import com.zenvolix.maiyue.event.FreeMemberGiveEvent
import com.zenvolix.maiyue.image.ImageKit
import com.zenvolix.maiyue.mmkv.DeviceConfigMMKV
import com.zenvolix.maiyue.module.connect.wSeries.WFunctionGroupItem
import com.zenvolix.maiyue.module.connect.wSeries.WSeriesFunctionListAdapter
import com.zenvolix.maiyue.network.execute
import com.zenvolix.maiyue.tools.newAlertDialog
import org.greenrobot.eventbus.EventBus

/** Holds a series' settings screens: back pops the inner screens, then closes. */
abstract class DeviceSettingsActivity : CommonActivity() {
    /**
     * Called from initialize to build the fragment placed into fragmentContainer.
     */
    abstract fun rootFragment(): CommonFragment

    override fun setViewLayout(): Int = R.layout.activity_fragment_container

    override fun initialize() = loadRootFragment(R.id.fragmentContainer, rootFragment())
}

/**
 * The settings of the bound device: picture, name, connection state and battery, the series'
 * functions, and unbinding (which also clears the device kept on this phone).
 */
abstract class DeviceSettingsFragment : CommonFragment() {
    /**
     * The groups shown in the list. Click indexes are resolved against this same list, so it must
     * not change after initialize. The default is empty, which leaves the list with no rows.
     */
    open val functions: List<WFunctionGroupItem> = emptyList()

    /**
     * Receives the string resource of the clicked child's name, so subclasses tell items apart by
     * that name rather than by position.
     */
    open fun onItemClick(@StringRes name: Int) {}

    /**
     * Runs before the stored config is cleared. If it throws, the clearing, the 201 post and
     * finish are all skipped, so the device stays stored and the screen stays open.
     */
    abstract suspend fun unbind()

    override fun setViewLayout(): Int = R.layout.fragment_device_settings

    /**
     * Needs the fragment's view to exist, so it works only from initialize or bindEvent onward.
     */
    private fun text(id: Int) = requireView().findViewById<TextView>(id)

    override fun initialize() {
        val info = DeviceConfigMMKV.deviceInfo
        ImageKit.run { with(this@DeviceSettingsFragment).loadOssUrl(info?.picturePath).into(requireView().findViewById<ImageView>(R.id.deviceFace)) }
        text(R.id.deviceModel).text = info?.name
        // Shows the MAC when there is one, otherwise the IMEI. With no stored device, both the
        // name and this text are empty.
        text(R.id.deviceExtraInfo).text = info?.mac ?: info?.imei
        val manager = RecyclerViewExpandableItemManager(null)
        val adapter = WSeriesFunctionListAdapter(functions).apply {
            // Maps the adapter's group and child indexes back into functions to pass the child's
            // name resource.
            onItemClickBlock = { group, child -> onItemClick(functions[group].children[child].name) }
        }
        val list = requireView().findViewById<RecyclerView>(R.id.functionRecyclerView)
        // The list gets the manager's wrapped adapter, not the raw one, so the manager handles
        // grouping and expansion.
        list.adapter = manager.createWrappedAdapter(adapter)
        manager.attachRecyclerView(list)
        // Every group starts opened, so all function rows show at once.
        manager.expandAll()
    }

    override fun bindEvent() {
        requireView().findViewById<View>(R.id.collapseAppBarLeftButton).setOnClickListener { supportActivity.onBackPressedSupport() }
        requireView().findViewById<View>(R.id.disconnect).setOnClickListener {
            newAlertDialog(R.string.confirm_disconnect, positiveAction = {
                rxLifeScope.execute({
                    unbind()
                    DeviceConfigMMKV.clearConfig()
                    // Posted only after the config is cleared, so observers that read
                    // DeviceConfigMMKV then see no device.
                    BaseService.liveConnectingDeviceState.postValue(201)
                    supportActivity.finish()
                }, null, { showProgressDialog(R.string.operating) }, { dismissProgressDialog() })
            })
        }
        BaseService.liveConnectingDeviceState.observe(this) {
            // Ignores the posted value and checks isConnectedDeviceReady on each state change.
            text(R.id.connectState).setText(if (DeviceConfigMMKV.isConnectedDeviceReady) R.string.connected else R.string.not_ready)
        }
        // A battery value of 80 shows as "80%".
        BaseService.liveDeviceBattery.observe(this) { text(R.id.deviceBattery).text = "$it%" }
    }
}

/** A setting screen in its plainest form: its title and the values its caller hands it. */
abstract class PlainSettingFragment(@StringRes private val title: Int) : CommonFragment() {
    override fun setViewLayout(): Int = R.layout.fragment_plain_setting

    override fun initialize() {
        setAppBarTitle(title)
        // With no arguments, only the title is set.
        val args = arguments ?: return
        // Keys are sorted, so the order is stable. For the arguments a=5, b=[1,2] and c="x", this
        // shows "5 / 1 2": numbers use toString, IntArrays are space-joined, and all other types
        // are dropped.
        requireView().findViewById<TextView>(R.id.plainValues).text = args.keySet().sorted().mapNotNull {
            when (val v = args.get(it)) {
                is Number -> v.toString()
                is IntArray -> v.joinToString(" ")
                else -> null
            }
        }.joinToString(" / ")
    }

    override fun bindEvent() {
        requireView().findViewById<View>(R.id.appBarLeftButton).setOnClickListener { supportActivity.onBackPressedSupport() }
    }
}

/**
 * First step of a new device's setup, offered once after binding. Going on runs next(); the last
 * step of every series' setup hands over to the free-member check.
 */
abstract class SwitchSettingDialogFragment(@StringRes private val title: Int = R.string.setting_for_new_device) : CommonDialogFragment() {
    override fun setViewLayout(): Int = R.layout.dialog_fragment_switch_setting

    override fun initialize() {
        requireView().findViewById<TextView>(R.id.switchTitle).setText(title)
    }

    override fun onStart() {
        super.onStart()
        // Done after super.onStart so it applies to the dialog's window once it is shown, making
        // the dialog full width.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun bindEvent() {
        requireView().findViewById<View>(R.id.nextStep).setOnClickListener {
            rxLifeScope.launch {
                // dismiss runs only after next has finished, so the dialog stays open while a
                // subclass's setup step is in progress.
                next()
                dismiss()
            }
        }
        requireView().findViewById<View>(R.id.notSetYet).setOnClickListener {
            // Skipping posts the same event as the default next, but without running any subclass
            // step.
            EventBus.getDefault().post(FreeMemberGiveEvent())
            dismiss()
        }
    }

    /**
     * An override that does not call super must post FreeMemberGiveEvent itself at its own last
     * step.
     */
    protected open suspend fun next() {
        EventBus.getDefault().post(FreeMemberGiveEvent())
    }
}
