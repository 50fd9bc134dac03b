/*
 * Supplies rxdownload4 task managers through Kodein, keyed by a url and package id pair, so
 * lookups with the same pair reuse one manager, saving into the File bound under
 * "filePublicDirTag".
 */
package com.obmera.medachat.dimodules.download

import java.io.File
import org.kodein.di.Kodein
import org.kodein.di.Multi2
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.multiton
import zlc.season.rxdownload4.manager.TaskManager
import zlc.season.rxdownload4.manager.manager
import zlc.season.rxdownload4.task.Task

private const val DOWNLOAD_MODULE_TAG = "downloadModule"

val downloadModule = Kodein.Module(DOWNLOAD_MODULE_TAG) {
    // One task manager per (url, package id) pair
    bind<TaskManager>() with multiton { urlAndPackage: Multi2<String, String> ->
        val url = urlAndPackage.a1
        val packageId = urlAndPackage.a2
        // Package id "abc" gives the saved file name "abc.mdp".
        val fileName = "$packageId.mdp"
        // Resolved once for each new pair, so the container must bind that tagged File.
        val absoluteDirPath = instance<File>(tag = "filePublicDirTag").absolutePath

        Task(url, saveName = fileName, savePath = absoluteDirPath).manager()
    }
}
