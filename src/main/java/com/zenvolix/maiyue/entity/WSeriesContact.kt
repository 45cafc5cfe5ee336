package com.zenvolix.maiyue.entity

/**
 * A W-series family number. The watch takes contacts as phone, name and SOS flag fields, with the
 * name written as backslash-u hex escapes (tools.decodeUnicode reads them back).
 */
data class WSeriesContact(
    val name: String,
    val phone: String,
    val sosFlag: Boolean,
) {
    fun toListString(): List<String> =
        listOf(phone, name.map { "\\u%04x".format(it.code) }.joinToString(""), if (sosFlag) "1" else "0")
}
