/*
 * Contract for a backend that creates list stores and resets itself.
 */
package com.obmera.medachat.storage

interface Storage {
    fun createList(): ListStorage
    fun resetStorage()
}
