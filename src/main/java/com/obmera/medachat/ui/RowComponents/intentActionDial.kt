/*
 * Serializable action holding the phone number to dial, which cannot be null.
 */
package com.obmera.medachat.ui.RowComponents

import java.io.Serializable

data class intentActionDial(
    var phoneNumber:String
)
:actionData(),Serializable
