/*
 * Holds a weather reply: status and info strings, current temperature and condition, plus
 * forecasts.
 */
package com.zenvolix.maiyue.entity

data class GdWeather (
    val status: String,
    val count: String,
    val info: String,
    val infocode: String,
    val nowTem: String,
    val nowWea: String,
    val lives: String,
    val forecasts: List<GdForecasts>
)
