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

import java.util.Timer;
import java.util.TimerTask;

/**
 * A short notice that closes itself.
 */
public class LifeUsedModal extends DialogFragment {
    public LifeUsedModal() {
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The transparent window background leaves only the layout's own drawing visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.modal_life_used, container, false);
        return view;
    }

    @Override
    public void show(FragmentManager fm, String tag) {
        // If commit() throws, the timer is never scheduled.
        try {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(this, tag);
            ft.commit();

            // Dismisses 1500 ms (1.5 s) after showing. The task runs on the Timer's own thread, and
            // also when the host has saved its state by then.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    dismissAllowingStateLoss();
                }
            }, 1500);
        } catch (IllegalStateException e) {
            // The dialog is not shown when the transaction cannot be committed.
        }
    }
}
