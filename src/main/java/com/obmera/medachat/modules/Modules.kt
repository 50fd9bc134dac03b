/*
 * Groups the auth and pay data source repositories into one value to pass around together.
 */
package com.obmera.medachat.modules

import com.obmera.medachat.ui.auth.AuthDataSourceRepository
import com.obmera.medachat.ui.birr.PayDataSourceRepository

data class Modules(
    val authDataSourceRepository: AuthDataSourceRepository,
    val payDataSourceRepository: PayDataSourceRepository
)
