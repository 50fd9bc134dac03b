// Stands in for RxDownload4 (zlc.season.rxdownload4, served by no registry here): a download task.
package zlc.season.rxdownload4.task

data class Task(
    val url: String,
    val taskName: String = url,
    val saveName: String = "",
    val savePath: String = ""
)
