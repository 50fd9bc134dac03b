/*
 * Holds a country's phone code, short name and full-name resource id.
 */
package com.obmera.medachat.utils.country

class Country(val phoneCode: String, val shortName: String, val fullNameRes: Int)
