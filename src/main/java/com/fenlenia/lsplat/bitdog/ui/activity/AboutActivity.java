/*
 * Shows the about screen, whose title bar's left button closes it, and whose two tappable views
 * each open WebActivity, passing 2 for the agree_user view and 1 for the agree_private view.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.view.TitleView;

public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TitleView mTitle = (TitleView) findViewById(R.id.about_title);
        mTitle.setTitle(R.string.about);
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AboutActivity.this.finish();
            }
        });

        // Both links call the same WebActivity.start and differ only in the integer argument, so
        // each view id must stay paired with its own number.
        findViewById(R.id.agree_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebActivity.start(AboutActivity.this,2);
            }
        });

        findViewById(R.id.agree_private).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebActivity.start(AboutActivity.this,1);
            }
        });
    }
}
