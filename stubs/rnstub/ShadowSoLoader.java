// Stand-in (Robolectric shadow) for SoLoader's set-up: the native libraries of React Native (JSC,
// the bridge) can't load on a JVM, so init puts SoLoader in its own test mode, where every
// loadLibrary call succeeds without loading anything.
package rnstub;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SoLoader.class)
public class ShadowSoLoader {
    @Implementation
    protected static void init(Context context, int flags) {
        SoLoader.setInTestMode();
    }
}
