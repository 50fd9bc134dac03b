/*
 * Pulls the settings list from the server into the default SharedPreferences and offers typed
 * getters and setters over that same store. init only queues the request. The response body is a
 * JSON array of key/value objects, and it goes to savePreferences. That method writes each entry
 * under a type taken from the parsed value, then may subscribe to a messaging topic. The get and
 * set overloads read and write those keys afterwards, all through MedaApplication.INSTANCE.
 */
package com.obmera.medachat.ui.setting

import android.content.Context

import androidx.preference.PreferenceManager

import com.obmera.medabase.util.prefs.getDouble
import com.obmera.medabase.util.prefs.putDouble
import com.obmera.medachat.MedaApplication
import com.obmera.medachat.R
import com.obmera.medachat.http.service.ServiceManager
import com.google.firebase.messaging.FirebaseMessaging

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import timber.log.Timber

class SettingUtil {
    companion object {
        fun init(context: Context, serviceManager: ServiceManager) {
            // The callable only calls enqueue, which returns at once, so the io scheduler does
            // little; the reply is handled later in the callbacks below.
            Observable.fromCallable {
                serviceManager.settingService.get().enqueue(object : Callback<ResponseBody?> {
                    override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                        t.printStackTrace()
                    }

                    override fun onResponse(
                        call: Call<ResponseBody?>,
                        response: Response<ResponseBody?>
                    ) {
                        // A missing body (the !! below), an unreadable body or any JSON error in
                        // savePreferences is caught here and only printed, so entries already
                        // written before the failure stay written.
                        try {
                            val all = response.body()!!.string()
                            savePreferences(all)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe()
        }

        // Stores each {"key", "value"} entry of the server settings array using the value's runtime type.
        fun savePreferences(all: String) {
            val activity =  MedaApplication.INSTANCE
            val sp = PreferenceManager.getDefaultSharedPreferences(activity)
            val settings = JSONArray(all)
            // The length check keeps the do-while from reading index 0 of an empty array; with no
            // entries nothing is written, but the topic check below still runs.
            if(settings.length()>0)
            {
                var i = 0
                do{
                    // A non-object element or a missing "key" throws here and stops the loop,
                    // leaving the later entries unsaved.
                    val obj = settings.get(i++) as JSONObject
                    val key = obj.getString("key")
                    val value = obj.get("value")
                    // org.json parses a number as Integer when it fits, else Long, and as Double
                    // when it has a fraction, so 3 is stored with putInt, 5000000000 with putLong
                    // and 3.5 with putDouble; nested objects, arrays and other types match no
                    // branch and are skipped.
                    val type = value.javaClass.simpleName
                    if ("Int".equals(type, ignoreCase = true) || "Integer".equals(type, ignoreCase = true)) {
                        sp.edit().putInt(key, value as Int).apply()
                    } else if ("Long".equals(type, ignoreCase = true)) {
                        sp.edit().putLong(key, value as Long).apply()
                    } else if ("Float".equals(type, ignoreCase = true)) {
                        sp.edit().putFloat(key, value as Float).apply()
                    } else if ("Double".equals(type, ignoreCase = true)) {
                        sp.edit().putDouble(key, value as Double).apply()
                    } else if ("Boolean".equals(type, ignoreCase = true)) {
                        sp.edit().putBoolean(key, value as Boolean).apply()
                    } else if ("String".equals(type, ignoreCase = true)) {
                        sp.edit().putString(key, value as String).apply()
                    }
                }while (i < settings.length())
            }
            // The topic is subscribed when this key is true or absent, so a store with no such
            // server entry subscribes by default.
            if (sp.getBoolean("app.preference.notification.shi", true))
                FirebaseMessaging.getInstance().subscribeToTopic(activity.getString(R.string.notificationTopicMedaShi))
                    .addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            Timber.d("Successfully subscribed")
                        }
                    }
        }

        /**
         * SharedPreferences throws if a key is read as a type other than the one it was stored as,
         * so the overload must match the branch savePreferences chose; a key sent as 3 needs the
         * Int getter, not the Long one.
         */
        fun getPreference(key: String, default: Int = 0): Int {
            val activity = MedaApplication.INSTANCE
            return PreferenceManager.getDefaultSharedPreferences(activity).getInt(key, default)
        }

        /**
         * apply writes to disk in the background, but a read right after already sees the new
         * value in memory.
         */
        fun setPreference(key: String, value: Int) {
            val activity = MedaApplication.INSTANCE
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt(key, value)
                .apply()
        }

        fun getPreference(key: String, default: Long = 0): Long {
            val activity = MedaApplication.INSTANCE
            return PreferenceManager.getDefaultSharedPreferences(activity).getLong(key, default)
        }

        fun setPreference(key: String, value: Long) {
            val activity = MedaApplication.INSTANCE
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong(key, value)
                .apply()
        }

        /**
         * Reads through the getDouble extension so it pairs with the putDouble writes made by
         * savePreferences and setPreference.
         */
        fun getPreference(key: String, default: Double = 0.0): Double {
            val activity = MedaApplication.INSTANCE
            return PreferenceManager.getDefaultSharedPreferences(activity)
                .getDouble(key, default)
        }

        fun setPreference(key: String, value: Double) {
            val activity = MedaApplication.INSTANCE
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putDouble(key, value)
                .apply()
        }

        fun getPreference(key: String, default: Float = 0f): Float {
            val activity = MedaApplication.INSTANCE
            return PreferenceManager.getDefaultSharedPreferences(activity).getFloat(key, default)
        }

        fun setPreference(key: String, value: Float) {
            val activity = MedaApplication.INSTANCE
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putFloat(key, value)
                .apply()
        }

        /**
         * With a non-null default, getString returns that default for an absent key, so the !!
         * only asserts that result.
         */
        fun getPreference(key: String, default: String = ""): String {
            val activity = MedaApplication.INSTANCE
            return PreferenceManager.getDefaultSharedPreferences(activity)
                .getString(key, default)!!
        }

        fun setPreference(key: String, value: String) {
            val activity = MedaApplication.INSTANCE
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(key, value)
                .apply()
        }

        fun getPreference(key: String, default: Boolean = false): Boolean {
            val activity = MedaApplication.INSTANCE
            return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(key, default)
        }

    }
}
