/*
 * Lets the user pick one of five offset options ("0" to "+120"), shown as five text views, and
 * stores the pick when the title's right text is tapped. onCreate binds the views and listeners in
 * initView, then initData reads the cached value and highlights the matching option. Every
 * selection, whether from a tap or from initData, goes through setCheck. setCheck restyles all
 * five views and records the chosen string in itemPosition, which the right title text later
 * writes to StringCache before closing.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.view.TitleView;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;

public class DaylightActivity extends BaseActivity implements View.OnClickListener {
    private TitleView mTitle;
    private TextView mZone;
    private TextView mThirty;
    private TextView mSixty;
    private TextView mNinety;
    private TextView mMax;
    /**
     * Holds the selected option's string from list. It stays null until initData finds a cached
     * match or the user taps an option, and it is the value the finish text stores.
     */
    private String itemPosition;
    /**
     * Option strings in display order. Index i matches the i-th view handled in onClick and
     * setCheck (0 is mZone, 4 is mMax), so adding an option means changing all three places.
     */
    public String[] list = {"0",
            "+30",
            "+60",
            "+90",
            "+120"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daylight);

        // initView must run first, because initData calls setCheck, which restyles the views that
        // initView looks up.
        initView();
        initData();
    }

    private void initData() {
        // The value is read under the key "str", under which SettingActivity hands over the saved
        // "itemPosition" choice it shows; the finish button writes under "itemPosition".
        String str = StringCache.getInstance().queryCache("str", "0");
        // Compares the cached value with each entry by string equality; for example, a cached
        // "+60" matches index 2, so mSixty is highlighted. If no entry matches, nothing is
        // highlighted and itemPosition stays null until a tap.
        for (int i = 0; i < list.length; i++) {
            if (list[i].equals(str)){
                itemPosition = list[i];
                setCheck(i);
                break;
            }
        }
    }

    private void initView() {
        mTitle = (TitleView) findViewById(R.id.day_light_title);
        mZone = (TextView) findViewById(R.id.zone);
        mThirty = (TextView) findViewById(R.id.thirty);
        mSixty = (TextView) findViewById(R.id.sixty);
        mNinety = (TextView) findViewById(R.id.ninety);
        mMax = (TextView) findViewById(R.id.max);

        mTitle.setTitle(getString(R.string.daylight));
        mTitle.setTitleRightText(getString(R.string.finish));
        // The back button leaves without writing anything to StringCache.
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitle.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringCache.getInstance().addCache("itemPosition",itemPosition);
                finish();
            }
        });
        // All five options share this activity's onClick.
        mZone.setOnClickListener(this);
        mThirty.setOnClickListener(this);
        mSixty.setOnClickListener(this);
        mNinety.setOnClickListener(this);
        mMax.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Maps each option view's id to its index in list; any other id is ignored.
        switch (v.getId()){
            case R.id.zone:
                setCheck(0);
                break;
            case R.id.thirty:
                setCheck(1);
                break;
            case R.id.sixty:
                setCheck(2);
                break;
            case R.id.ninety:
                setCheck(3);
                break;
            case R.id.max:
                setCheck(4);
                break;
        }
    }

    /**
     * Accepts 0 to 4; any other index changes nothing. The chosen view gets white text and the
     * day_light_on background, and the other four get hint_text_color and day_light_off, so
     * exactly one option looks selected after each call. itemPosition is set to list[i] at the
     * same time; for example, setCheck(3) stores "+90".
     */
    private void setCheck(int i) {
        if (i == 0){
            mZone.setTextColor(getResources().getColor(R.color.white));
            mThirty.setTextColor(getResources().getColor(R.color.hint_text_color));
            mSixty.setTextColor(getResources().getColor(R.color.hint_text_color));
            mNinety.setTextColor(getResources().getColor(R.color.hint_text_color));
            mMax.setTextColor(getResources().getColor(R.color.hint_text_color));
            mZone.setBackgroundResource(R.drawable.day_light_on);
            mThirty.setBackgroundResource(R.drawable.day_light_off);
            mSixty.setBackgroundResource(R.drawable.day_light_off);
            mNinety.setBackgroundResource(R.drawable.day_light_off);
            mMax.setBackgroundResource(R.drawable.day_light_off);
            itemPosition = list[0];
        }
        if (i == 1){
            mZone.setTextColor(getResources().getColor(R.color.hint_text_color));
            mThirty.setTextColor(getResources().getColor(R.color.white));
            mSixty.setTextColor(getResources().getColor(R.color.hint_text_color));
            mNinety.setTextColor(getResources().getColor(R.color.hint_text_color));
            mMax.setTextColor(getResources().getColor(R.color.hint_text_color));
            mZone.setBackgroundResource(R.drawable.day_light_off);
            mThirty.setBackgroundResource(R.drawable.day_light_on);
            mSixty.setBackgroundResource(R.drawable.day_light_off);
            mNinety.setBackgroundResource(R.drawable.day_light_off);
            mMax.setBackgroundResource(R.drawable.day_light_off);
            itemPosition = list[1];
        }
        if (i == 2){
            mZone.setTextColor(getResources().getColor(R.color.hint_text_color));
            mThirty.setTextColor(getResources().getColor(R.color.hint_text_color));
            mSixty.setTextColor(getResources().getColor(R.color.white));
            mNinety.setTextColor(getResources().getColor(R.color.hint_text_color));
            mMax.setTextColor(getResources().getColor(R.color.hint_text_color));
            mZone.setBackgroundResource(R.drawable.day_light_off);
            mThirty.setBackgroundResource(R.drawable.day_light_off);
            mSixty.setBackgroundResource(R.drawable.day_light_on);
            mNinety.setBackgroundResource(R.drawable.day_light_off);
            mMax.setBackgroundResource(R.drawable.day_light_off);
            itemPosition = list[2];
        }
        if (i == 3){
            mZone.setTextColor(getResources().getColor(R.color.hint_text_color));
            mThirty.setTextColor(getResources().getColor(R.color.hint_text_color));
            mSixty.setTextColor(getResources().getColor(R.color.hint_text_color));
            mNinety.setTextColor(getResources().getColor(R.color.white));
            mMax.setTextColor(getResources().getColor(R.color.hint_text_color));
            mZone.setBackgroundResource(R.drawable.day_light_off);
            mThirty.setBackgroundResource(R.drawable.day_light_off);
            mSixty.setBackgroundResource(R.drawable.day_light_off);
            mNinety.setBackgroundResource(R.drawable.day_light_on);
            mMax.setBackgroundResource(R.drawable.day_light_off);
            itemPosition = list[3];
        }
        if (i == 4){
            mZone.setTextColor(getResources().getColor(R.color.hint_text_color));
            mThirty.setTextColor(getResources().getColor(R.color.hint_text_color));
            mSixty.setTextColor(getResources().getColor(R.color.hint_text_color));
            mNinety.setTextColor(getResources().getColor(R.color.hint_text_color));
            mMax.setTextColor(getResources().getColor(R.color.white));
            mZone.setBackgroundResource(R.drawable.day_light_off);
            mThirty.setBackgroundResource(R.drawable.day_light_off);
            mSixty.setBackgroundResource(R.drawable.day_light_off);
            mNinety.setBackgroundResource(R.drawable.day_light_off);
            mMax.setBackgroundResource(R.drawable.day_light_on);
            itemPosition = list[4];
        }
    }
}
