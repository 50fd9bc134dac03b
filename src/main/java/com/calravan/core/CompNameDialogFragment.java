/*
 * AlertDialog subclass that only forwards its context and adds an empty no-argument setView.
 */
package com.calravan.core;

import android.app.AlertDialog;
import android.content.Context;

public class CompNameDialogFragment extends AlertDialog {
    public CompNameDialogFragment(Context context) {
        super(context);
    }

    public void setView() {}
}
