/*
 * Extends DatePickerDialog so its window opens with the soft keyboard hidden and its onStop does
 * nothing.
 */
package com.fenlenia.lsplat.bitdog.ui.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

public class MyDatePickerDialog extends DatePickerDialog {

    public MyDatePickerDialog(Context context, OnDateSetListener callBack,
                              int year, int monthOfYear, int dayOfMonth) {
        super(context, callBack, year, monthOfYear, dayOfMonth);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }


    /**
     * Leaves the body empty without calling super.onStop, so the base class's stop handling is
     * skipped.
     */
    @Override
    protected void onStop() {

    }
}
