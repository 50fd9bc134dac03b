/*
 * Kodein bindings that take the app's files and cache directories from an injected Context, and
 * build a package path under the files directory.
 */
package com.obmera.medachat.dimodules.file

import android.content.Context
import java.io.File
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.factory
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider

const val FILES_CACHE_DIR_TAG = "filePrivateDirTag"
const val FILES_DIR_TAG = "filePublicDirTag"
/**
 * Same value as FILES_CACHE_DIR_TAG; Kodein keys also include the bound type, so the two bindings
 * stay apart.
 */
const val FILES_MEGA_DIR = "filePrivateDirTag"

private const val FILE_MODULE_TAG = "fileModule"

val fileModule = Kodein.Module(FILE_MODULE_TAG) {
    bind<File>(FILES_DIR_TAG) with provider { instance<Context>().filesDir }

    bind<File>(FILES_CACHE_DIR_TAG) with provider { instance<Context>().cacheDir }

    // Path of a package's directory inside the files directory
    bind<String>(FILES_MEGA_DIR) with factory { packageId: String ->
        instance<File>(FILES_DIR_TAG).absolutePath + File.separator + packageId
    }

}
