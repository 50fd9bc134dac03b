/*
 * Abstract parent for the action payloads that carousel items and keypad buttons hold.
 */
package com.obmera.medachat.ui.RowComponents

abstract class actionData
