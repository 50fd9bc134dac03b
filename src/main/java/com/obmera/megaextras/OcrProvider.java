/*
 * Every method answers through the given promise. Downloads resolve on OkHttp's callback thread,
 * while listing, cache checks and recognition resolve on the calling thread. The cache directory
 * is the only shared state and each call reads it afresh, so a finished download is seen by the
 * next listing or recognition.
 */
package com.obmera.megaextras;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.googlecode.tesseract.android.TessBaseAPI;
import com.obmera.medachat.security.Keys;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * The OCR provider of MegaService: Tesseract (tess-two) over <filesDir>/tessdata/<language>.traineddata,
 * downloaded from the backend's /files/tessdata/. A language with no trained data rejects with
 * E_OCR_UNAVAILABLE.
 */
public class OcrProvider implements MegaService.Provider {
    static final String UNAVAILABLE = "E_OCR_UNAVAILABLE", DOWNLOAD = "E_OCR_DOWNLOAD", IMAGE = "E_OCR_IMAGE";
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
        // The local file name is also the remote name, so "eng" is stored as
        // tessdata/eng.traineddata and fetched under that same name.
        File file = new File(cacheDir(), language + SUFFIX);
        // The leading slash makes the path absolute, so only the scheme, host and port of the
        // first endpoint are kept.
        HttpUrl url = HttpUrl.get(new Keys().getMedaEndpoints()[0]).resolve("/files/tessdata/" + file.getName());
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                promise.reject(DOWNLOAD, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx status becomes an IOException so the catch below handles it like a
                    // network error.
                    if (!response.isSuccessful()) throw new IOException(response.code() + " for " + url);
                    cacheDir().mkdirs();
                    try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                        sink.writeAll(response.body().source());
                    }
                    promise.resolve(true);
                } catch (IOException e) {
                    // Removes a partly written file so it is not later counted as cached data.
                    file.delete();
                    promise.reject(DOWNLOAD, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    @Override
    public void OCR_getAvailableTrainData(Promise promise) {
        WritableArray languages = Arguments.createArray();
        for (String language : languages()) {
            languages.pushString(language);
        }
        promise.resolve(languages);
    }

    @Override
    public void OCR_isLocalCacheAvailable(String language, Promise promise) {
        // Only checks that the file exists, not that it is complete or loadable.
        promise.resolve(new File(cacheDir(), language + SUFFIX).exists());
    }

    @Override
    public void OCR_recognize(String source, String templatePath, @Nullable ReadableMap options, Promise promise) {
        List<String> cached = languages();
        // An explicit language option wins. Otherwise the first cached file is used, in whatever
        // order the directory lists the files.
        String language = options != null && options.hasKey("language") ? options.getString("language") : cached.isEmpty() ? null : cached.get(0);
        if (!new File(cacheDir(), language + SUFFIX).exists()) {
            promise.reject(UNAVAILABLE, "No trained data for " + language);
            return;
        }
        TessBaseAPI api = new TessBaseAPI();
        try {
            // The data path is the files directory, the parent of tessdata, as Tesseract expects.
            if (!api.init(context.getFilesDir().getPath(), language)) {
                promise.reject(UNAVAILABLE, "Tesseract can't load " + language);
                return;
            }
            api.setImage(new File(source));
            promise.resolve(api.getUTF8Text());
        } catch (RuntimeException e) {
            promise.reject(IMAGE, e);
        } finally {
            // Frees the native engine on every path, including a failed init.
            api.end();
        }
    }

    /** The languages whose trained data is in the cache. */
    private List<String> languages() {
        List<String> languages = new ArrayList<>();
        // list returns null when the directory does not exist yet, which gives an empty list.
        String[] names = cacheDir().list();
        if (names != null) {
            for (String name : names) {
                if (name.endsWith(SUFFIX)) {
                    // Strips the suffix, so eng.traineddata gives eng. Other files are ignored.
                    languages.add(name.substring(0, name.length() - SUFFIX.length()));
                }
            }
        }
        return languages;
    }
}
