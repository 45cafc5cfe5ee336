/*
 * Describes one function row; its toggle state, extra info and support flag are mutable, and
 * support defaults to false.
 */
package com.zenvolix.maiyue.module.connect.aSeries

data class AFunctionChildItem(
    val id: Long,
    val name: Int,
    val hasToggle: Boolean,
    var toggleState: Boolean,
    val hasSubMenu: Boolean,
    var extraInfo: String,
    var isSupport: Boolean = false
)
