/*
 * Registers MegaPhoneCallModule with React Native, adds no view managers, and relays permission
 * results from the host into the module so a pending call can proceed.
 */
package com.obmera.megaextras.phonecall;

import androidx.annotation.NonNull;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MegaPhoneCallPackage implements ReactPackage {

	@Override
	public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
		return Collections.emptyList();
	}

	@Override
	public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
		List<NativeModule> modules = new ArrayList<>();

		modules.add(new MegaPhoneCallModule(reactContext));

		return modules;
	}

	/**
	 * Public entry point for the host's onRequestPermissionsResult; the module's handler is
	 * package-private, so code outside this package reaches it only through here.
	 */
	public static void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		MegaPhoneCallModule.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

}
