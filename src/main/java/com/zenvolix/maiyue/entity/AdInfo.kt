package com.zenvolix.maiyue.entity

/** A pop-up advert: its picture and the page (link, title) it opens. */
data class AdInfo(
    val imgUrl: String?,
    val link: String?,
    val title: String?,
)
