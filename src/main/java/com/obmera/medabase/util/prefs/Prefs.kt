/*
 * Kotlin property delegates over SharedPreferences, each built by a factory that wraps one key's
 * getter and putter in a PrefDelegate. Reading the property reads the preferences every time, and
 * assigning it writes and applies one edit. The extension forms do the same on their receiver, and
 * doubles are stored as their raw long bits.
 */
package com.obmera.medabase.util.prefs

import android.content.SharedPreferences
import io.reactivex.Observable
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Property delegates that read and write one SharedPreferences key each.
 */
private class PrefDelegate<T>(
    private val read: () -> T,
    private val write: (SharedPreferences.Editor, T) -> Unit,
    private val preferences: SharedPreferences
) : ReadWriteProperty<Any, T> {
    override fun getValue(thisRef: Any, property: KProperty<*>): T = read()
    /**
     * apply() updates the in-memory value at once and writes to disk later, so a read right after
     * assigning already sees the new value.
     */
    override fun setValue(thisRef: Any, property: KProperty<*>, value: T) =
        preferences.edit().also { write(it, value) }.apply()
}

/**
 * Assigning null stores null, which SharedPreferences treats as removing the key, so later reads
 * give defaultValue again.
 */
fun string(preferences: SharedPreferences, key: String, defaultValue: String? = null): ReadWriteProperty<Any, String?> =
    PrefDelegate({ preferences.getString(key, defaultValue) }, { e, v -> e.putString(key, v) }, preferences)

fun int(preferences: SharedPreferences, key: String, defaultValue: Int = 0): ReadWriteProperty<Any, Int> =
    PrefDelegate({ preferences.getInt(key, defaultValue) }, { e, v -> e.putInt(key, v) }, preferences)

fun long(preferences: SharedPreferences, key: String, defaultValue: Long = 0L): ReadWriteProperty<Any, Long> =
    PrefDelegate({ preferences.getLong(key, defaultValue) }, { e, v -> e.putLong(key, v) }, preferences)

fun boolean(preferences: SharedPreferences, key: String, defaultValue: Boolean = false): ReadWriteProperty<Any, Boolean> =
    PrefDelegate({ preferences.getBoolean(key, defaultValue) }, { e, v -> e.putBoolean(key, v) }, preferences)

/**
 * On the JVM, the extension has the same signature as the top-level string function, so it needs a
 * different name.
 */
@JvmName("stringOf")
fun SharedPreferences.string(key: String, defaultValue: String? = null) = string(this, key, defaultValue)

@JvmName("intOf")
fun SharedPreferences.int(key: String, defaultValue: Int = 0) = int(this, key, defaultValue)

@JvmName("longOf")
fun SharedPreferences.long(key: String, defaultValue: Long = 0L) = long(this, key, defaultValue)

@JvmName("booleanOf")
fun SharedPreferences.boolean(key: String, defaultValue: Boolean = false) = boolean(this, key, defaultValue)

/**
 * Doubles are stored as their raw long bits.
 */
fun SharedPreferences.getDouble(key: String, defaultValue: Double): Double =
    if (contains(key)) java.lang.Double.longBitsToDouble(getLong(key, 0L)) else defaultValue

/**
 * This is the write side of getDouble: the exact bits go into a long, so the value reads back
 * unchanged.
 */
fun SharedPreferences.Editor.putDouble(key: String, value: Double): SharedPreferences.Editor =
    putLong(key, java.lang.Double.doubleToRawLongBits(value))

/**
 * Emits whether [key] holds a string, now and after each change of it.
 */
fun SharedPreferences.observeChangesString(key: String): Observable<Boolean> =
    Observable.create<Boolean> { emitter ->
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { prefs, changed ->
            if (changed == key) emitter.onNext(prefs.getString(key, null) != null)
        }
        // The current state is emitted before the listener is registered, so every subscriber
        // starts with a value.
        emitter.onNext(getString(key, null) != null)
        registerOnSharedPreferenceChangeListener(listener)
        // Disposing the subscription unregisters the listener, and the cancellable keeps the
        // listener referenced while the subscription lasts.
        emitter.setCancellable { unregisterOnSharedPreferenceChangeListener(listener) }
    }
