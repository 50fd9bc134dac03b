/*
 * Remote profile data source with no members, only satisfying IRemoteDataSource.
 */
package com.obmera.medachat.ui.profile

import com.obmera.medabase.base.repository.IRemoteDataSource

class ProfileRemoteDataSource: IRemoteDataSource {

}
