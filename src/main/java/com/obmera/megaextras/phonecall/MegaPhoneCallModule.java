/*
 * Places a phone call from JavaScript: call stores the encoded number in a static field, then
 * dials at once if CALL_PHONE is granted, or else asks for it and dials when the forwarded
 * permission result arrives. State is static, so the first module created is the one whose context
 * starts the call.
 */
package com.obmera.megaextras.phonecall;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class MegaPhoneCallModule extends ReactContextBaseJavaModule {

	private static MegaPhoneCallModule megaPhoneCallModule;
	private ReactApplicationContext reactContext;

	public MegaPhoneCallModule(ReactApplicationContext reactContext) {
		super(reactContext);

		// Only the first instance is kept, but each new instance writes its context into it, so
		// callIntent starts the activity from the most recently supplied context.
		if (megaPhoneCallModule == null) megaPhoneCallModule = this;
		megaPhoneCallModule.reactContext = reactContext;
	}

	@Override
	@NonNull
	public String getName() {
		return "MegaPhoneCall";
	}

	private static final int PERMISSIONS_REQUEST_ACCESS_CALL = 101;
	private static String number = "";

	@ReactMethod
	public void call(String _number) {

		// Uri.encode escapes characters such as '#' or spaces so they survive inside the tel: URI.
		number = Uri.encode(_number);

		if (ContextCompat.checkSelfPermission(this.getReactApplicationContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
			callIntent();
		} else {
			// No call is placed here; it waits for onRequestPermissionsResult with request code
			// 101, which only reaches this module when forwarded through MegaPhoneCallPackage.
			ActivityCompat.requestPermissions(getCurrentActivity(), new String[]{ Manifest.permission.CALL_PHONE }, PERMISSIONS_REQUEST_ACCESS_CALL);
		}
	}

	@SuppressLint("MissingPermission")
	private static void callIntent() {
		String uri = "tel:" + number;
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
		// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from an application
		// context, not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		megaPhoneCallModule.reactContext.startActivity(intent);
	}

	static void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

		if (requestCode == PERMISSIONS_REQUEST_ACCESS_CALL) {
			// Only the first result is checked, matching the single permission requested; a denial
			// leaves the stored number unused.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				callIntent();
			}
		}
	}

}
