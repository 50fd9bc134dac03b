/*
 * One location sample: coordinates, accuracy and record time, with nullable speed and bearing.
 */
package com.obmera.medachat.model

data class LocationTrackerModel(
  var latitude: Double,
  var longitude: Double,
  var locationAccuracy: Float,
  var recordTime: Long,
  var speed: Number?,
  var bearing: Float?
)
