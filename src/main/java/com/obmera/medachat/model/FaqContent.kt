/*
 * One question and answer, each a string-keyed map, plus an integer rank.
 */
package com.obmera.medachat.model

import androidx.annotation.Keep

@Keep
data class FaqContent(
  var question: Map<String, String> = HashMap(),
  var answer: Map<String, String> = HashMap(),
  var rank: Int = 0
)
