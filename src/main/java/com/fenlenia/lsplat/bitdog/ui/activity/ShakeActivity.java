/*
 * Runs a shake-to-search for devices on the local network. The accelerometer listener is
 * registered only between onResume and onPause; on a strong shake it starts a worker thread. The
 * worker vibrates twice, waits, asks the native player for local devices and posts SEARCHOVER to
 * MyHandler on the main looper. MyHandler stops the shake animation and either shows the
 * found-device row with its count or toasts that none were found; tapping that row hands the list
 * to SearchResultActivity. The sensor callback, the worker and the UI all share searchs, isShake
 * and timeMills.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.view.TitleView;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.work.mode.LocalDevice;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @描述: 设备摇一摇搜索
 */

public class ShakeActivity extends BaseActivity implements View.OnClickListener, SensorEventListener {
    /**
     * Message code the worker sends when a search ends; MyHandler acts specially only on this
     * value.
     */
    private static final int SEARCHOVER = 20180208;
    private TitleView mTitle;
    private ImageView mShakeImg;

    /**
     * Time the worker finished vibrating. Sensor events within 2000 ms of it are dropped.
     */
    private long timeMills = 0;

    private Vibrator vibrator = null;
    private SensorManager sensorManager = null;

    /**
     * The worker replaces this list with each search result, and it is cleared after being passed
     * on. It always holds an ArrayList, which lets onClick cast it for the Bundle.
     */
    private List<LocalDevice> searchs = new ArrayList<>();
    /**
     * True from shake detection until the worker's vibrations end, so one shake starts only one
     * worker.
     */
    private boolean isShake = false;

    private LinearLayout mFindDeviceLayout;
    private TextView deviceNum;

    private AnimationDrawable animationDrawable;

    private MyHandler handler = new MyHandler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shake);
        sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
    }

    private void initView() {
        mTitle = findViewById(R.id.shake_title);
        mShakeImg = findViewById(R.id.shake_img);
        mFindDeviceLayout = findViewById(R.id.find_device_layout);
        deviceNum = findViewById(R.id.device_num);

        mTitle.setTitle(getString(R.string.lan_search));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mFindDeviceLayout.setOnClickListener(this);
        mShakeImg.setImageResource(R.drawable.shake_animation);
        animationDrawable = (AnimationDrawable) mShakeImg.getDrawable();
        // Stopped so that the first frame shows until a shake starts the animation.
        animationDrawable.stop();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.find_device_layout:
                // At least one device is required. The row is hidden, and the list is cleared
                // after the result screen is started.
                if (searchs.size() < 1)
                    return;
                searchStatus(false);
                Intent intent = new Intent(ShakeActivity.this, SearchResultActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("searchs", (ArrayList<? extends Parcelable>) searchs);
                intent.putExtras(bundle);
                startActivity(intent);
                searchs.clear();
                break;
        }
    }

    //布局装换
    private void searchStatus(boolean find) {
        if (find) {
            mFindDeviceLayout.setVisibility(View.VISIBLE);
            deviceNum.setText(String.format(getString(R.string.shake_device_found), String.valueOf(searchs.size())));
        } else {
            mFindDeviceLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int sensorType = event.sensor.getType();

        //获取三个方向值
        float[] values = event.values;
        // Cooldown example: after a shake at T, the worker sets timeMills at about T+1100 ms once
        // its two sleeps end, so events are ignored until about T+3100 ms, roughly when the search
        // begins.
        if ((System.currentTimeMillis() - timeMills) < 2000 ){
            return;
        }

        if (sensorType == Sensor.TYPE_ACCELEROMETER) {

            // A magnitude over 17 on any single axis, in either direction, counts as a shake.
            if ((Math.abs(values[0]) > 17 || Math.abs(values[1]) > 17 || Math.abs(values[2]) > 17)) {//这里的（values[0] > 17）是摇晃的速度
                if (!isShake) {
                    isShake = true;
                    animationDrawable.start();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Vibration runs through runOnUiThread while the sleeps stay on
                                // the worker, giving two 200 ms pulses that start 600 ms apart.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        vibrator.vibrate(200);
                                    }
                                });

                                Thread.sleep(600);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        vibrator.vibrate(200);
                                    }
                                });

                                Thread.sleep(500);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        isShake = false;
                                    }
                                });
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // Set after the vibrations, so the 2000 ms cooldown counts from here.
                            // The sleep that follows delays the search by the same span.
                            timeMills = System.currentTimeMillis();
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // searchLocalDevices clears the old list first; this assignment then
                            // replaces it with the new result.
                            searchs = searchLocalDevices();
                            Message msg = new Message();
                            msg.what = SEARCHOVER;
                            handler.sendMessage(msg);

                        }
                    }).start();

                }

            }
        }
    }

    /**
     * Bound to the main looper, so the view changes triggered by the worker's message happen on
     * the UI thread.
     */
    class MyHandler extends Handler {

        private MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case SEARCHOVER:
                    // An empty result hides the row and shows a toast; otherwise the row is shown
                    // with the device count.
                    if (searchs.size() < 1) {
                        animationDrawable.stop();
                        searchStatus(false);
                        ToastUtils.showToast(ShakeActivity.this, getResources().getString(R.string.find_no_device), Toast.LENGTH_SHORT);
                    } else {
                        animationDrawable.stop();
                        searchStatus(true);
                    }
                    break;
                default:
                    animationDrawable.stop();
                    break;
            }

        }
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {


    }


    /**
     * Returns an empty list when the native call gives null or empty text.
     */
    private List<LocalDevice> searchLocalDevices() {
        searchs.clear();
        List<LocalDevice> localDeviceList = new ArrayList<>();
        String lan = NativeMediaPlayer.JniGetLocalDevices();
        if (!TextUtils.isEmpty(lan)) {
            localDeviceList = asyncDevice(lan);
        }
        return localDeviceList;
    }

    /**
     * Parses the devices array and skips entries for which LocalDevice.parse returns null; for
     * example, three entries with the second unparseable give two devices. On any exception, such
     * as a missing devices key, it returns the devices added before the failure.
     */
    protected List<LocalDevice> asyncDevice(String jsonString) {
        List<LocalDevice> localDeviceList = new ArrayList<>();
        try {
            JSONObject devices = new JSONObject(jsonString);
            JSONArray lans = devices.getJSONArray("devices");
            for (int i = 0; i < lans.length(); i++) {
                LocalDevice localDevice = LocalDevice.parse(lans.optJSONObject(i));
                if (localDevice != null) {
                    localDeviceList.add(localDevice);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return localDeviceList;
    }
}
