/*
 * Entry screen for unbinding: a title with a back button, and an apply view that opens the unbind
 * application form through Action.startUnbindApplyActivity.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.view.TitleView;

public class UnBindActivity extends BaseActivity implements View.OnClickListener {


    private TitleView mTitle;
    private TextView mUnbindApply;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_un_bind);
        initView();
    }

    private void initView() {
        mTitle = (TitleView) findViewById(R.id.unbind_title);
        mUnbindApply = (TextView) findViewById(R.id.unbind_apply);

        mTitle.setTitle(getString(R.string.unbind_apply));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UnBindActivity.this.finish();
            }
        });
        mUnbindApply.setOnClickListener(this);

    }

    /**
     * This listener is set only on the apply view. The id check still limits the form launch to
     * that view.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.unbind_apply) {
            Action.startUnbindApplyActivity(UnBindActivity.this);
        }
    }
}
