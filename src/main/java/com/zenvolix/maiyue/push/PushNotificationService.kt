package com.zenvolix.maiyue.push

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.provider.Settings
import android.service.notification.NotificationListenerService
import com.huawei.haf.application.BaseApplication

/**
 * The app's notification listener. Once the user grants it notification access, the phone's
 * notifications may be read, which lets the bound watch show them.
 */
class PushNotificationService : NotificationListenerService() {
    companion object {
        /** Opens the system page where notification access is granted. */
        fun openNotificationListenSettings(activity: Activity?) {
            activity?.startActivity(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS))
        }

        fun isNotificationListenerEnabled(): Boolean {
            val context = BaseApplication.getContext()
            val enabled = Settings.Secure.getString(context.contentResolver, "enabled_notification_listeners") ?: return false
            val me = ComponentName(context, PushNotificationService::class.java).flattenToString()
            return enabled.split(":").any { it == me }
        }
    }
}
