package com.zenvolix.maiyue.entity

/**
 * The device series, each with the product code the server gives its devices.
 */
sealed class ProductType(val product: String) {
    object GSeries : ProductType("bestlink-g")
    object SSeries : ProductType("bestlink-s")
    object FSeries : ProductType("bestlink-f")
    object ASeries : ProductType("bestlink-a")
    object JiAifSeries : ProductType("jiai-f")
    object HwSeries : ProductType("huawei")
    object WSeries : ProductType("Y001")
}
