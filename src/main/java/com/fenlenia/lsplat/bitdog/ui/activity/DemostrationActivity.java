/*
 * Only shows the activity_demostration layout; it sets no listeners, loads no data and keeps no
 * state.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.os.Bundle;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;

public class DemostrationActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demostration);

    }



}
