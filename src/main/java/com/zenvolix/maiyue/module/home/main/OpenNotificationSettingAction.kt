/*
 * Stateless callback that opens the notification setting via NotificationHelper.
 */
package com.zenvolix.maiyue.module.home.main

import com.zenvolix.maiyue.push.NotificationHelper

object OpenNotificationSettingAction : () -> Unit {
    override fun invoke() {

        NotificationHelper.openNotificationSetting()

    }
}
