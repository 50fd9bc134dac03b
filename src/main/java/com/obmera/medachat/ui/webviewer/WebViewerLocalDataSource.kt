/*
 * Empty ILocalDataSource for the web viewer; the Kodein module creates one per Fragment.
 */
package com.obmera.medachat.ui.webviewer

import com.obmera.medabase.base.repository.ILocalDataSource

class WebViewerLocalDataSource : ILocalDataSource {
}
