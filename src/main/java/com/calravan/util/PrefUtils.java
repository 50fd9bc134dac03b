/*
 * Static helpers that check, remove, read and write entries in the app's default
 * SharedPreferences. They pick the typed getter or putter from the runtime type of the value or
 * default passed in. Doubles, which SharedPreferences cannot hold directly, are stored as their
 * long bit pattern and decoded in retrieve, so a double is only read back correctly with a Double
 * default. Writes use commit, which blocks until the change is written.
 */
package com.calravan.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.lang.ref.WeakReference;

public class PrefUtils
{
    public static boolean hasKey(Context context, String key){
        boolean hasKey = false;
        SharedPreferences sharedPreferences;
        WeakReference<Context> th = new WeakReference<>(context);
        // A WeakReference to null returns null, so this branch is skipped only when the context
        // passed in is null.
        if(th.get()!=null){
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(th.get());
            // contains is true whatever type is stored under the key, so a true result does not
            // mean retrieve will succeed with a given default.
            hasKey = sharedPreferences.contains(key);
        }else{
            hasKey = false;
        }
        return hasKey;
    }

    public static void removeFromPrefs(Context context, String key){
        SharedPreferences sharedPreferences;
        WeakReference<Context> th = new WeakReference<>(context);
        if(th.get()!=null)
        {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(th.get());
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove(key);
            editor.commit();
        }
    }

    /**
     * Returns sentinelValue unchanged when the context is null, when its type matches none of the
     * branches, or when the read throws; one such case is a ClassCastException because the key
     * holds a different type.
     */
    public static Object retrieve(Context context, String key, Object sentinelValue){
        Object valueFromSharedPreferences = sentinelValue;
        SharedPreferences sharedPreferences;
        WeakReference<Context> th = new WeakReference<>(context);
        if(th.get()!=null) {

            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(th.get());
            try{
                // A null sentinel matches no instanceof test, so with a null default nothing is
                // read and null is returned.
                if(sentinelValue instanceof String){
                    valueFromSharedPreferences = sharedPreferences.getString(key, sentinelValue.toString());
                }else if(sentinelValue instanceof Integer){
                    valueFromSharedPreferences = sharedPreferences.getInt(key, (Integer) sentinelValue);
                }else if(sentinelValue instanceof Boolean){
                    valueFromSharedPreferences = sharedPreferences.getBoolean(key, (Boolean) sentinelValue);
                }else if(sentinelValue instanceof Long){
                    valueFromSharedPreferences = sharedPreferences.getLong(key, (Long) sentinelValue);
                }else if(sentinelValue instanceof Float){
                    valueFromSharedPreferences = sharedPreferences.getFloat(key, (Float) sentinelValue);
                }else if(sentinelValue instanceof Double){
                    // For example, saving 1.5 stores the long 4609434218613702656, and this line
                    // turns it back into 1.5. A missing key falls back to the sentinel's own bits,
                    // which decode to the sentinel. The same key read with a Long default returns
                    // the raw bits instead.
                    valueFromSharedPreferences = Double.longBitsToDouble(sharedPreferences.getLong(key, Double.doubleToLongBits((Double) sentinelValue)));
                }
            }catch (Exception e)
            {
                Log.e("Execption", e.getMessage());
            }
        }
        return valueFromSharedPreferences;
    }
    /**
     * A value of any other type, including null, matches no branch, so the commit below leaves the
     * key as it was.
     */
    public static void save(Context context, String key, Object value){
        SharedPreferences sharedPreferences;
        WeakReference<Context> th = new WeakReference<>(context);
        if(th.get()!=null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(th.get());
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof String) {
                editor.putString(key, value.toString());
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Double) {
                // doubles are stored as their raw long bits
                editor.putLong(key, Double.doubleToRawLongBits((Double) value));
            }
            // commit runs on the calling thread and returns only after the write finishes, so
            // calling this on the UI thread holds that thread for the disk write.
            editor.commit();
        }

    }
}
