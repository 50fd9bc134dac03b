package com.obmera.medabase.base.repository

/**
 * A repository backed by a remote and a local data source.
 */
open class BaseRepositoryBoth<R : IRemoteDataSource, L : ILocalDataSource>(
    val remoteDataSource: R,
    val localDataSource: L
)
