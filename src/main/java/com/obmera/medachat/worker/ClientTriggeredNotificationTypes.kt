package com.obmera.medachat.worker

/** The "type" logged with each client-triggered notification. */
const val balanceInsufficient = "balanceInsufficient"
const val cartAbandoned = "cartAbandoned"
