/*
 * Two fixed menus of watch functions, each grouped under a title string: jSeriesFunctionList is
 * the full menu and h66FunctionList is a smaller menu for the H66 model. Each group holds an id, a
 * title string resource and a list of child items, and each child holds an id, a label string
 * resource and, for some children, extra boolean flags. Child ids skip values and repeat across
 * groups, so they cannot be used as list positions. The same function can also carry a different
 * child id in each menu: heart rate and blood pressure frequency is 5 in the full menu and 6 in
 * the H66 menu.
 */
package com.zenvolix.maiyue.module.connect.jiaiFSeries

import com.zenvolix.maiyue.R

/**
 * The getter builds a new list on every read, so changes a caller makes to one result never show
 * up in the next read.
 */
val jSeriesFunctionList: List<JFunctionGroupItem>
    get() = mutableListOf(
        JFunctionGroupItem(
            0,
            R.string.notifications_and_reminders,
            listOf(
                JFunctionChildItem(
                    0,
                    R.string.alert_reminder
                ),
                JFunctionChildItem(
                    2,
                    R.string.alarm_settings
                ),
                JFunctionChildItem(
                    3,
                    R.string.address_book,
                    true,
                    false
                ),
                JFunctionChildItem(
                    4,
                    R.string.event_memo
                )
            )
        ),
        JFunctionGroupItem(
            1,
            R.string.setting,
            listOf(
                JFunctionChildItem(
                    2,
                    R.string.locate_setting
                ),
                JFunctionChildItem(
                    3,
                    R.string.temperature_menu
                ),
                JFunctionChildItem(
                    4,
                    R.string.spo2h_alert_setting
                ),
                JFunctionChildItem(
                    5,
                    R.string.hr_and_bp_frequency
                ),
                JFunctionChildItem(
                    6,
                    R.string.bp_calibration
                ),
                JFunctionChildItem(
                    7,
                    R.string.sleep_time
                ),
                JFunctionChildItem(
                    8,
                    R.string.sos_help
                )
            )
        ),
        JFunctionGroupItem(
            2,
            R.string.other,
            listOf(
                JFunctionChildItem(
                    1,
                    R.string.restart_device,
                    false,
                    false,
                    false
                ),
                JFunctionChildItem(
                    2,
                    R.string.remote_shut_down,
                    false,
                    false,
                    false
                )
            )
        )
    )

/**
 * Same three groups as the full menu, but with fewer children. Ids here do not follow the full
 * menu: SOS help is 7 here and 8 there.
 */
val h66FunctionList: List<JFunctionGroupItem>
    get() = mutableListOf(
        JFunctionGroupItem(
            0,
            R.string.notifications_and_reminders,
            listOf(
                JFunctionChildItem(
                    0,
                    R.string.alert_reminder
                )
            )
        ),
        JFunctionGroupItem(
            1,
            R.string.setting,
            listOf(
                JFunctionChildItem(
                    2,
                    R.string.locate_setting
                ),
                JFunctionChildItem(
                    6,
                    R.string.hr_and_bp_frequency
                ),
                JFunctionChildItem(
                    7,
                    R.string.sos_help
                )
            )
        ),
        JFunctionGroupItem(
            2,
            R.string.other,
            listOf(
                JFunctionChildItem(
                    2,
                    R.string.remote_shut_down,
                    false,
                    false,
                    false
                )
            )
        )
    )
