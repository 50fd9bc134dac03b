// Stand-in (Robolectric shadow) for the native part of React Native's ReactInstanceManager: the
// JS engine and bridge need native libraries that can't load on a JVM. Where the real manager
// starts them on a new thread, this reads the bundle its JSBundleLoader names and keeps it, so the
// host code around it runs and a test can see which bundle the host loaded.
package rnstub;

import android.content.res.AssetManager;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.JSBundleLoader;
import com.facebook.react.bridge.JSBundleLoaderDelegate;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@Implements(ReactInstanceManager.class)
public class ShadowReactInstanceManager {
    /** The source URL of the bundle last loaded, and its text (null when it could not be read). */
    public String loadedBundleUrl;
    public String loadedBundle;

    @Implementation
    protected void runCreateReactContextOnNewThread(
            @ClassName("com.facebook.react.ReactInstanceManager$ReactContextInitParams") Object params) throws Exception {
        JSBundleLoader loader = (JSBundleLoader) params.getClass().getMethod("getJsBundleLoader").invoke(params);
        loader.loadScript(new JSBundleLoaderDelegate() {
            @Override
            public void loadScriptFromAssets(AssetManager assets, String assetUrl, boolean sync) {
                String name = assetUrl.replaceFirst("^assets://", "");
                try (InputStream in = assets.open(name)) {
                    load(assetUrl, in);
                } catch (IOException e) {
                    loadedBundleUrl = assetUrl;
                }
            }

            @Override
            public void loadScriptFromFile(String fileName, String sourceUrl, boolean sync) {
                try (InputStream in = new FileInputStream(fileName)) {
                    load(sourceUrl, in);
                } catch (IOException e) {
                    loadedBundleUrl = sourceUrl;
                }
            }

            @Override
            public void setSourceURLs(String deviceUrl, String remoteUrl) {
            }
        });
    }

    private void load(String url, InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        loadedBundleUrl = url;
        loadedBundle = new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
