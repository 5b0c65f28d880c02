// Stand-in for the vendor's native panorama (VR) renderer. The native GL library can't be had;
// this plain Java version draws the frames the NativeMediaPlayer stand-in hands GLFrameSurface,
// in the view mode set on its static fields.
package com.android.opengles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Handler;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws a panorama frame. displayMode 0 shows the fisheye circle (turned by hDegrees), 4 two
 * unrolled halves, other modes the unrolled picture; eyeMode 2 splits the view in four. Parts are
 * drawn with a dark line between them.
 */
public class GLFrameRenderer implements GLSurfaceView.Renderer {
    public static int vDegrees;
    public static int hDegrees;
    public static int displayMode;
    public static int eyeMode;
    public static float depth;
    public static boolean isPlayer;
    /** Handle of the fisheye window FHSDK works on. */
    public static int hwin;
    private static GLFrameRenderer instance;
    private int frameWidth;
    private int frameHeight;

    public GLFrameRenderer(Context context, GLSurfaceView view, int viewWidth, int viewHeight, Handler handler,
                           int frameWidth, int frameHeight) {
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        hwin = System.identityHashCode(this);
        instance = this;
    }

    public static GLFrameRenderer getInstance() {
        return instance;
    }

    public void refreshFrameSize(int frameWidth, int frameHeight) {
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glClearColor(0f, 0f, 0f, 1f);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
    }

    /**
     * Draws in the view's own size; the canvas may be larger (a screenshot of the window).
     */
    void draw(Canvas canvas, Bitmap frame, int w, int h) {
        Rect source = new Rect(0, 0, Math.min(frameWidth, frame.getWidth()), Math.min(frameHeight, frame.getHeight()));
        if (eyeMode == 2) {
            for (int i = 0; i < 4; i++) {
                int left = (i % 2) * w / 2;
                int top = (i / 2) * h / 2;
                canvas.drawBitmap(frame, source, new Rect(left + 1, top + 1, left + w / 2 - 1, top + h / 2 - 1), null);
            }
        } else if (displayMode == 4) {
            canvas.drawBitmap(frame, source, new Rect(0, 0, w, h / 2 - 1), null);
            canvas.drawBitmap(frame, source, new Rect(0, h / 2 + 1, w, h), null);
        } else if (displayMode == 0) {
            canvas.save();
            Path circle = new Path();
            circle.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
            canvas.clipPath(circle);
            canvas.rotate(hDegrees, w / 2f, h / 2f);
            canvas.drawBitmap(frame, source, new Rect(0, 0, w, h), null);
            canvas.restore();
        } else {
            canvas.drawBitmap(frame, source, new Rect(0, 0, w, h), null);
        }
    }
}
