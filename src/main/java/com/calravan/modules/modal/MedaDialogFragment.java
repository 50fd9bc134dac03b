/*
 * Result dialog that reads a count from its arguments, shows it in a text view, and offers a share
 * button that sends a plain-text message with the count through a system chooser; the transparent
 * window, top icon, close view and guarded show work as in the other modal fragments.
 */
package com.calravan.modules.modal;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.calravan.R;

public class MedaDialogFragment extends DialogFragment {
    public MedaDialogFragment() {
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The arguments bundle is expected to carry the count under the key "count", as
        // MedaModal.showModal puts it; Bundle.getInt yields 0 if that key is missing.
        Bundle extrasBundle = this.getArguments();
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = inflater.inflate(R.layout.modal_meda, container, false);
        TextView modalCorrectAnswersTextView = (TextView)view.findViewById(R.id.modal_correct_answers);
        // Final so the share click listener below can capture it; for a count of 7 the label reads
        // 7 followed by the fixed suffix.
        final int count = extrasBundle.getInt("count");
        modalCorrectAnswersTextView.setText(count + " ትክክል መልስ");

        View modalTopIcon = view.findViewById(R.id.modal_top_icon);
        modalTopIcon.bringToFront();

        View closeModal = view.findViewById(R.id.closeModal);
        closeModal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MedaDialogFragment.this.dismiss();
            }
        });

        View shareHighScore = view.findViewById(R.id.shareHighScore);
        shareHighScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String shareText = "ሜዳ ሺ ላይ " + count + " ጥያቄዎችን መልሻለሁ። https://app.example/dl ላይ ሜዳን አውርደው አብረን እንጫወት።";
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                intent.setType("text/plain");
                // ACTION_SEND with EXTRA_TEXT and type text/plain lets any app that accepts shared
                // text be picked, and wrapping it in a chooser makes the user pick a target each
                // time instead of using a default.
                startActivityForResult(Intent.createChooser(intent, "ውጤትዎን ያጋሩ"), 0);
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
