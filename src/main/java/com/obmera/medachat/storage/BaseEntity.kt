/*
 * Common abstract supertype that RoomStorage requires of its type parameter.
 */
package com.obmera.medachat.storage

abstract class BaseEntity
