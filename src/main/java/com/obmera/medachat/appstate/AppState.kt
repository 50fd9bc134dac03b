/*
 * Declares AppState, an empty marker interface with no required members.
 */
package com.obmera.medachat.appstate

interface AppState
