package com.zenvolix.maiyue.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import com.huawei.haf.application.BaseApplication
import com.zenvolix.maiyue.R

/** Readies the app to show pushed messages: no push provider is reachable here, so only the channel is made. */
object PushManager {
    const val CHANNEL_ID = "push"

    fun initializePush() {
        val context = BaseApplication.getContext()
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT))
    }
}
