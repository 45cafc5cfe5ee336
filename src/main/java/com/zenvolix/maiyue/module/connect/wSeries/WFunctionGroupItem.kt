/*
 * One group of function rows: an id, an Int name and a read-only child list.
 */
package com.zenvolix.maiyue.module.connect.wSeries

data class WFunctionGroupItem(
    val id: Long,
    val groupName: Int,
    val children: List<WFunctionChildItem>
)
