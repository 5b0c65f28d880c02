/*
 * Starts FirstAgreeActivity and finishes at once, so this screen does not stay on the back stack
 * and Back from the next screen does not return here.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.fenlenia.lsplat.bitdog.base.BaseActivity;

/**
 * 进度条页面: the launcher. Hands on to the start-up agreement, which opens the main screen.
 * EventDetailActivity comes back here after a push with "bt_from_mob_push", which takes the same way.
 */
public class LoadingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, FirstAgreeActivity.class));
        finish();
    }
}
