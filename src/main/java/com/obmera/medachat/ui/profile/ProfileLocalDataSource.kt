/*
 * Local profile data source with no members, only satisfying ILocalDataSource.
 */
package com.obmera.medachat.ui.profile

import com.obmera.medabase.base.repository.ILocalDataSource

class ProfileLocalDataSource: ILocalDataSource {

}
