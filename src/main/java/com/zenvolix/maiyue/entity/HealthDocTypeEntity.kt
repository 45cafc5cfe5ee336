/*
 * Holds an id plus image, title and description, each stored as an Int.
 */
package com.zenvolix.maiyue.entity

data class HealthDocTypeEntity (
    val id: Int,
    val imageId: Int,
    val title: Int,
    val description: Int
)
