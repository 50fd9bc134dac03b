/*
 * Launches and runs the player activity for an installed mini app. start checks the app folder's
 * manifest.json and index.android.bundle, reports the outcome through IPlayerResult, then calls
 * startInner. startInner builds an intent carrying app_path, main_component_name, package_id,
 * medaId and an ext JSON string, and starts this same activity with it; getPlayerIntent builds
 * that intent without starting it. Once running, the getters read the same extras back from the
 * launching intent, so the keys written and read here must stay identical.
 */
package com.calravan.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.calravan.model.Manifest;
import com.calravan.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class MegaPlayerActivity extends AbsPlayerActivity {

    @Override
    protected String getAppPath() {
        return getIntent().getExtras().getString("app_path");
    }

    @Override
    protected String getExt() {
        return getIntent().getExtras().getString("ext");
    }

    /**
     * Passes medaId to the React root as its only initial prop; getMedaId yields 0 when the
     * launching intent carries no medaId extra, because Bundle.getInt defaults to 0.
     */
    protected Bundle getInitialProps() {
        Bundle bundle = new Bundle();
        bundle.putInt("medaId", getMedaId());
        return bundle;
    }

    @Override
    protected String getMainComponentName() {
        return getIntent().getExtras().getString("main_component_name");
    }

    @Override
    protected Manifest getManifest() {
        String appPath = getIntent().getExtras().getString("app_path");
        // This is this package's own PackageManager, not Android's; the no-argument constructor is
        // enough because getManifest takes the full folder path, and it returns null when
        // manifest.json is missing or unparsable.
        PackageManager packageManager = new PackageManager();
        Log.d(MegaPlayerActivity.class.getSimpleName(), "getManifest: " + appPath);
        return packageManager.getManifest(appPath);
    }

    @Override
    protected int getMedaId() {
        return getIntent().getExtras().getInt("medaId");
    }

    /**
     * Builds the same extras as startInner and returns the intent instead of starting it, so the
     * caller chooses when and how to launch.
     */
    public Intent getPlayerIntent(Context context, String appPath, String mainComponentName, String packageID, boolean canReuseEngine, int medaId, @Nullable HashMap<String, String> ext) {
        final Intent intent = new Intent(context, MegaPlayerActivity.class);

        if (canReuseEngine) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                for (ActivityManager.AppTask task : am.getAppTasks()) {
                    Intent baseIntent = task.getTaskInfo().baseIntent;
                    MegaPlayerActivity.class.getName().equals(baseIntent.getComponent().getClassName());
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        }
        intent.putExtra("app_path", appPath);
        intent.putExtra("main_component_name", mainComponentName);
        intent.putExtra("package_id", packageID);
        intent.putExtra("medaId", medaId);

        // ext travels as a JSON object string such as {"k":"v"}, or as an empty string when the
        // map is null, so anything reading the ext extra must accept both forms.
        if (ext != null) {
            Gson gson = new Gson();
            intent.putExtra("ext", gson.toJson(ext));
        } else {
            intent.putExtra("ext", "");
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public interface IPlayerResult {
        void onSuccess();

        void onError(Throwable throwable);
    }

    /**
     * Both checks must pass before the launch: onSuccess is called first, then startInner. If
     * reading manifest.json throws an IOException, the trace is printed and the method returns
     * without calling either callback and without launching.
     */
    public void start(final Context context, final String appPath, String mainComponentName, final String packageID, boolean canReuseEngine, final int medaId, HashMap<String, String> ext, @Nullable final IPlayerResult playerResult) {
        try {
            String manifestStr = FileUtils.readFileToString(appPath + File.separator + "manifest.json");
            Gson gson = new Gson();
            Manifest manifest = gson.fromJson(manifestStr, Manifest.class);
            // A manifest whose SDK version code is above 68, for example 69, gets onError and no
            // launch; a code of 68 or lower continues to the bundle check.
            if (manifest.getMegaSDKVersionCode() > 68) {
                if (playerResult != null) {
                    playerResult.onError(new RuntimeException("Can't open the mini app. Cause: the version of mini app is behind the meda version. Solution update your meda version"));
                }
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // When index.android.bundle is missing, this activity is finished. The failure goes to
        // onError when a listener is given, and otherwise shows a toast.
        boolean isExist = (new File(appPath + File.separator + "index.android.bundle")).exists();
        if (!isExist) {
            if (playerResult != null) {
                playerResult.onError(new RuntimeException("Bundle doesn't exist"));
            } else {
                Toast.makeText(this, "Mega cant open the app", Toast.LENGTH_SHORT).show();
            }
            finish();
            return;
        }

        if (playerResult != null) {
            playerResult.onSuccess();
        }
        startInner(context, appPath, mainComponentName, packageID, canReuseEngine, medaId, ext);
    }


    public void startInner(Context context, String appPath, String mainComponentName, String packageID, boolean canReuseEngine, int medaId, @Nullable HashMap<String, String> ext) {
        final Intent intent = new Intent(context, MegaPlayerActivity.class);

        // With canReuseEngine on API 21 or later, the method returns without starting anything if
        // any app task's base activity is MegaPlayerActivity. Only when no such task is found does
        // the new intent get CLEAR_TOP and NEW_DOCUMENT.
        if (canReuseEngine) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                for (ActivityManager.AppTask task : am.getAppTasks()) {
                    Intent baseIntent = task.getTaskInfo().baseIntent;
                    if (MegaPlayerActivity.class.getName().equals(baseIntent.getComponent().getClassName())) {
                        return;
                    }
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            }
            // MULTIPLE_TASK is added whenever canReuseEngine is set, including below API 21, where
            // the task scan is skipped.
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        }
        intent.putExtra("app_path", appPath);
        intent.putExtra("main_component_name", mainComponentName);
        intent.putExtra("package_id", packageID);
        intent.putExtra("medaId", medaId);

        if (ext != null) {
            Gson gson = new Gson();
            intent.putExtra("ext", gson.toJson(ext));
        } else {
            intent.putExtra("ext", "");
        }
        context.startActivity(intent);

    }
}
