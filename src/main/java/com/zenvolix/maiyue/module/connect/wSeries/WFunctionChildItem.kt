/*
 * One function row with an Int name; only toggleState and isSupport can change after creation.
 */
package com.zenvolix.maiyue.module.connect.wSeries

data class WFunctionChildItem(
    val id: Long,
    val name: Int,
    val hasToggle: Boolean = false,
    var toggleState: Boolean = false,
    val hasSubMenu: Boolean = true,
    var isSupport: Boolean = true
)
