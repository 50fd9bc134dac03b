/*
 * Wraps a single Content value as a serializable row with no other fields.
 */
package com.obmera.medachat.ui.RowComponents

import java.io.Serializable

data class NakedRow(var content: Content): BaseRow(), Serializable
