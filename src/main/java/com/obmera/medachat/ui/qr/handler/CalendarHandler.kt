/*
 * Turns a scanned calendar entry into extras for the system's new-event editor. Each non-empty
 * text field and each positive timestamp is copied into one Bundle, and anyFieldSet records
 * whether at least one was found. In result mode the Bundle and the type name go back to the
 * caller. Otherwise the user is asked whether to open the editor, and declining, or having no
 * usable field, shows the raw text instead.
 */
package com.obmera.medachat.ui.qr.handler

import android.content.Intent
import android.os.Bundle
import android.provider.CalendarContract
import com.obmera.medachat.R
import com.obmera.medachat.ui.qr.QrAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.zxing.client.result.CalendarParsedResult

object CalendarHandler {

  fun handle(action: QrAction, calendarParsedResult: CalendarParsedResult) {
    val context = action.scannerFragment.context
    // With ACTION_EDIT and this item type, the intent opens an event editor filled from the
    // extras.
    val calendarIntent = Intent(Intent.ACTION_EDIT).apply { type = "vnd.android.cursor.item/event" }

    val extras = Bundle()
    // Tracks whether any event field was found in the scanned result
    var anyFieldSet = false
    with(extras) {
      val summary = calendarParsedResult.summary
      if (summary != null && summary.isNotEmpty()) {
        this.putString(CalendarContract.Events.TITLE, summary)
        anyFieldSet = true
      }
    }
    with(extras) {
      val description = calendarParsedResult.description
      if (description != null && description.isNotEmpty()) {
        putString(CalendarContract.Events.DESCRIPTION, description)
        anyFieldSet = true
      }
    }
    with(extras) {
      val start = calendarParsedResult.startTimestamp
      // A timestamp of zero or below is treated as missing.
      if (start > 0) {
        putLong(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start)
        anyFieldSet = true
      }
    }
    with(extras) {
      val end = calendarParsedResult.endTimestamp
      if (end > 0) {
        putLong(CalendarContract.EXTRA_EVENT_END_TIME, end)
        anyFieldSet = true
      }
    }
    with(extras) {
      val organizer = calendarParsedResult.organizer
      if (organizer != null && organizer.isNotEmpty()) {
        putString(CalendarContract.Events.ORGANIZER, organizer)
        anyFieldSet = true
      }
    }
    with(extras) {
      val location = calendarParsedResult.location
      if (location != null && location.isNotEmpty()) {
        putString(CalendarContract.Events.EVENT_LOCATION, location)
        anyFieldSet = true
      }
    }
    // The all-day flag is always added but does not set anyFieldSet, so a result holding only this
    // flag still falls back to text.
    with(extras) {
      val allDay = calendarParsedResult.isStartAllDay
      putBoolean(CalendarContract.EXTRA_EVENT_ALL_DAY, allDay)
    }

    // The early return skips the dialog, so the Bundle goes only to the caller and not to the
    // intent.
    if (action.qrForResult) {
      extras.putString("qrResultType", calendarParsedResult.type.name)
      action.onResultReturn(extras)
      return
    } else calendarIntent.putExtras(extras)

    if (anyFieldSet) {
      MaterialDialog(context!!).show {
        message(R.string.qrHandlerCalendarOpenPrompt)
        positiveButton(R.string.dialogOpen) { context.startActivity(calendarIntent) }
        // Declining shows the scanned text with the prompt string as its title.
        negativeButton(R.string.dialogCancel) {
          TextHandler.handle(
            action,
            calendarParsedResult.displayResult,
            context.getString(R.string.qrHandlerCalendarOpenPrompt)
          )
        }
        cancelOnTouchOutside(false)
      }
    } else {
      TextHandler.handle(
        action,
        calendarParsedResult.displayResult,
        context!!.getString(R.string.qrHandlerCalendarOpenPrompt)
      )
    }
  }

}
