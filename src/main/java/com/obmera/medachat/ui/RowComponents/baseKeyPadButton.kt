package com.obmera.medachat.ui.RowComponents

//base class for keypad buttons
abstract class baseKeyPadButton {
    abstract var action: actionData?
}
