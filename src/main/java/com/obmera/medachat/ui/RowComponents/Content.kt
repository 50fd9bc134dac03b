/*
 * Abstract base for row contents, resolved to registered subtypes in JSON.
 */
package com.obmera.medachat.ui.RowComponents

import java.io.Serializable

abstract class Content : Serializable
