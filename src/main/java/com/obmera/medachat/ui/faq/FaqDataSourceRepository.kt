/*
 * Combines the FAQ remote and local data sources through a base repository that holds both.
 */
package com.obmera.medachat.ui.faq

import com.obmera.medabase.base.repository.BaseRepositoryBoth

class FaqDataSourceRepository(
    remoteDataSource: FaqRemoteDataSource,
    localDataSource: FaqLocalDataSource
) : BaseRepositoryBoth<FaqRemoteDataSource, FaqLocalDataSource>(remoteDataSource, localDataSource)
