package com.obmera.medachat.db.storage

import android.os.Parcelable
import com.obmera.medachat.selfrecycler.Selfegna

/**
 * Objects that are both [Selfegna]s and [Parcelable]s.
 */
interface SelfParcel : Selfegna, Parcelable
