package com.obmera.medachat.ui.RowComponents

import java.io.Serializable

// a row of keypad buttons
data class keyPadButtons(var items: List<baseKeyPadButton>) : Content(), Serializable
