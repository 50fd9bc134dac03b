/*
 * Backs the settings screen: it reads the current user from the auth repository, forwards
 * preference writes to the settings repository and runs logout. Logout resets auth state and the
 * database. It then clears every SharedPreferences file through the API before deleting the files
 * in the app's data directory.
 */
package com.obmera.medachat.ui.setting

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.obmera.medabase.base.viewmodel.BaseViewModel
import com.obmera.medachat.MedaApplication
import com.obmera.medachat.persistence.UserInfo
import com.obmera.medachat.ui.auth.AuthDataSourceRepository

import java.io.File

class SettingViewModel(private val repo: SettingDataSourceRepository, private val authRepo: AuthDataSourceRepository) : BaseViewModel() {

    companion object{
        /**
         * ViewModelProviders keeps one instance per fragment, so the repositories passed on later
         * calls are ignored once that instance exists.
         */
        fun instance(fragment: Fragment, repo: SettingDataSourceRepository, authRepo: AuthDataSourceRepository) =
            ViewModelProviders.of(fragment, SettingViewModelFactory(repo, authRepo)).get(SettingViewModel::class.java)
    }

    val userInfo: UserInfo get() = authRepo.getUserInfo()

    /**
     * Preferences are cleared through getSharedPreferences before the files go, so cached
     * in-memory instances are emptied too, not just the XML on disk.
     */
    fun logout(context: Context){
        authRepo.reset()
        repo.resetDatabase()
        clearSharedPreferences()
        clearApplicationData(context)
    }

    fun setPreference(key:String, value:Any){
        repo.setPreference(key,value)
    }

    fun resetUserInfo(){
        authRepo.resetUserInfo()
    }

    // Removes everything in the app's data directory except the native "lib" folder.
    private fun clearApplicationData(context: Context) {
        val cacheDirectory = context.getCacheDir()
        val applicationDirectory = File(cacheDirectory.parent!!)
        if (applicationDirectory.exists()) {
            val fileNames = applicationDirectory.list()!!
            for (fileName in fileNames) {
                if (fileName != "lib") {
                    deleteFile(File(applicationDirectory, fileName))
                }
            }
        }
    }

    private fun clearSharedPreferences(){
        val path = MedaApplication.INSTANCE.filesDir.parent!!+"/shared_prefs/"
        val prefDir = File(path )
        val fileName = prefDir.list()
        for (i in 0..fileName.size-1){
            // A file named settings.xml yields the name settings, which getSharedPreferences maps
            // back to that same file.
            val prefName = fileName[i].replace(".xml", "")
            MedaApplication.INSTANCE.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().clear().commit()
            File(prefDir,fileName[i]).delete()
        }
    }

    // Deletes files recursively; directories themselves are left in place.
    private fun deleteFile(file: File?): Boolean {
        var deletedAll = true
        if (file != null) {
            if (file.isDirectory) {
                val children = file.list()
                for (i in 0..children.size-1) {
                    // The non-short-circuit and keeps deleting the remaining children after one
                    // fails; an empty directory or a null file yields true.
                    deletedAll = deletedAll and deleteFile(File(file, children[i]))
                }
            } else {
                deletedAll = file.delete()
            }
        }

        return deletedAll
    }
}
