/*
 * Shows the message-notification settings screen and keeps one on/off notification push setting in
 * step with the device through HwSeriesBleService. initialize checks whether notification-listener
 * access is granted and shows either the switch or a link to system settings. doExtra sets the
 * trust list, reads the current switch value into mNotificationPushSwitch and mirrors it on the
 * switch. Each tap writes the inverse value and updates the stored value and the switch only once
 * the write succeeds.
 */
package com.zenvolix.maiyue.module.connect.hwSeries

import android.view.View
import androidx.lifecycle.rxLifeScope
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonFragment
import com.zenvolix.maiyue.push.PushNotificationService
import com.google.android.material.switchmaterial.SwitchMaterial
import com.jstudio.jkit.ToastKit
import com.jstudio.jkit.gone
import com.jstudio.jkit.visible
import org.json.JSONArray

class HwSeriesSocialSettingFragment: CommonFragment() {

    /**
     * -1 means not read yet, and taps are ignored until then; after the query, 1 shows the switch
     * as checked and any other value as unchecked.
     */
    private var mNotificationPushSwitch : Int = -1
    private var hasPermission: Boolean = false
    /**
     * Set in doExtra so that onResume re-checks listener access only after the initial load has
     * run.
     */
    private var isLoaded: Boolean = false

    override fun setViewLayout(): Int {
        return R.layout.fragment_hw_series_social
    }

    override fun initialize() {
        setAppBarTitle(R.string.message_notification)
        checkNotificationListenerState()
    }

    override fun bindEvent() {
        with(requireView()) {
            findViewById<View>(R.id.collapseAppBarLeftButton).setOnClickListener { supportActivity.onBackPressed() }
            findViewById<View>(R.id.openNotificationListener).setOnClickListener {
                // 开启通知栏信息监听（打开系统通知访问设置界面）
                PushNotificationService.openNotificationListenSettings(supportActivity)
            }
            findViewById<View>(R.id.switchToggle).setOnClickListener {
                if (hasPermission && mNotificationPushSwitch != -1){
                    rxLifeScope.launch {
                        // Sends the inverse of the stored value, for example 0 sends 1; the stored
                        // value changes only on success, so after a failure it still matches the
                        // device.
                        val setPair = HwSeriesBleService.set(HwSeriesBleService.hwSet_notificationPushSwitch, if (mNotificationPushSwitch == 0) {1}else{0})
                        val success = setPair.first
                        if (success) {
                            mNotificationPushSwitch=if (mNotificationPushSwitch == 0) {1}else{0}
                            requireView().findViewById<SwitchMaterial>(R.id.switchToggle).isChecked = mNotificationPushSwitch==1
                        } else {
                            // The tap has already toggled the switch: put it back to the device's state.
                            requireView().findViewById<SwitchMaterial>(R.id.switchToggle).isChecked = mNotificationPushSwitch==1
                            ToastKit.show(setPair.error())
                        }
                    }
                }
            }
        }
    }

    override fun doExtra() {
        isLoaded = true
        rxLifeScope.launch {
            //设置通知
            HwSeriesBleService.set(HwSeriesBleService.hwSet_notificationTrustList, JSONArray().apply{put("all")})
            val queryPair = HwSeriesBleService.query(HwSeriesBleService.hwQ_notificationPushSwitch) // 查询通知开关
            val success = queryPair.first
            if (success) {
                mNotificationPushSwitch = queryPair.intResult()
                requireView().findViewById<SwitchMaterial>(R.id.switchToggle).isChecked = mNotificationPushSwitch==1
            } else {
                ToastKit.show(queryPair.error())
                // Without a valid switch value the screen has nothing to show, so it closes after
                // the error toast.
                pop()
            }
        }
    }

    fun getHangUpFun(){
    }

    fun deniedHangUpFun(){
    }

    fun neverAskHangUpFun(){
    }

    override fun onResume() {
        super.onResume()
        if (isLoaded){
            // Picks up access granted or revoked while the user was in system settings.
            checkNotificationListenerState()
        }
    }

    /**
     * The switch and the settings prompt are shown one at a time, and hasPermission is what lets a
     * tap send a write.
     */
    private fun checkNotificationListenerState() {
        if (PushNotificationService.isNotificationListenerEnabled()){
            hasPermission=true
            requireView().findViewById<View>(R.id.fmSwitch).visible()
            requireView().findViewById<View>(R.id.openSystemSettingLayout).gone()
        }else{
            hasPermission=false
            requireView().findViewById<View>(R.id.fmSwitch).gone()
            requireView().findViewById<View>(R.id.openSystemSettingLayout).visible()
        }
    }
}
