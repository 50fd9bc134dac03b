/*
 * React Native module, registered under the name medamodal, that lets JavaScript open the app's
 * modal fragments on the current activity's fragment manager. Each show method builds a fresh
 * fragment, with the count dialog receiving its count in an arguments bundle. The
 * internet-disconnected dialog is a single instance kept for the module's lifetime and toggled
 * through a flag. getConstants exposes the two type strings to JavaScript, each mapped to itself.
 */
package com.calravan.modules.modal;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.HashMap;
import java.util.Map;

public class MedaModal extends ReactContextBaseJavaModule {
    private final String TYPE_LATE = "type_late";
    private final String TYPE_ELIMINATE = "type_eliminate";



    /**
     * A single reused instance, so the dismiss call in toggleInternetDisconnectedModal acts on the
     * same dialog that was shown.
     */
    private InternetDisconnected internetDisconnected;
    /**
     * Tracks whether the disconnected dialog was last opened, so a repeated open or close request
     * is ignored.
     */
    private boolean dialogOpened = false;

    public MedaModal(@Nullable ReactApplicationContext reactContext) {
        super(reactContext);

        internetDisconnected = new InternetDisconnected();
        internetDisconnected.setCancelable(false); //Prevent cancel by clicking outside.
    }

    @Override
    public @Nullable Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        constants.put(TYPE_LATE, TYPE_LATE);
        constants.put(TYPE_ELIMINATE, TYPE_ELIMINATE);

        return constants;
    }

    @Override
    public String getName() {
        return "medamodal";
    }

    @ReactMethod
    public void showEliminateModal() {
        MedaDialogEliminateFragment pw = new MedaDialogEliminateFragment();
        // The dialogs all use the same tag, the simple name of this class.
        pw.show(getCurrentActivity().getFragmentManager(), MedaModal.class.getSimpleName());
    }


    @ReactMethod
    public void showLateModal() {
        MedaDialogLateFragment pw = new MedaDialogLateFragment();
        pw.show(getCurrentActivity().getFragmentManager(), MedaModal.class.getSimpleName());
    }

    @ReactMethod
    public void showModal(int count) {
        MedaDialogFragment pw = new MedaDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("count", count);
        pw.setArguments(bundle);
        pw.show(getCurrentActivity().getFragmentManager(), MedaModal.class.getSimpleName());
    }

    @ReactMethod
    public void showSavedModal() {
        LifeUsedModal pw = new LifeUsedModal();
        pw.show(getCurrentActivity().getFragmentManager(), MedaModal.class.getSimpleName());
    }

    @ReactMethod
    public void showWinnerModal(String avatar, String each) {
        Bundle bundle = new Bundle();
        bundle.putString("Avatar", avatar);
        bundle.putString("Each", each);
    }

    @ReactMethod
    public void toggleInternetDisconnectedModal(boolean shouldOpen) {
        if(shouldOpen && !dialogOpened) {
            dialogOpened = true;
            internetDisconnected.show(getCurrentActivity().getFragmentManager(), MedaModal.class.getSimpleName());
        }

        if(!shouldOpen && dialogOpened) {
            dialogOpened = false;
            internetDisconnected.dismiss();
        }

    }
}
