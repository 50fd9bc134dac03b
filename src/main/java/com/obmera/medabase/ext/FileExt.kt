/*
 * File utilities for recursively deleting a file tree and for extracting zip archives with zip4j.
 */
package com.obmera.medabase.ext

import java.io.File
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.exception.ZipException
import timber.log.Timber

fun File.deleteRecursive(fileOrDirectory: File) {
    if (fileOrDirectory.isDirectory) {
        for (child in fileOrDirectory.listFiles()!!)
            deleteRecursive(child)
    }

    fileOrDirectory.delete()
}

fun File.extract(to: String): File {
    // The target folder is `to` minus its last extension, so "/a/b.zip" becomes "/a/b"; a `to`
    // with no dot throws here.
    val output = File(to.substring(0, to.lastIndexOf(".")))
    output.mkdir()
    val zipFile = ZipFile(this)
    if (zipFile.isValidZipFile) {
        try {
            zipFile.extractAll(output.absolutePath)
            Timber.d("Successfully installed")
        } catch (e: ZipException) {
            e.printStackTrace()
        }

        // Extraction errors are only printed, and the archive file itself is returned in every
        // case.
        return zipFile.file
    }
    return this
}
