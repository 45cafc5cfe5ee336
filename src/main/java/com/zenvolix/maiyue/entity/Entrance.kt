package com.zenvolix.maiyue.entity

/** A menu row: name is a string resource, icon a drawable (0 for none), desc the text at its end. */
data class Entrance(
    val id: Int,
    val name: Int,
    val icon: Int,
    var desc: String,
)
