/*
 * One instance, bound to the application context, keeps the open Camera, its preview size and the
 * scan frame between calls. The order of use is openDriver, then startPreview, then
 * requestPreviewFrame once for each frame wanted, and finally stopPreview and closeDriver. Frames
 * arrive in the camera's own orientation. buildLuminanceSource expects one already turned to
 * portrait and maps the on-screen scan frame onto it.
 */
package com.fenlenia.lsplat.bitdog.tools.scanner;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;

import java.io.IOException;
import java.util.List;

/**
 * Owns the back camera while the scanner screen is open: opens it on a preview surface (portrait),
 * hands single preview frames to the decode handler and cuts the scan frame out of them.
 */
public class CameraManager {
    private static CameraManager cameraManager;

    private final Context context;
    private Camera camera;
    private Camera.Size previewSize;
    private Rect framingRect;

    private CameraManager(Context context) {
        this.context = context;
    }

    public static synchronized CameraManager get() {
        if (cameraManager == null) {
            cameraManager = new CameraManager(BitdogInterface.getInstance().getApplicationContext());
        }
        return cameraManager;
    }

    /**
     * Opens the camera and shows its preview on the holder's surface, turned for a portrait screen.
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        // A camera still open from an earlier call is reused. Camera.open() returns null when the
        // device has no back camera.
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
        }
        camera.setPreviewDisplay(holder);
        camera.setDisplayOrientation(90);
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        // Read after the focus change so it reflects the parameters now in force. Width and height
        // are as the camera delivers frames, before any rotation.
        previewSize = camera.getParameters().getPreviewSize();
        KLog.getInstance().d("CameraManager open, preview %dx%d", previewSize.width, previewSize.height).print();
    }

    public void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    public void stopPreview() {
        if (camera != null) {
            // Clears a pending one-shot callback first, so no frame reaches the decode handler
            // after the preview stops.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
        }
    }

    /**
     * Sends the next preview frame to the handler as message {@code what}: obj = the NV21 bytes,
     * arg1 = width, arg2 = height (camera orientation), as DecodeHandler reads it.
     */
    public void requestPreviewFrame(final Handler handler, final int what) {
        if (camera != null) {
            // One-shot: each call delivers a single frame, so the decoder must ask again for the
            // next one. Nothing is sent while no camera is open.
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera cam) {
                    handler.obtainMessage(what, previewSize.width, previewSize.height, data).sendToTarget();
                }
            });
        }
    }

    /**
     * The scan frame on the screen: a centred square of 5/8 of the screen width.
     */
    public Rect getFramingRect() {
        // Computed once and cached. On a 1080x1920 screen, side = 675, left = 202 and top = 622,
        // giving (202, 622, 877, 1297).
        if (framingRect == null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int side = dm.widthPixels * 5 / 8;
            int left = (dm.widthPixels - side) / 2;
            int top = (dm.heightPixels - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    /**
     * Cuts the scan frame out of a frame already turned to portrait (width x height) by scaling the
     * on-screen frame to the picture's size.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = getFramingRect();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Each edge is scaled by picture size over screen size and truncated. With the 1080x1920
        // frame above and a 720x1280 picture, the crop is 450x450 at (134, 414).
        int left = rect.left * width / dm.widthPixels;
        int top = rect.top * height / dm.heightPixels;
        int right = rect.right * width / dm.widthPixels;
        int bottom = rect.bottom * height / dm.heightPixels;
        return new PlanarYUVLuminanceSource(data, width, height, left, top, right - left, bottom - top);
    }
}
