package com.obmera.medachat.ui.faq

import com.obmera.medabase.base.repository.ILocalDataSource

/**
 * A concrete implementation of ILocalDataSource for this repository
 */
class FaqLocalDataSource : ILocalDataSource
