/*
 * Pairs a user's alert configuration with a W-series watch setting.
 */
package com.zenvolix.maiyue.entity

data class AlertAndWSeriesSetting(
    val alertConfig: AlertConfig,
    val wSeriesSetting: WSeriesDeviceSetting,
)
