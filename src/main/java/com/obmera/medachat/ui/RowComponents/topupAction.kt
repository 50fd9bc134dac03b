package com.obmera.medachat.ui.RowComponents

import java.io.Serializable

// opens airtime top-up, with the amount when one is given
data class topupAction(var amount: Number? = null) : actionData(), Serializable
