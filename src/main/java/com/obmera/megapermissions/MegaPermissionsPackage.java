/*
 * Registers a single MegaPermissionsModule built on the given React context, and no view managers.
 */
package com.obmera.megapermissions;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class MegaPermissionsPackage implements ReactPackage {

	@Override
	public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
		// singletonList gives an immutable one-element list, so it cannot be added to later.
		return Collections.<NativeModule>singletonList(new MegaPermissionsModule(reactContext));
	}

	@Override
	public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
		return Collections.emptyList();
	}
}
