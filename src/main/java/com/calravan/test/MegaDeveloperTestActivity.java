/*
 * Test screen that opens MegaDeveloperActivity with a component name typed into a text field and a
 * fixed set of sample user extras. On each tap it passes the name and the extras both as intent
 * extras and through the StaticMegaInfo setters, then starts the activity.
 */
package com.calravan.test;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.calravan.R;
import com.calravan.core.MegaDeveloperActivity;
import com.calravan.core.StaticMegaInfo;
import com.calravan.util.Constants;

import java.util.HashMap;
import java.util.Map;

public class MegaDeveloperTestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mega_developer_test);

        EditText appName = findViewById(R.id.appName);

        Button loadApp = findViewById(R.id.loadApp);

        loadApp.setOnClickListener(v -> {
            // Read when the button is clicked, so the current text is used; an empty field passes
            // an empty name.
            String _appName = appName.getText().toString();

            // Declared as a HashMap so that the casts below can pass it as a Serializable extra,
            // since the Map interface itself is not Serializable.
            Map<String, Object> extras = new HashMap<>();

            extras.put("userId", "1");
            extras.put("firstName", "Jane");
            extras.put("lastName", "Doe");

            Intent startApp = new Intent(MegaDeveloperTestActivity.this, MegaDeveloperActivity.class);
            startApp.putExtra(Constants.MAIN_COMPONENT_NAME, _appName);
            startApp.putExtra(Constants.EXT, (HashMap) extras);
            StaticMegaInfo.setModuleName(_appName);
            StaticMegaInfo.setExt((HashMap) extras);

            startActivity(startApp);
        });

    }

}
