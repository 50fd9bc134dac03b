/*
 * Exposes four OCR calls to React Native under the name MegaOcrModule; each forwards its arguments
 * and the JavaScript promise to MegaService.megaServiceProvider, and the module settles no promise
 * itself.
 */
package com.obmera.megaextras.ocr;

import androidx.annotation.Nullable;

import com.obmera.megaextras.MegaService;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

public class MegaOcrModule extends ReactContextBaseJavaModule {

	public MegaOcrModule(ReactApplicationContext reactContext) {
		super(reactContext);
	}

	@Override
	public String getName() {
		return "MegaOcrModule";
	}
	
	@ReactMethod
	void downloadTrainedData(String language, Promise promise) {
		// Only this call also passes the current activity, which getCurrentActivity returns as
		// null when no activity is attached.
		MegaService.megaServiceProvider.OCR_downloadTrainedData(language, getCurrentActivity(), promise);
	}
	
	@ReactMethod
	void getAvailableTrainData(Promise promise) {
		MegaService.megaServiceProvider.OCR_getAvailableTrainData(promise);
	}
	
	@ReactMethod
	void isLocalCacheAvailable(String language, Promise promise) {
		MegaService.megaServiceProvider.OCR_isLocalCacheAvailable(language, promise);
	}

	@ReactMethod
	public void recognize(final String source, final String templatePath, @Nullable final ReadableMap options, final Promise promise) {
		MegaService.megaServiceProvider.OCR_recognize(source, templatePath, options, promise);
	}

}
