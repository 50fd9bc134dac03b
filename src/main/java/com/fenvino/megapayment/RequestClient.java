/*
 * Sends asynchronous HTTP calls to the endpoint set in the MedaPay options. request keeps only the
 * scheme and host of that endpoint, appends the MegaSecured path, adds every configured header
 * pair and enqueues the call on a newly built OkHttp client with one-minute timeouts. On API
 * levels 16 to 21 the client is switched to TLS 1.2.
 */
package com.fenvino.megapayment;

import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.Nullable;

import com.obmera.medapay.MedaPay;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import okhttp3.Callback;
import okhttp3.ConnectionSpec;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.TlsVersion;

public class RequestClient {


    /**
     * A new client, with its own connection pool, is built for every request. It follows
     * redirects, retries failed connections and keeps no response cache.
     */
    private OkHttpClient createHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .followRedirects(true)
                .followSslRedirects(true)
                .retryOnConnectionFailure(true)
                .cache(null)
                .connectTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES);
        builder = enableTls12OnPreLollipop(builder);
        return builder.build();
    }

    private Request.Builder createRequestBuilder() {
        Request.Builder builder = new Request.Builder();
        // Keys and values are paired by index, so the values array must be at least as long as the
        // keys array or this throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < MedaPay.options().getMedaPayHeaderKeys().length; i++) {
            builder.addHeader(
                    MedaPay.options().getMedaPayHeaderKeys()[i],
                    MedaPay.options().getMedaPayHeaderValues()[i]
            );
        }
        return builder;
    }

    public static OkHttpClient.Builder enableTls12OnPreLollipop(OkHttpClient.Builder client) {
        // Only API 16 through 21 are changed. API 19 gets TLS 1.2, while API 22 returns the
        // builder untouched.
        if (Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT < 22) {
            try {

                SSLContext sc = SSLContext.getInstance("TLSv1.2");
                // Null arguments select the default key managers, trust managers and random
                // source.
                sc.init(null, null, null);

                client.sslSocketFactory(new TlsSocketFactory(sc.getSocketFactory()));

                // The TLS 1.2-only spec is tried first, then the broader TLS spec, and CLEARTEXT
                // keeps plain http URLs working.
                ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build();

                List<ConnectionSpec> specs = new ArrayList<>();
                specs.add(cs);
                specs.add(ConnectionSpec.COMPATIBLE_TLS);
                specs.add(ConnectionSpec.CLEARTEXT);

                client.connectionSpecs(specs);
            } catch (Exception exc) {
                Log.d("OkHttpTLSCompat", "Error while setting TLS 1.2" + exc.toString());
            }
        }

        return client;
    }


    public void request(MegaSecured megaSecured, @Nullable RequestBody body, Callback callback) {
        final Uri uri = Uri.parse(MedaPay.options().getMedaPayEndpoint());
        // Only the scheme and host come from the endpoint, so its port and path are dropped. For
        // example, https, host h, port 8443 and path api, with path v1/pay, gives https on the
        // default port at host h with path v1/pay.
        final HttpUrl url = new HttpUrl.Builder().host(uri.getHost()).scheme(uri.getScheme()).addPathSegments(megaSecured.getPath()).build();
        Log.d(RequestClient.class.getSimpleName(), "request: " + url.url().toString());
        // OkHttp throws here if GET or HEAD is given a body, or if a method such as POST is given
        // a null body.
        final Request request = createRequestBuilder().url(url).method(megaSecured.getMethod().toUpperCase(), body).build();
        Log.d(RequestClient.class.getSimpleName(), "request: " + url.url().toString() + "\n method" + request.method());
        // The callback runs on an OkHttp background thread, not on the main thread.
        createHttpClient().newCall(request).enqueue(callback);
    }

}
