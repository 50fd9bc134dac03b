// Stand-in for RxDownload4's Progress (not served by any registry): bytes done of bytes in all.
package zlc.season.rxdownload4

class Progress(val downloadSize: Long = 0, val totalSize: Long = 0) {
    /** Percent done, 0 while the size is unknown. */
    fun percent(): Double = if (totalSize > 0) downloadSize * 100.0 / totalSize else 0.0
}
