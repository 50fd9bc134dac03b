/*
 * Manages downloaded app archives on disk. It checks whether an extracted copy with a new enough
 * manifest version is present, extracts an archive obtained from a TaskManager, and deletes both
 * the archive and its extracted folder.
 */
package com.obmera.medachat.ui.discover

import com.obmera.medabase.base.repository.ILocalDataSource
import com.obmera.medabase.ext.extract
import com.obmera.medachat.model.MegaManifest
import com.google.gson.Gson
import io.reactivex.Maybe
import java.io.File
import zlc.season.rxdownload4.manager.TaskManager
import zlc.season.rxdownload4.manager.file

class DiscoverLocalDataSource : ILocalDataSource {

    /**
     * Any failure to read or parse manifest.json gives false. For example, a manifest with
     * versionCode 3 against a requested 2 gives true, if the folder exists.
     */
    fun exists(path: String, versionCode: Int): Boolean {
        val extractedMdp = File(path)
        try {
            val gson = Gson()
            val manifest = File("$path${File.separator}manifest.json")
            val megaManifest = gson.fromJson(
                manifest.readText(),
                MegaManifest::class.java
            )
            if (extractedMdp.exists() && megaManifest.versionCode >= versionCode) return true
            return false

        } catch (exception: Exception) {
            return false
        }
    }

    fun installApp(taskManager: TaskManager): Maybe<Boolean> {
        return Maybe.create { emitter ->
            val mdp: File = taskManager.file()
            mdp.extract(mdp.absolutePath)
            emitter.onSuccess(true)
        }
    }

    fun removeApp(taskManager: TaskManager): Maybe<Boolean> {
        return Maybe.create { emitter ->
            val mdp = taskManager.file()
            // Cuts the path at its last dot, so "/x/app.mdp" becomes "/x/app".
            val extractedMdp =
                File(mdp.absolutePath.substring(0, mdp.absolutePath.lastIndexOf(".")))
            // Because && short-circuits, the folder is not removed if deleting the archive fails.
            emitter.onSuccess(mdp.delete() && extractedMdp.deleteRecursively())
        }
    }
}
