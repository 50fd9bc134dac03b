/*
 * Stores the beta package id and beta-join flag into the shared ShiOptionsInfo.
 */
package com.obmera.medachat.ui.shi

import com.obmera.medabase.base.repository.ILocalDataSource
import com.obmera.medachat.persistence.ShiOptionsInfo

class ShiLocalDataSource(val shiOptionsInfo: ShiOptionsInfo) : ILocalDataSource {

  fun saveShiOptionsInfo(
    betaPackageId: String?,
    showBetaJoin: Boolean?
  ) {

    shiOptionsInfo.betaPackageId = betaPackageId
    // A null showBetaJoin throws after betaPackageId was already written.
    shiOptionsInfo.showBetaJoin = showBetaJoin!!
  }
}
