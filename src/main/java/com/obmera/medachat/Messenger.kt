package com.obmera.medachat

import android.content.Context

/**
 * The messages controller the application holds (MedaApplication.messagesController).
 */
class Messenger(val context: Context)
