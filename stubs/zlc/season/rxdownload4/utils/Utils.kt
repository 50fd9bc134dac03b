// Stand-in for RxDownload4's closeQuietly util (not served by any registry).
package zlc.season.rxdownload4.utils

import java.io.Closeable
import java.io.IOException

fun closeQuietly(closeable: Closeable?) {
    try {
        closeable?.close()
    } catch (ignored: IOException) {
    }
}
