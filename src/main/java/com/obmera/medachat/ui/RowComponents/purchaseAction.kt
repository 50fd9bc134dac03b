package com.obmera.medachat.ui.RowComponents

import java.io.Serializable

// a purchase; no screen handles it yet
class purchaseAction : actionData(), Serializable
