/*
 * Declares Storage, an interface with no members, so it adds no behaviour.
 */
package com.obmera.medachat.db.storage

interface Storage
