package com.zenvolix.maiyue.entity

/** A sport of the sport library. */
data class SportLibraryItem(
    val duid: String,
    val name: String?,
)
