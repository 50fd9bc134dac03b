/*
 * Names which kind of load a FetchingState failure or partial load concerns.
 */
package com.obmera.medachat.selfrecycler

enum class LoadType {
    SCHOOL, TRANSFER, TOPUP
}
