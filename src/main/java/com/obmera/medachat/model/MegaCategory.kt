/*
 * Category data holder; by default it is unavailable, with an empty id and name map, and its title
 * is shown.
 */
package com.obmera.medachat.model

import androidx.annotation.Keep

@Keep
data class MegaCategory(
  var id: String = "",
  var available: Boolean = false,
  var categoryName: HashMap<String, String> = HashMap(),
  var categoryType: Int = 0,
  var iconSize: Int = 0,
  var rank: Int = 0,
  var showTitle: Boolean = true,
)
