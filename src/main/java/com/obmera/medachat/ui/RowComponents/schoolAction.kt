package com.obmera.medachat.ui.RowComponents

import java.io.Serializable

// opens school payments
class schoolAction : actionData(), Serializable
