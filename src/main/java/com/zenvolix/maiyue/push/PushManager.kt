package com.zenvolix.maiyue.push

import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationManagerCompat
import com.huawei.haf.application.BaseApplication
import com.zenvolix.maiyue.R

/** Readies the app to show pushed messages: no push provider is reachable here, so only the channel is made. */
object PushManager {
    const val CHANNEL_ID = "push"

    fun initializePush() {
        val context = BaseApplication.getContext()
        // a channel exists from Android 8 on; the compat call does nothing before
        NotificationManagerCompat.from(context).createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT)
                .setName(context.getString(R.string.app_name)).build())
    }
}
