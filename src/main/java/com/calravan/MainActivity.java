/*
 * Starts the React Native developer host activity for the TestReactAndroid component as soon as
 * this activity is created.
 */
package com.calravan;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.calravan.core.MegaDeveloperActivity;
import com.calravan.core.StaticMegaInfo;

public class MainActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts the developer host at once, which mounts the component StaticMegaInfo names.
        StaticMegaInfo.setModuleName("TestReactAndroid");
        Intent intent = new Intent(this, MegaDeveloperActivity.class);
        // The component name travels twice, through StaticMegaInfo and as the main_component_name
        // extra, so both strings must be changed together.
        intent.putExtra("main_component_name", "TestReactAndroid");
        startActivity(intent);
    }
}
