/*
 * Dialog fragment for the eliminate case: it inflates its layout on a transparent window, raises
 * the top icon above sibling views, and dismisses itself when the close view is tapped; show adds
 * it through a committed transaction and skips showing when the commit throws
 * IllegalStateException.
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

public class MedaDialogEliminateFragment extends DialogFragment {
    public MedaDialogEliminateFragment() {
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.modal_meda_eliminate, container, false);
        View modalTopIcon = view.findViewById(R.id.modal_top_icon);
        // bringToFront moves the icon last in its parent's child order so it draws over any
        // siblings it overlaps.
        modalTopIcon.bringToFront();

        View closeModal = view.findViewById(R.id.closeModal);
        closeModal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The qualified this is needed because inside the anonymous listener a plain this
                // is the listener.
                MedaDialogEliminateFragment.this.dismiss();
            }
        });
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
