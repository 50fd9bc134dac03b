/*
 * Downloads, unpacks and reads mini-app packages kept under one base folder. downloadMDPPackage
 * first compares the installed manifest's version with the requested one. It then fetches the .mdp
 * archive asynchronously with OkHttp, saves it as basePath/packageID.mdp, unzips it into
 * basePath/packageID through extractMDPPackage, and reports each stage through DownloadCallback.
 * getManifest parses a folder's manifest.json with Gson and serves both that version check and the
 * player activity.
 */
package com.calravan.core;

import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.calravan.model.Manifest;
import com.calravan.network.TlsSocketFactory;
import com.calravan.util.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.TlsVersion;

import org.apache.commons.io.IOUtils;

public class PackageManager {


    /**
     * Root for both the .mdp archives and their extracted folders; the no-argument constructor
     * leaves it null, and only getManifest, which takes a full path, works without it.
     */
    private String basePath;

    public PackageManager(String appData) {
        this.basePath = appData;
    }

    public PackageManager() {
    }


    /**
     * Only on API 16 through 21, installs a TLSv1.2 SSLContext wrapped in TlsSocketFactory and
     * offers connection specs in this order: modern TLS limited to 1.2, then compatible TLS, then
     * cleartext. Any exception is swallowed and the builder is returned as it stands; on other API
     * levels it comes back untouched.
     */
    public static OkHttpClient.Builder enableTls12OnPreLollipop(OkHttpClient.Builder client) {
        if (Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT < 22) {
            try {
                SSLContext sc = SSLContext.getInstance("TLSv1.2");
                sc.init(null, null, null);
                client.sslSocketFactory(new TlsSocketFactory(sc.getSocketFactory()));

                ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build();

                List<ConnectionSpec> specs = new ArrayList<>();
                specs.add(cs);
                specs.add(ConnectionSpec.COMPATIBLE_TLS);
                specs.add(ConnectionSpec.CLEARTEXT);

                client.connectionSpecs(specs);
            } catch (Exception exc) {

            }
        }

        return client;
    }

    public void downloadMDPPackage(DownloadCallback callback) {

        String appFolder = basePath + File.separator + callback.getPackageID();

        // Check the existence of the MDP package first (if there is already such a package, there
        // is no need to download the new MDP package again)
        File file = new File(appFolder);
        if (file.exists()) {
            // If the package already exists, re-download it from the server only if the new one has a
            // greater version code than the old one
            Manifest manifest = getManifest(appFolder);
            // Example: installed version 3 and requested 3 gives onFileExist and no download,
            // while requested 4 downloads again. A folder whose manifest cannot be read yields
            // null here and also leads to a download.
            if ((manifest != null && manifest.getVersionCode() >= callback.getVersionCode())) {
                callback.onFileExist();
                return;
            }
        }

        callback.operationStarted();

        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();

        OkHttpClient client = enableTls12OnPreLollipop(builder).build();
        Request request = new Request.Builder()
                .url(callback.getDownloadUrl())
                .build();

        // enqueue returns at once, and the callbacks below run on an OkHttp worker thread, so
        // every DownloadCallback call after operationStarted arrives off the caller's thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                callback.onDownloadError();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {

                try {
                    InputStream inputStream = response.body().byteStream();
                    // The archive is written next to its extraction folder and overwrites any
                    // earlier .mdp with the same package ID.
                    FileOutputStream fileOutputStream = new FileOutputStream(new File(basePath + File.separator + callback.getPackageID() + ".mdp"));

                    IOUtils.copy(inputStream, fileOutputStream);

                    fileOutputStream.flush();
                    fileOutputStream.close();

                    Log.d(PackageManager.class.getSimpleName(), "Download Finished " + fileOutputStream.getFD());
                } catch (IOException e) {
                    // On a write failure the body is closed and onDownloadError is reported, and
                    // no extraction is attempted.
                    response.body().close();
                    callback.onDownloadError();
                    return;
                }

                // Extraction runs synchronously on the same worker thread after the archive file
                // is closed, and its boolean result chooses between onDownloadComplete and
                // onDownloadError.
                boolean result = extractMDPPackage(callback.getPackageID());
                if (result) {
                    callback.onDownloadComplete();
                } else {
                    callback.onDownloadError();
                }
                response.body().close();
            }
        });

    }

    /**
     * Unzips basePath/packageID.mdp into basePath/packageID and turns an IOException into false
     * instead of throwing.
     */
    public boolean extractMDPPackage(String packageID) {
        try {
            FileUtils.unzipFile(basePath + File.separator + packageID + ".mdp", basePath + File.separator + packageID);
            return true;
        } catch (IOException e) {
            return false;
        }

    }


    /**
     * Any exception lands in the catch while manifest is still null, so a missing file, a read
     * error or invalid JSON all return null; an empty file also gives null from Gson.
     */
    public Manifest getManifest(String packagePath) {
        Manifest manifest = null;
        try {
            File file = new File(packagePath + File.separator + "manifest.json");
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            StringBuilder text = new StringBuilder();
            String separator = System.getProperty("line.separator");

            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append(separator);
            }
            br.close();
            String jsonFile = text.toString();
            Gson gson = new Gson();
            manifest = gson.fromJson(jsonFile, Manifest.class);
        } catch (Exception ex) {
            return manifest;
        }

        return manifest;
    }


    /**
     * Call order: the getters are read first, then either onFileExist alone, or operationStarted
     * followed later by onDownloadComplete or onDownloadError from the network thread.
     */
    public interface DownloadCallback {
        int getVersionCode();

        String getPackageID();

        String getDownloadUrl();

        void operationStarted();

        void onDownloadComplete();

        void onDownloadError();

        void onFileExist();
    }


    public interface ExtractCallback {

        String getMDPFileName();

        void onExtractionComplete();

        void onExtractionError();

    }
}
