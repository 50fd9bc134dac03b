/*
 * Holds a city's id, locale code and display name.
 */
package com.obmera.medachat.utils.city

class City(val id: String, val locale: String, val name: String)
