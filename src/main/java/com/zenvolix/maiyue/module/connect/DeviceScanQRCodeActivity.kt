/*
 * Binds whatever code the user types into the scanCode field: either a device, or the user's
 * health manager. The choice depends on the boolean extra "arg1", which is set only by
 * scanAndBindDoctor. On confirm, a non-empty trimmed code runs bindDevice or bindDoctor inside
 * rxLifeScope.execute, wrapped in a progress dialog, with the invalid-code toast as the error
 * handler. bindDevice looks the model up on the server and hands it to
 * AddNewDeviceActivity.reconnectDevice. bindDoctor posts the bind and then a membership refresh
 * event.
 */
package com.zenvolix.maiyue.module.connect

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.lifecycle.rxLifeScope
import com.zenvolix.maiyue.R
import com.zenvolix.maiyue.common.CommonActivity
import com.zenvolix.maiyue.entity.PlatformSupportDevice
import com.zenvolix.maiyue.event.RefreshMembershipStatus
import com.zenvolix.maiyue.mmkv.UserConfigMMKV
import com.zenvolix.maiyue.network.ResultBodyDataParser
import com.zenvolix.maiyue.network.execute
import com.zenvolix.maiyue.network.getRequest
import com.zenvolix.maiyue.tools.showErrorToast
import com.zenvolix.maiyue.tools.showIconToast
import org.greenrobot.eventbus.EventBus
import rxhttp.toParser

/**
 * Reads a code and binds what it names. A device code is the device model's id, then after a
 * comma the device's IMEI or MAC; a health manager code is the manager's id.
 */
class DeviceScanQRCodeActivity : CommonActivity() {
    companion object {
        fun scanAndBindDirectly(activity: Activity) = activity.startActivity(Intent(activity, DeviceScanQRCodeActivity::class.java))

        fun scanAndBindDoctor(activity: Activity) =
            activity.startActivity(Intent(activity, DeviceScanQRCodeActivity::class.java).putExtra("arg1", true))
    }

    /**
     * Read once, lazily, from the launching intent. It is false when started by
     * scanAndBindDirectly, so device binding is the default.
     */
    private val isDoctor by lazy { intent.getBooleanExtra("arg1", false) }

    override fun setViewLayout(): Int = R.layout.activity_device_scan_qr_code

    override fun initialize() = setAppBarTitle(if (isDoctor) R.string.bind_health_manager else R.string.add_device)

    override fun bindEvent() {
        findViewById<View>(R.id.appBarLeftButton).setOnClickListener { onBackPressedSupport() }
        findViewById<View>(R.id.confirmCode).setOnClickListener {
            val code = findViewById<EditText>(R.id.scanCode).text.toString().trim()
            // An empty or blank code does nothing at all: no request and no toast.
            if (code.isNotEmpty()) rxLifeScope.execute({ if (isDoctor) bindDoctor(code) else bindDevice(code) },
                { showErrorToast(R.string.invalid_code) }, { showProgressDialog(R.string.operating) }, { dismissProgressDialog() })
        }
    }

    private suspend fun bindDevice(code: String) {
        // For "12,AB:CD" this gives duid "12" and id "AB:CD". For "12" or "12," the id is null,
        // because substringAfter returns the empty default, which ifEmpty turns into null.
        val duid = code.substringBefore(",")
        val id = code.substringAfter(",", "").ifEmpty { null }
        // The scanned duid fills deviceDuid only when the server's model leaves it null.
        val model = getRequest("/client/device/$duid", hashMapOf())
            .toParser(object : ResultBodyDataParser<PlatformSupportDevice>() {}).await()
            .let { it.copy(deviceDuid = it.deviceDuid ?: duid) }
        // For models where isFSeries, isJiAiSeries or isWSeries is true, the second part of the
        // code is stored as the IMEI. For every other model it is stored as the MAC.
        val device = if (model.isFSeries() || model.isJiAiSeries() || model.isWSeries()) model.copy(imei = id) else model.copy(mac = id)
        AddNewDeviceActivity.reconnectDevice(this, device)
        // This is only reached when the lookup succeeds. If the request throws, the screen stays
        // open and the error handler runs.
        finish()
    }

    private suspend fun bindDoctor(code: String) {
        // With no logged-in user this returns quietly, with no toast and no event.
        val uid = UserConfigMMKV.user?.uid ?: return
        val bound = getRequest("/doctor/bind", hashMapOf("uid" to uid, "doctorId" to code))
            .toParser(object : ResultBodyDataParser<Boolean>() {}).await()
        if (bound) showIconToast(R.string.bind_doctor_success, R.drawable.ic_done) else showErrorToast(R.string.bind_doctor_failed)
        // Posted whether or not the bind succeeded. The screen closes only on success, so the user
        // can retry after a failure.
        EventBus.getDefault().post(RefreshMembershipStatus())
        if (bound) finish()
    }
}
