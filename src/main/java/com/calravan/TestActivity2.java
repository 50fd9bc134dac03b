/*
 * Offers two View handlers for the activity_test2 screen. clicked starts MegaPlayerActivity
 * directly for the MovieStreaming bundle stored under the app's files directory. download gives
 * this package's PackageManager a callback that supplies the package URL, ID and version code 31.
 * When the file already exists or has just been downloaded, the callback opens MegaPlayerActivity
 * with the same set of extras.
 */
package com.calravan;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.calravan.core.MegaPlayerActivity;
import com.calravan.core.PackageManager;

import java.io.File;
import java.util.HashMap;

public class TestActivity2 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test2);
    }

    /**
     * Public, void and taking a single View, which is the form Android's android:onClick layout
     * attribute requires, so renaming it breaks any layout that refers to it.
     */
    public void clicked(View view)
    {
        // The player is created with new and given this activity as context. The bundle folder is
        // the files directory plus the bundle ID, so a files directory F gives F/MovieStreaming,
        // and the same string serves as ID and app name.
        MegaPlayerActivity megaPlayerActivity = new MegaPlayerActivity();
        String dataFolder = this.getFilesDir().getAbsolutePath();
        String bundleId = "MovieStreaming";
        String appName = "MovieStreaming";
        megaPlayerActivity.start(this, dataFolder + File.separator + bundleId, bundleId, appName, true, 0, new HashMap<String , String>(), null);

    }

    public void download(View view)
    {
        // This is com.calravan.core.PackageManager, not Android's, and it is rooted at the app's
        // files directory.
        PackageManager packageManager = new PackageManager(this.getFilesDir().getAbsolutePath());
        packageManager.downloadMDPPackage(new PackageManager.DownloadCallback() {
            @Override
            public void operationStarted() {

            }

            @Override
            public String getDownloadUrl() {
                return "https://firebasestorage.googleapis.com/v0/b/<PROJECT_ID>.appspot.com/o/MDP%2FMovieStreaingV.1.0.31.mdp?alt=media&token=<DOWNLOAD_TOKEN>";
            }

            @Override
            public String getPackageID() {
                return "MovieStreaming";
            }

            @Override
            public int getVersionCode() {
                return 31;
            }

            @Override
            public void onFileExist() {
                // FLAG_ACTIVITY_NEW_DOCUMENT, added only on API 21 and up, combined with
                // FLAG_ACTIVITY_MULTIPLE_TASK opens the player in a new document task each time
                // instead of reusing an existing one.
                Intent reactivityIntent = new Intent(TestActivity2.this, MegaPlayerActivity.class);

                reactivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    reactivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                }
                reactivityIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                // hashCode() here belongs to the anonymous callback, so the value differs between
                // callback instances.
                reactivityIntent.putExtra("test", "Test" + hashCode());
                reactivityIntent.putExtra("appName", "Test");
                reactivityIntent.putExtra("color", "#00FF00");

                reactivityIntent.putExtra("test", "Test" + hashCode());
                // Resolves to files directory/MovieStreaming, the same folder that clicked passes
                // to the player.
                reactivityIntent.putExtra("app_path", getFilesDir() + File.separator + getPackageID());
                reactivityIntent.putExtra("main_component_name", getPackageID());
                TestActivity2.this.startActivity(reactivityIntent);
            }

            @Override
            public void onDownloadComplete() {
                // Builds the same intent as onFileExist, so the two methods must be kept in step.
                Intent reactivityIntent = new Intent(TestActivity2.this, MegaPlayerActivity.class);
                reactivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    reactivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                }
                reactivityIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                reactivityIntent.putExtra("test", "Test" + hashCode());
                reactivityIntent.putExtra("appName", "Test");
                reactivityIntent.putExtra("color", "#00FF00");

                reactivityIntent.putExtra("test", "Test" + hashCode());
                reactivityIntent.putExtra("app_path", getFilesDir() + File.separator + getPackageID());
                reactivityIntent.putExtra("main_component_name", getPackageID());
                TestActivity2.this.startActivity(reactivityIntent);
            }

            @Override
            public void onDownloadError() {

            }
        });
    }
}
