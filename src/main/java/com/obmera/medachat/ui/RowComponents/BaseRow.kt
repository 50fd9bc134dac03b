/*
 * Empty Serializable base type that row classes can extend.
 */
package com.obmera.medachat.ui.RowComponents

import java.io.Serializable

abstract class BaseRow: Serializable {

}
