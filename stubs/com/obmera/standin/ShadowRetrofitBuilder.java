// Host-side stand-in: points the API hosts that the app names as literals at this machine.
package com.obmera.standin;

import java.util.Map;
import java.util.TreeMap;
import okhttp3.HttpUrl;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import retrofit2.Retrofit;

/**
 * Rewrites a Retrofit base URL whose host is listed in the setting {@code meda.hosts}
 * ("host=url,host=url"; by default each literal API host goes to its path on {@code meda.server}).
 */
@Implements(Retrofit.Builder.class)
public class ShadowRetrofitBuilder {

    private static final String DEFAULT_HOSTS = "airtime-api.example=/airtime/,school-api.example=/school/,"
            + "api.school.example=/school/,api.events.example=/school/,uat.service.example=/api/";

    @RealObject private Retrofit.Builder realBuilder;

    @Implementation
    protected Retrofit.Builder baseUrl(String baseUrl) {
        // the HttpUrl overload is not shadowed: it runs Retrofit's own code
        return realBuilder.baseUrl(HttpUrl.get(map(baseUrl)));
    }

    static String map(String url) {
        HttpUrl parsed = HttpUrl.parse(url);
        String target = parsed == null ? null : hosts().get(parsed.host());
        return target == null ? url : target;
    }

    private static Map<String, String> hosts() {
        String server = System.getProperty("meda.server", "http://127.0.0.1:8765");
        Map<String, String> hosts = new TreeMap<>();
        for (String entry : System.getProperty("meda.hosts", DEFAULT_HOSTS).split(",")) {
            String[] pair = entry.split("=", 2);
            if (pair.length == 2) {
                hosts.put(pair[0].trim(), pair[1].startsWith("/") ? server + pair[1] : pair[1]);
            }
        }
        return hosts;
    }
}
