package com.calravan;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.calravan.core.MegaDeveloperActivity;

public class MainActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts the developer host at once. The extra names the React component it should mount.
        Intent intent = new Intent(this, MegaDeveloperActivity.class);
        intent.putExtra("main_component_name", "TestReactAndroid");
        startActivity(intent);
    }
}
