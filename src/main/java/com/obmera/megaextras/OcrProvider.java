package com.obmera.megaextras;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;

import java.io.File;

/**
 * The OCR provider of MegaService. Trained data lives in <filesDir>/tessdata/<language>.traineddata.
 * No recognition engine and no trained-data source ship with the app, so downloading and
 * recognising reject their promise with E_OCR_UNAVAILABLE.
 */
public class OcrProvider implements MegaService.Provider {
    static final String UNAVAILABLE = "E_OCR_UNAVAILABLE";
    private static final String SUFFIX = ".traineddata";

    private final Context context;

    public OcrProvider(Context context) {
        this.context = context;
    }

    private File cacheDir() {
        return new File(context.getFilesDir(), "tessdata");
    }

    @Override
    public void OCR_downloadTrainedData(String language, @Nullable Activity activity, Promise promise) {
        promise.reject(UNAVAILABLE, "No trained data source for " + language);
    }

    @Override
    public void OCR_getAvailableTrainData(Promise promise) {
        WritableArray languages = Arguments.createArray();
        String[] names = cacheDir().list();
        if (names != null) {
            for (String name : names) {
                if (name.endsWith(SUFFIX)) {
                    languages.pushString(name.substring(0, name.length() - SUFFIX.length()));
                }
            }
        }
        promise.resolve(languages);
    }

    @Override
    public void OCR_isLocalCacheAvailable(String language, Promise promise) {
        promise.resolve(new File(cacheDir(), language + SUFFIX).exists());
    }

    @Override
    public void OCR_recognize(String source, String templatePath, @Nullable ReadableMap options, Promise promise) {
        promise.reject(UNAVAILABLE, "No OCR engine to read " + source);
    }
}
