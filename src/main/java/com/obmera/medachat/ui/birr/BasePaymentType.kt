/*
 * Empty abstract base type that makes its subclasses Serializable.
 */
package com.obmera.medachat.ui.birr

import java.io.Serializable

abstract class BasePaymentType: Serializable{

}
