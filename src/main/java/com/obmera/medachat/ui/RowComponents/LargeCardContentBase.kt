/*
 * Serializable base class that requires each large card content to carry padding and a background
 * color.
 */
package com.obmera.medachat.ui.RowComponents

import java.io.Serializable

abstract class LargeCardContentBase : Serializable {
    abstract var padding: Float?
    abstract var backgroundColor: String?
}
