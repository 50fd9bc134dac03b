package com.obmera.medabase.util

/**
 * Marker interface implemented by the app's managers.
 */
interface BaseManager
