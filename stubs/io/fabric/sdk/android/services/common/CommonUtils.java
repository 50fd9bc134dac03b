// Stand-in for the Fabric SDK's CommonUtils (not served by any registry): only
// resolveUnityEditorVersion, which the copied crashlytics files call.
package io.fabric.sdk.android.services.common;

import android.content.Context;

public class CommonUtils {
    /** The app's string resource unity_editor_version, or null when it has none. */
    public static String resolveUnityEditorVersion(Context context) {
        int id = context.getResources().getIdentifier("unity_editor_version", "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }
}
