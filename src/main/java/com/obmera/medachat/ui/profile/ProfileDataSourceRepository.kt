/*
 * Repository for the profile screen that passes one remote and one local profile data source to
 * the shared two-source base repository.
 */
package com.obmera.medachat.ui.profile

import com.obmera.medabase.base.repository.BaseRepositoryBoth

class ProfileDataSourceRepository(remoteDataSource: ProfileRemoteDataSource,
                                  localDataSource: ProfileLocalDataSource) :
        BaseRepositoryBoth<ProfileRemoteDataSource, ProfileLocalDataSource>(remoteDataSource, localDataSource)
