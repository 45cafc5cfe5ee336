package com.zenvolix.maiyue.tools

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** Parses time in the pattern into epoch milliseconds; text that does not match gives 0. */
fun changeTimeToStamp(time: String, pattern: String): Long =
    runCatching { SimpleDateFormat(pattern, Locale.getDefault()).parse(time)?.time }.getOrNull() ?: 0L

@JvmName("changeTimeToStampExt")
fun String.changeTimeToStamp(pattern: String): Long = changeTimeToStamp(this, pattern)

/** 00:00:00.000 on the Monday of calendar's week. */
fun getWeekFirstDayTime(calendar: Calendar): Long = (calendar.clone() as Calendar).run {
    firstDayOfWeek = Calendar.MONDAY
    set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
    set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    timeInMillis
}

/** 23:59:59.999 on the Sunday of calendar's week. */
fun getWeekLastDayTime(calendar: Calendar): Long = getWeekFirstDayTime(calendar) + 7 * 24 * 3600_000L - 1

/** Full years from a "yyyy-MM-dd" birthday to today; 0 when the birthday is missing or unreadable. */
fun getAge(birthday: String?): Int {
    val birth = birthday?.let { changeTimeToStamp(it, "yyyy-MM-dd") }?.takeIf { it != 0L } ?: return 0
    val b = Calendar.getInstance().apply { timeInMillis = birth }
    val now = Calendar.getInstance()
    var age = now.get(Calendar.YEAR) - b.get(Calendar.YEAR)
    if (now.get(Calendar.MONTH) * 100 + now.get(Calendar.DAY_OF_MONTH) < b.get(Calendar.MONTH) * 100 + b.get(Calendar.DAY_OF_MONTH)) age--
    return age.coerceAtLeast(0)
}

/** Seconds as "HH:mm:ss", e.g. 3725 gives "01:02:05". */
fun formatSportDurationToDigital(seconds: Int): String =
    "%02d:%02d:%02d".format(seconds / 3600, seconds % 3600 / 60, seconds % 60)

/** A pace in seconds per kilometre as minutes'seconds", e.g. 330 gives 5'30". */
fun formatSpeed(secondsPerKm: Double): String =
    secondsPerKm.toInt().let { "%d'%02d\"".format(it / 60, it % 60) }

/** kcal with at most one decimal, e.g. 120.0 gives "120" and 85.26 gives "85.3". */
fun formatCalorieNumber(calorie: Double): String =
    if (calorie % 1.0 == 0.0) calorie.toLong().toString() else "%.1f".format(calorie)
