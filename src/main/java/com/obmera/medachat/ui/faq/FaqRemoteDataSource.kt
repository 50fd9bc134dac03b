package com.obmera.medachat.ui.faq

import com.obmera.medabase.base.repository.IRemoteDataSource

/**
 * A concrete implementation of IRemoteDataSource for this repository
 */
class FaqRemoteDataSource : IRemoteDataSource
