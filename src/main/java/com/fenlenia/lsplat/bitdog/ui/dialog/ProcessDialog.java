/*
 * Extends Dialog to show process_dialog_layout; the one-argument constructor applies the
 * emptry_dialog style, and the other accepts any style.
 */
package com.fenlenia.lsplat.bitdog.ui.dialog;

import android.app.Dialog;
import android.content.Context;

import com.fenlenia.lsplat.bitdog.R;

public class ProcessDialog extends Dialog {

    public ProcessDialog(Context context) {
        this(context, R.style.emptry_dialog);
    }

    public ProcessDialog(Context context, int style) {
        super(context, style);
        setContentView(R.layout.process_dialog_layout);
    }
}
