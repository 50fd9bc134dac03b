// Stands in for RxDownload4 (zlc.season.rxdownload4): the manager of one download task, and the
// status type a download reports. Only the members the app calls.
package zlc.season.rxdownload4.manager

import java.io.File
import zlc.season.rxdownload4.task.Task

class TaskManager(val task: Task) {
    /** Where the task's file is saved. */
    val file: File get() = File(task.savePath, task.saveName)
}

open class Status

fun Task.manager(): TaskManager = TaskManager(this)
