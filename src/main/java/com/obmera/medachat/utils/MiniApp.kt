/*
 * Launches an installed mini app from the app's files directory in the player activity, passing
 * the user's identity fields along with the caller's parameters. The manifest is read before the
 * player starts. Once the player reports success, the manifest supplies an open event and a screen
 * name. Any failure while reading or starting goes to the optional result callback.
 */
package com.obmera.medachat.utils

import android.app.Activity
import androidx.core.os.bundleOf
import com.obmera.medabase.ext.setScreenName
import com.obmera.medachat.model.MegaManifest
import com.obmera.medachat.persistence.UserInfo
import com.google.gson.Gson
import com.calravan.core.MegaPlayerActivity
import java.io.File

class MiniApp {
    companion object {
        fun open(
            activity: Activity,
            packageId: String,
            userInfo: UserInfo,
            source: String = "",
            logEventAsMiniAppOpen: Boolean = true,
            map: Map<String, String> = mapOf(),
            result: MegaPlayerActivity.IPlayerResult? = null
        ) {
            // Each mini app lives in a directory named after its package id under filesDir, so
            // packageId "abc" resolves to filesDir/abc, and manifest.json is read from there.
            val packagePath: String = activity.filesDir.absolutePath + File.separator + packageId
            var manifest: MegaManifest? = null
            var hashMap: HashMap<String, String> = HashMap()
            // The user fields are written after the caller's map, so they overwrite any caller
            // keys with the same names.
            hashMap.putAll(map)
            hashMap["userId"] = "${userInfo.compatId}"
            hashMap["firstName"] = "${userInfo.firstName}"
            hashMap["lastName"] = "${userInfo.familyName}"
            hashMap["phoneNumber"] = "${userInfo.preferredUsername}"

            try {
                // A missing or unreadable manifest throws here, before the player starts, and the
                // catch below handles it.
                manifest =
                    Gson().fromJson(
                        File("${packagePath}${File.separator}manifest.json").readText(),
                            MegaManifest::class.java
                    )
                MegaPlayerActivity().start(
                    activity,
                    packagePath,
                    packageId,
                    packageId,
                    false,
                    userInfo.compatId,
                    hashMap,
                    object : MegaPlayerActivity.IPlayerResult {
                        override fun onError(e: Throwable?) {
                            result?.onError(e)
                        }

                        override fun onSuccess() {

                            manifest?.let {
                                // Logged only when a manifest was parsed and the caller asked for
                                // it; an empty source is left out of the bundle.
                                if (logEventAsMiniAppOpen) {
                                    val bundle = bundleOf(
                                        "package_id" to it.packageId,
                                        "mini_app_name" to it.appName,
                                        "version" to it.version,
                                        "version_code" to it.versionCode
                                    )
                                    if (source.length > 0) {
                                        bundle.putString("source", source)
                                    }
                                    bundle.logEvent("mini_app_open")
                                }
                            }

                            manifest?.let{
                                activity.setScreenName("MiniApp-${it.packageId}")
                            }

                            result?.onSuccess()
                        }

                    })
            } catch (ex: Exception) {
                result?.onError(ex)
            }
        }
    }
}
