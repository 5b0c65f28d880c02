/*
 * Runs in two stages on one screen: a login form, then a tabbed player area. Logging in sends
 * command 2054 with the serial, user and password, and the player area appears once the reply
 * carries a device. The device field divides the stages: it is null until the first good reply,
 * after which further 2054 replies are ignored and the form stays hidden. Each tab shows the
 * fragment registered under its key in the one frame, passing it its own clone of the device. The
 * title's date picker and the players exchange EventClientRequestManager events: a picked day goes
 * out to the players, and full-screen orientation changes come back from them.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.bean.EventClientRequestManager;
import com.fenlenia.lsplat.bitdog.ui.dialog.MyDatePickerDialog;
import com.fenlenia.lsplat.bitdog.ui.fragment.SNPlaybackFragment;
import com.fenlenia.lsplat.bitdog.ui.fragment.SNPreViewFragment;
import com.fenlenia.lsplat.bitdog.ui.fragment.SnVrFragment;
import com.fenlenia.lsplat.bitdog.ui.view.TitleView;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.google.android.material.tabs.TabLayout;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Log in to one device by its serial number and the device's user and password (2054), then
 * watch it live, play back its recordings and, for a panorama camera, view it in VR.
 */
public class SnLoginActivity extends BaseActivity {
    /**
     * Fragment keys, also set as tab tags so a selected tab names the fragment to show.
     */
    private static final String PREVIEW_KEY = "sn_preview";
    private static final String PLAYBACK_KEY = "sn_playback";
    private static final String VR_KEY = "sn_vr";

