/*
 * Groups function rows in list order under a group name stored as an Int.
 */
package com.zenvolix.maiyue.module.connect.aSeries

data class AFunctionGroupItem(
    val id: Long,
    val groupName: Int,
    val children: List<AFunctionChildItem>
)
