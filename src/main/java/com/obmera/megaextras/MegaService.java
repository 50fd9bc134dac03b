package com.obmera.megaextras;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;

/**
 * Services the extra modules hand their work to; MegaOcrModule forwards every call to
 * megaServiceProvider, which MegaExtraPackage sets up when it makes the module.
 */
public class MegaService {

    public interface Provider {
        void OCR_downloadTrainedData(String language, @Nullable Activity activity, Promise promise);

        void OCR_getAvailableTrainData(Promise promise);

        void OCR_isLocalCacheAvailable(String language, Promise promise);

        void OCR_recognize(String source, String templatePath, @Nullable ReadableMap options, Promise promise);
    }

    public static Provider megaServiceProvider;
}
