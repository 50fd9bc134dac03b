/*
 * Data holder for an action; actionType and rank default to -1 when unset, and the other fields
 * default to empty.
 */
package com.obmera.medachat.model

import androidx.annotation.Keep

@Keep
data class AppAction(
  var actionName: HashMap<String, String> = HashMap(),
  val actionType: Int = -1,
  val actionIcon: String = "",
  val actionMeta: String = "",
  val rank: Int = -1,
  val actionParams: HashMap<String, Any> = HashMap()
)
