/*
 * Pairs a status string with optional item data, which starts as null and can be reassigned later.
 */
package com.obmera.medachat.http.service

data class Product (

    val status: String,
    var itemData: ItemData? = null
)
