/*
 * Carries one event record: its dates as strings, location, organizer, image and bookkeeping
 * fields.
 */
package com.obmera.medachat.ui.school

import android.os.Parcelable
import java.io.Serializable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class EventListResult(
    val creation: String,
    val docstatus: Int,
    val event_category: String,
    val event_description: String,
    val event_end_date: String,
    val event_id: String,
    val event_image: String,
    val event_is_venue: Int,
    val event_location: String,
    val event_location_geo: String,
    val event_name: String,
    val event_organizer: String,
    val event_start_date: String,
    val idx: Int,
    val modified: String,
    val modified_by: String,
    val name: String,
    val owner: String
):Serializable,Parcelable
