/*
 * Empty IRemoteDataSource for the web viewer; the Kodein module creates one per Fragment.
 */
package com.obmera.medachat.ui.webviewer

import com.obmera.medabase.base.repository.IRemoteDataSource

class WebViewerRemoteDataSource : IRemoteDataSource {
}
