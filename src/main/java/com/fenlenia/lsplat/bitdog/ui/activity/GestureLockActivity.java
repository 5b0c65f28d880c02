/*
 * Draws and checks a gesture lock pattern in one of three modes chosen by the lock_type extra:
 * setting a new pattern, unlocking, or removing the lock. The pattern and an on/off flag are kept
 * in StringCache under gesture_lock_passward and gesture_lock. onResume loads the stored pattern
 * for the unlock and remove modes, and the GestureLockView callback compares each finished drawing
 * against it. Setting needs two matching drawings, while unlocking or removing allows a limited
 * number of wrong drawings before sending the user to the login screen. Back is disabled, so the
 * screen closes through a drawing outcome, the forget link, or an early finish when the mode or
 * stored pattern is missing.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.view.TitleView;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.bitdog.widget.gestureLock.GestureLockView;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;

import org.greenrobot.eventbus.EventBus;

public class GestureLockActivity extends BaseActivity {

    /**
     * Mode values passed as the lock_type extra and switched on in onResume and the drawing
     * callback.
     */
    public static final int SET_LOCK = 910;
    public static final int UNLOCK = 911;
    public static final int CANCLE_LOCK = 912;
    /**
     * Activity 类型
     */
    private int mActivityType = -1;
    /**
     * First drawing in set mode, which the second drawing must equal.
     */
    private String first = "";
    /**
     * Stored pattern, loaded in onResume for the unlock and remove modes.
     */
    private String passwordString = "";
    /**
     * True after a valid first drawing in set mode; a mismatch resets it so the next drawing
     * starts over.
     */
    private boolean hasSetFirst = false;
    private TitleView mGestureTitle;
    private GestureLockView mLockView;
    private TextView mTextViewDesc;
    private TextView mTextViewForget;
    /**
     * From the to_main extra; when set, a successful unlock opens the main screen instead of
     * posting the unlock event.
     */
    private boolean mToMain;
    //错误次数
    private int errorCount = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_lock);
        initDate();
        initView();
    }

    private void initDate() {
        Intent intent = getIntent();
        mActivityType = intent.getIntExtra("lock_type", -1);
        mToMain = intent.getBooleanExtra("to_main", false);
        // A missing mode finishes the screen, but onCreate still builds the views, and onResume
        // sets nothing for -1.
        if (mActivityType == -1) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        switch (mActivityType) {
            case SET_LOCK:
                mGestureTitle.setTitle(R.string.set_gesture_lock);
                mTextViewDesc.setText(R.string.draw_unlock);
                mTextViewForget.setVisibility(View.INVISIBLE);
                break;
            case UNLOCK:
            case CANCLE_LOCK:
                mTextViewForget.setVisibility(View.VISIBLE);
                mGestureTitle.setTitle(R.string.unlock);
                mTextViewDesc.setText(R.string.draw_unlock);
                // Read on every resume; an empty value means no lock is stored, so there is
                // nothing to check against and the screen closes.
                passwordString = StringCache.getInstance().queryCache("gesture_lock_passward", "");
                if (TextUtils.isEmpty(passwordString)) {
                    finish();
                }
                break;
        }
    }

    private void initView() {
        mGestureTitle = (TitleView) findViewById(R.id.gesture_title);
        mLockView = (GestureLockView) findViewById(R.id.lock_view);
        mTextViewDesc = (TextView) findViewById(R.id.textView_desc);
        mTextViewForget = (TextView) findViewById(R.id.textView_forget);
        // The title shows no back button, in step with the disabled back key.
        mGestureTitle.setLeftButtonVisibility(View.INVISIBLE);
        mTextViewForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forgetting the pattern falls back to the login screen with argument 0.
                Action.startLoginActivity(GestureLockActivity.this, 0);
                finish();
            }
        });
        mLockView.setCallback(new GestureLockView.GestureLockCallback() {
            @Override
            public void onFinish(String password, GestureLockView.Result result) {
                switch (mActivityType) {
                    case SET_LOCK:
                        // Only the first drawing is length-checked; the second only has to equal
                        // it.
                        if (!hasSetFirst && password.length() < 4) {
                            //第一次绘制的点数少于4个
                            ToastUtils.ToastMessage(GestureLockActivity.this, getString(R.string.pwd_to_less));
                            hasSetFirst = false;
                            result.setRight(false);
                        } else if (!hasSetFirst) {
                            //记录第一次密码
                            first = password;
                            hasSetFirst = true;
                            mTextViewDesc.setText(R.string.draw_again);
                            result.setRight(true);
                        } else if (password.equals(first)) {
                            // Only a matching second drawing stores the flag and the pattern.
                            StringCache.getInstance().addCache("gesture_lock", "true");
                            StringCache.getInstance().addCache("gesture_lock_passward", password);
                            ToastUtils.ToastMessage(GestureLockActivity.this, getString(R.string.set_success));
                            finish();
                        } else {
                            mTextViewDesc.setText(R.string.draw_picture_discord);
                            result.setRight(false);
                            hasSetFirst = false;
                        }
                        break;
                    case UNLOCK:
                        if (password.equals(passwordString)) {
                            if (mToMain) {
                                Action.startMainActivity(GestureLockActivity.this);
                                result.setRight(true);
                                finish();
                            } else {
                                result.setRight(true);
                                Intent intent = new Intent();
                                intent.putExtra("unlock", true);
                                // Without to_main, the unlock is reported as an Intent with
                                // unlock=true posted on the default EventBus for a subscriber
                                // elsewhere.
                                EventBus.getDefault().post(intent);
                                finish();
                            }
                        } else {
                            result.setRight(false);
                            // errorCount starts at 3 and is shown before it is decreased, so wrong
                            // drawings show 3, 2 and 1 chances, and the fourth wrong drawing sends
                            // the user to login.
                            if (errorCount < 1) {
                                mTextViewDesc.setText(R.string.please_login_pwd);
                                Action.startLoginActivity(GestureLockActivity.this, 0);
                                finish();
                            } else {
                                mTextViewDesc.setText(String.format(getString(R.string.error_count_chance), errorCount--));
                            }
                        }
                        break;
                    case CANCLE_LOCK:
                        if (password.equals(passwordString)) {
                            result.setRight(true);
                            // Removing the lock clears both the flag and the stored pattern.
                            StringCache.getInstance().addCache("gesture_lock", "false");
                            StringCache.getInstance().addCache("gesture_lock_passward", "");
                            finish();
                        } else {
                            result.setRight(false);
                            if (errorCount < 1) {
                                mTextViewDesc.setText(R.string.please_login_pwd);
                                Action.startLoginActivity(GestureLockActivity.this, 0);
                                finish();
                            } else {
                                mTextViewDesc.setText(String.format(getString(R.string.error_count_chance), errorCount--));
                            }
                        }
                        break;
                }
            }
        });
    }

    /**
     * Left empty so the back key cannot bypass the lock.
     */
    @Override
    public void onBackPressed() {
    }
}
