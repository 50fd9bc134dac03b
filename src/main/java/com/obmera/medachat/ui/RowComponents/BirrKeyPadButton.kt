/*
 * Serializable keypad button carrying an amount, zero by default, and an optional action.
 */
package com.obmera.medachat.ui.RowComponents

import java.io.Serializable

data class BirrKeyPadButton(var amount: Number? = 0,override var action: actionData? = null): baseKeyPadButton(), Serializable
