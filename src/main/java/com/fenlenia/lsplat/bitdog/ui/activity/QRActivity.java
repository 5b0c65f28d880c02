/*
 * Runs a camera scan loop. Once the CAMERA permission is granted and the preview surface exists,
 * startScan opens CameraManager on the surface, starts a DecodeThread and requests one preview
 * frame. The decode side posts decode_succeeded or decode_failed to this screen's main-thread
 * handler: a failure requests the next frame, and a success stops the scan and passes the text on.
 * stopScan tears down the camera and the thread, and clearing decodeThread lets startScan run
 * again on resume.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.tools.scanner.CameraManager;
import com.fenlenia.lsplat.bitdog.tools.scanner.DecodeThread;
import com.fenlenia.lsplat.bitdog.ui.view.TitleView;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;

/**
 * Scans a device's QR or bar code with the camera. With startMode 509 the scanned text goes back
 * to the caller under "scan_result"; any other startMode is the add-device flow, which goes on to
 * bind the scanned serial number.
 */
public class QRActivity extends BaseActivity implements SurfaceHolder.Callback {

    /**
     * The startMode of a caller that only wants the scanned text back.
     */
    public static final int RETURN_SCAN_RESULT = 509;

    private TitleView mQrTitle;
    private SurfaceView mPreview;
    private int startMode;
    /**
     * Set and cleared by the surface callbacks; startScan waits for it because the camera needs a
     * ready surface to draw on.
     */
    private boolean hasSurface;
    /**
     * Set only by doAction once the permission request succeeds; while it is false the scan never
     * starts.
     */
    private boolean cameraGranted;
    /**
     * Non-null exactly while a scan runs; startScan and stopScan both use it as the running flag.
     */
    private DecodeThread decodeThread;

    /**
     * Receives DecodeHandler's answers on the UI thread: a found code ends the scan, a frame
     * without one asks the camera for the next frame.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == R.id.decode_succeeded) {
                handleDecode(((com.google.zxing.Result) msg.obj).getText());
            } else if (msg.what == R.id.decode_failed && decodeThread != null) {
                // The null check drops a late failure that arrives after stopScan, so no frame is
                // requested after the camera is closed.
                CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr);
        startMode = getIntent().getIntExtra("startMode", 0);
        initView();
        checkThePermisson(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION,
                getString(R.string.qr_camera_permission));
    }

    private void initView() {
        mQrTitle = (TitleView) findViewById(R.id.qr_title);
        mPreview = (SurfaceView) findViewById(R.id.qr_preview);
        mQrTitle.setTitle(getString(R.string.scan_serial_hint));
        mQrTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Adding a device can go on without the camera: the serial is typed in instead.
        if (startMode != RETURN_SCAN_RESULT) {
            mQrTitle.setTitleRightText(getString(R.string.qr_manual_input));
            mQrTitle.setRightTextOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Action.startSerialBindDeivceActivity(QRActivity.this, "", startMode, null, 0);
                    finish();
                }
            });
        }
        // The frame marks the part of the picture that is decoded.
        Rect rect = CameraManager.get().getFramingRect();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(rect.width(), rect.height());
        params.leftMargin = rect.left;
        params.topMargin = rect.top;
        findViewById(R.id.qr_scan_frame).setLayoutParams(params);
        // This callback is what sets hasSurface, so the first scan starts from surfaceCreated
        // rather than from here.
        mPreview.getHolder().addCallback(this);
    }

    /**
     * DecodeHandler sends its answers here.
     */
    public Handler getHandler() {
        return handler;
    }

    @Override
    public void doAction(int requestCode) {
        super.doAction(requestCode);
        if (requestCode == CAMERA_PERMISSION) {
            cameraGranted = true;
            // If the surface does not exist yet, startScan returns early and surfaceCreated starts
            // the scan later.
            startScan();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returns early until both flags are set; after a pause it restarts the scan that stopScan
        // ended.
        startScan();
    }

    @Override
    protected void onPause() {
        // Stopping before the base pause releases the camera while this screen is in the
        // background.
        stopScan();
        super.onPause();
    }

    /**
     * Opens the camera on the preview once both the permission and the surface are there.
     */
    private void startScan() {
        // The decodeThread check keeps a second call, such as from both onResume and
        // surfaceCreated, from opening the camera twice.
        if (!cameraGranted || !hasSurface || decodeThread != null) {
            return;
        }
        try {
            CameraManager.get().openDriver(mPreview.getHolder());
        } catch (Exception e) {
            KLog.getInstance().e("QRActivity open camera failed %s", e).print();
            ToastUtils.ToastMessage(this, getString(R.string.scan_error));
            // If the camera fails to open, the screen closes with a toast instead of showing an
            // empty preview.
            finish();
            return;
        }
        decodeThread = new DecodeThread(this);
        decodeThread.start();
        CameraManager.get().startPreview();
        // Only one frame is requested here; after each failed decode the handler asks for the next
        // single frame.
        CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
    }

    private void stopScan() {
        if (decodeThread == null) {
            return;
        }
        CameraManager.get().stopPreview();
        CameraManager.get().closeDriver();
        // The preview is stopped and the camera closed before the quit message, so no new frames
        // reach the decode thread; join then waits at most 500 ms for it to end.
        Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
        try {
            decodeThread.join(500);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the calling thread still sees the interruption.
            Thread.currentThread().interrupt();
        }
        decodeThread = null;
        // Drops answers the old thread posted before it quit, so a stale success or failure is not
        // handled after the stop.
        handler.removeMessages(R.id.decode_succeeded);
        handler.removeMessages(R.id.decode_failed);
    }

    private void handleDecode(String text) {
        // Stopping first clears decodeThread and pending answers, so no further decode can reach
        // this method before finish.
        stopScan();
        // The trimmed text is what gets returned or bound, so whitespace around the code is
        // dropped.
        String serial = text.trim();
        KLog.getInstance().d("QRActivity scanned %s startMode %d", serial, startMode).print();
        if (startMode == RETURN_SCAN_RESULT) {
            Intent data = new Intent();
            data.putExtra("scan_result", serial);
            setResult(RESULT_OK, data);
        } else {
            // Any startMode other than 509 is passed unchanged to the bind screen.
            Action.startSerialBindDeivceActivity(this, serial, startMode, null, 0);
        }
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        startScan();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag is cleared here; the camera is released by stopScan from onPause or after
        // a result.
        hasSurface = false;
    }
}
