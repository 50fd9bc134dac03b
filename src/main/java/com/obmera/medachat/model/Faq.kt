/*
 * Groups FaqContent entries under a string-keyed title map, with an integer rank.
 */
package com.obmera.medachat.model

import androidx.annotation.Keep

@Keep
data class Faq(
  var title: Map<String, String>  = HashMap(),
  var faqs: List<FaqContent> = emptyList(),
  var rank: Int = 0
)