    private TitleView mTitle;
    private View mForm;
    private EditText mSerial;
    private EditText mUser;
    private EditText mPwd;
    private TabLayout mTab;
    private FrameLayout mFrame;
    /** The device logged in to; null until then. */
    private EqupInfo device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sn_login);
        mTitle = findViewById(R.id.sn_login_title);
        mForm = findViewById(R.id.sn_login_form);
        mSerial = findViewById(R.id.sn_serial_edit);
        mUser = findViewById(R.id.sn_user_edit);
        mPwd = findViewById(R.id.sn_pwd_edit);
        mTab = findViewById(R.id.sn_play_tab);
        mFrame = findViewById(R.id.sn_play_frame);
        mTitle.setTitle(getString(R.string.serial_login));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.sn_login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    @Override
    public boolean hasFragment() {
        return true;
    }

    @Override
    public void addFragment() {
        // All three are registered even when the device gets no VR tab; the tabs alone decide
        // which ones can be shown.
        addFragment(PREVIEW_KEY, SNPreViewFragment.class);
        addFragment(PLAYBACK_KEY, SNPlaybackFragment.class);
        addFragment(VR_KEY, SnVrFragment.class);
    }

    @Override
    public int getFramentLayoutID(String key) {
        // Every key shares the one frame, so a newly shown player takes the place of the last.
        return R.id.sn_play_frame;
    }

    /**
     * The fields are checked in order and the first empty one is the only message shown.
     */
    private void login() {
        String serial = mSerial.getText().toString().trim();
        String user = mUser.getText().toString().trim();
        String pwd = mPwd.getText().toString().trim();
        if (TextUtils.isEmpty(serial)) {
            ToastUtils.ToastMessage(this, getString(R.string.dm_serial_null));
            return;
        }
        if (TextUtils.isEmpty(user)) {
            ToastUtils.ToastMessage(this, getString(R.string.device_account_null));
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.ToastMessage(this, getString(R.string.psw_null));
            return;
        }
        // The device is reached through the platform of a signed-in account.
        if (!"true".equals(BitdogInterface.getInstance().getData("islogin"))) {
            Action.startLoginActivity(this, -1);
            return;
        }
        // Serial A1, user u and password p give
        // {"device_id":"A1","account":"u","password":"p","valid":1,"save":0}; quote escapes any
        // quote marks typed into the fields.
        String params = String.format("{\"device_id\":%s,\"account\":%s,\"password\":%s,\"valid\":1,\"save\":0}",
                JSONObject.quote(serial), JSONObject.quote(user), JSONObject.quote(pwd));
        Result result = BitdogInterface.getInstance().exec(2054, params, 1);
        // The reply arrives later at getResult; the dialog is shown only for an accepted request.
        if (result.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    /**
     * 2054's reply carries the device when its user and password are right. Later 2054s come from
     * the players' account popup and are theirs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getResult(Result result) {
        if (result == null || result.getCmd() != 2054 || device != null) {
            return;
        }
        dismissProgressDialog();
        // Success also needs the object to be a device; a zero result carrying anything else falls
        // through to the error handler.
        if (result.getExecResult() == 0 && result.getObj() instanceof EqupInfo) {
            showDevice((EqupInfo) result.getObj());
        } else if (result.getExecResult() == 10016) {
            ToastUtils.ToastMessage(this, getString(R.string.device_account_password_error));
        } else if (result.getExecResult() == 10015) {
            ToastUtils.ToastMessage(this, getString(R.string.device_is_off));
        } else {
            handleError(result.getExecResult(), result.getCmd(), result.getObj());
        }
    }

    private void showDevice(EqupInfo info) {
        // Set first, so getResult ignores every later 2054 reply.
        device = info;
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is hidden because the form it served is going away.
        imm.hideSoftInputFromWindow(mPwd.getWindowToken(), 0);
        mForm.setVisibility(View.GONE);
        mTitle.setTitle(device.getDeviceName());
        mTab.addTab(mTab.newTab().setText(R.string.preview).setTag(PREVIEW_KEY));
        mTab.addTab(mTab.newTab().setText(R.string.playback).setTag(PLAYBACK_KEY));
        // Only a VR device gets the third tab.
        if (device.isVR()) {
            mTab.addTab(mTab.newTab().setText(R.string.vr).setTag(VR_KEY));
        }
        // Registered after the tabs are added: TabLayout selects the first tab added, so that
        // selection does not call showPlayer a second time.
        mTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showPlayer((String) tab.getTag());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        mTab.setVisibility(View.VISIBLE);
        mFrame.setVisibility(View.VISIBLE);
        // Preview is shown directly, matching the first tab that TabLayout has already selected.
        showPlayer(PREVIEW_KEY);
    }

    /**
     * Each player gets its own copy of the device, since the players set their play mode on it.
     */
    private void showPlayer(String key) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("sn_login_play_device_key", device.clone());
        showFragment(key, bundle);
        // The playback day is picked from the title, as on the main screen.
        mTitle.setToolImgVisible(PLAYBACK_KEY.equals(key));
        if (PLAYBACK_KEY.equals(key)) {
            mTitle.setToolImg(R.drawable.date_sel_3x);
            mTitle.setToolImgOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar calendar = Calendar.getInstance();
                    // Opens on today; dateListener turns the choice into the event for the
                    // playback fragment.
                    new MyDatePickerDialog(SnLoginActivity.this, dateListener, calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
                }
            });
        }
    }

    private final DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
            Calendar day = Calendar.getInstance();
            // DatePicker gives a zero-based month, as Calendar expects, so it passes straight
            // through; the time of day stays that of now.
            day.set(year, month, dayOfMonth);
            EventBus.getDefault().post(new EventClientRequestManager("select_time_sn_playback", day));
        }
    };

    /**
     * A player in full screen hides the title and the tabs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrientation(EventClientRequestManager event) {
        if ("orientation_landscape".equals(event.getAction())) {
            mTitle.setVisibility(View.GONE);
            mTab.setVisibility(View.GONE);
        } else if ("orientation_portrait".equals(event.getAction())) {
            mTitle.setVisibility(View.VISIBLE);
            // The tabs come back only once a device is shown; before login there are none to show.
            mTab.setVisibility(device == null ? View.GONE : View.VISIBLE);
        }
    }
}
