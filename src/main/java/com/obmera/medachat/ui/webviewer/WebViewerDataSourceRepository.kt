/*
 * Hands the web viewer's remote and local data sources to BaseRepositoryBoth and adds nothing
 * else.
 */
package com.obmera.medachat.ui.webviewer

import com.obmera.medabase.base.repository.BaseRepositoryBoth

class WebViewerDataSourceRepository(remoteDataSource: WebViewerRemoteDataSource, localDataSource: WebViewerLocalDataSource) : BaseRepositoryBoth<WebViewerRemoteDataSource, WebViewerLocalDataSource>(remoteDataSource, localDataSource)
