package com.zenvolix.maiyue.entity

/**
 * One day of a weather forecast; like GdWeather, every field is a String.
 */
data class GdForecasts(
    val date: String,
    val week: String,
    val dayweather: String,
    val nightweather: String,
    val daytemp: String,
    val nighttemp: String,
)
