package com.zenvolix.maiyue.entity

/** A country, province or city; the picker wheels show its name. */
data class Area(
    val id: Long?,
    val name: String?,
) {
    override fun toString() = name.orEmpty()
}
