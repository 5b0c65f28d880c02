/*
 * Lists the entries of the language_arrays resource in a RecyclerView through LanguageAdapter and
 * marks the saved choice. A tap stores the row index in StringCache under "language_key" and
 * passes it to MyUtils.setLanguage. The index is the only link between the stored value and a
 * language, so the array's order must stay stable. languageChanged redraws this screen's title in
 * the new language.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.adapter.LanguageAdapter;
import com.fenlenia.lsplat.bitdog.ui.view.TitleView;
import com.fenlenia.lsplat.bitdog.utils.MyUtils;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 语言选择界面
 * Tapping a row of language_arrays stores its index as "language_key" and shows the app in that
 * language at once.
 */
public class LanguageActivity extends BaseActivity {

    private TitleView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        initView();
    }

    private void initView() {
        mTitle = (TitleView) findViewById(R.id.language_title);
        mTitle.setTitle(getString(R.string.language));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RecyclerView list = (RecyclerView) findViewById(R.id.language_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        LanguageAdapter adapter = new LanguageAdapter(this, new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.language_arrays))));
        adapter.setOnItemClickListener(new LanguageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The value is saved before the language is applied, so screens reacting to the
                // change can read the new choice.
                StringCache.getInstance().addCache("language_key", String.valueOf(position));
                // The open screens, this one too, are told through "event_refresh_language".
                MyUtils.setLanguage(LanguageActivity.this, position);
            }
        });
        // -1 (never chosen) shows as the "auto" row.
        adapter.setChoosePosition(Math.max(0, Integer.parseInt(StringCache.getInstance().queryCache("language_key", "-1"))));
        list.setAdapter(adapter);
    }

    @Override
    public void languageChanged() {
        super.languageChanged();
        // After the base handling, the title string is looked up again so it shows in the newly
        // chosen language.
        mTitle.setTitle(getString(R.string.language));
    }
}
