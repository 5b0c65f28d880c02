// Stand-in for the vendor's native panorama (VR) renderer. The native GL library can't be had;
// this plain Java view draws the frames the NativeMediaPlayer stand-in hands it through its
// GLFrameRenderer, without a GL thread.
package com.android.opengles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;

import com.fenlenia.lsplat.work.mode.ImageInfo;
import com.xc.hdscreen.view.VideoAction;

/**
 * The panorama view. In gravity mode (eyeMode 3) the picture follows the phone's orientation; with
 * isRun set, runSmooth cruises it round.
 */
public class GLFrameSurface extends GLSurfaceView implements VideoAction, SensorEventListener {
    private static final long CRUISE_STEP = 40;
    public boolean isRun;
    private final SensorManager sensorManager;
    private GLFrameRenderer renderer;
    private volatile Bitmap frame;
    private final Runnable cruise = new Runnable() {
        @Override
        public void run() {
            if (isRun) {
                GLFrameRenderer.hDegrees = (GLFrameRenderer.hDegrees + 2) % 360;
                invalidate();
                postDelayed(this, CRUISE_STEP);
            }
        }
    };

    public GLFrameSurface(Context context) {
        super(context);
        setWillNotDraw(false);
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    /**
     * Keeps the renderer; frames are drawn on the view itself, no GL thread is started.
     */
    @Override
    public void setRenderer(Renderer renderer) {
        // GLSurfaceView's own setRenderer starts its GL thread and throws if a renderer is already
        // set, but this one may be called again, only replaces the renderer, and onDrawFrame never
        // runs.
        this.renderer = (GLFrameRenderer) renderer;
        postInvalidate();
    }

    /**
     * Starts cruising when isRun is set; it stops once isRun is cleared.
     */
    public void runSmooth() {
        removeCallbacks(cruise);
        post(cruise);
    }

    public void unRigisterListener() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (GLFrameRenderer.eyeMode == 3) {
            float[] rotation = new float[9];
            float[] orientation = new float[3];
            SensorManager.getRotationMatrixFromVector(rotation, event.values);
            SensorManager.getOrientation(rotation, orientation);
            GLFrameRenderer.hDegrees = (int) Math.toDegrees(orientation[0]);
            postInvalidate();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void showFrame(Bitmap frame) {
        this.frame = frame;
        postInvalidate();
    }

    @Override
    public boolean takePhoto(ImageInfo imageInfo) {
        return VideoAction.savePhoto(frame, imageInfo);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap shown = frame;
        if (shown != null && renderer != null) {
            renderer.draw(canvas, shown, getWidth(), getHeight());
        }
    }
}
