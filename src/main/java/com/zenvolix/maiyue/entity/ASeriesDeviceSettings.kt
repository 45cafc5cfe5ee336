package com.zenvolix.maiyue.entity

/**
 * The A-series watch switches kept on the phone; a new instance has every switch off.
 */
data class ASeriesDeviceSettings(
    var heartRateSwitch: Boolean = false,
    var bloodOxygenSwitch: Boolean = false,
    var temperatureSwitch: Boolean = false,
)
