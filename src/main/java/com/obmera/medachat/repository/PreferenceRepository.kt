/*
 * Declares PreferenceRepository, an empty class with no members or parameters.
 */
package com.obmera.medachat.repository

class PreferenceRepository
