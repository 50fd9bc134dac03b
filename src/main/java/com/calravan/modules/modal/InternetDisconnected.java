/*
 * Dialog fragment that inflates the internet-disconnected layout over a transparent window
 * background, and whose show commits its own add transaction so that a commit refused with
 * IllegalStateException leaves the dialog hidden instead of ending the app.
 */
package com.calravan.modules.modal;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.calravan.R;

public class InternetDisconnected extends DialogFragment {
    public InternetDisconnected() {
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Clearing the window background lets only the inflated layout be drawn, without the
        // default dialog frame behind it.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.modal_internet_disconnected, container, false);
        return view;
    }

    @Override
    public void show(FragmentManager fm, String tag) {
        try {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(this, tag);
            ft.commit();
        } catch (IllegalStateException e) {
            // The dialog is not shown when the transaction cannot be committed.
        }
    }
}
