/*
 * Developer-mode activity that takes its module name and extras from StaticMegaInfo and sends the
 * extras to JS as a JSON string.
 */
package com.calravan.core;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.obmera.megaextras.phonecall.MegaPhoneCallPackage;
import com.google.gson.Gson;
import com.calravan.core.react.AbsDeveloperActivityExp;

import java.util.HashMap;

public class MegaDeveloperActivity extends AbsDeveloperActivityExp {
    @Override
    protected HashMap<String, String> getExt() {
        return StaticMegaInfo.getExt();
    }

    @Override
    protected Bundle getInitialProps() {
        // The whole map becomes one string prop, e.g. {a=b} is sent as {"a":"b"} under megaExt.
        Bundle info = new Bundle();
        info.putString("megaExt", (new Gson()).toJson(this.getExt()));
        return info;
    }

    @Override
    @Nullable
    protected String getMainComponentName() {
        return StaticMegaInfo.getModuleName();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The base class handles the result first, then MegaPhoneCallPackage sees the same result.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MegaPhoneCallPackage.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
