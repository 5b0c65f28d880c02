// Stand-in for the vendor's native renderer SDK (video views of the JNI player). The native
// library can't be had; this plain Java version draws the frames the NativeMediaPlayer stand-in
// hands it.
package com.xc.hdscreen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.os.Handler;

import com.fenlenia.lsplat.work.mode.ImageInfo;

/**
 * The view of one live or recorded video: shows the last frame through its GLRenderer.
 */
public class GLPlayView extends GLSurfaceView implements VideoAction {
    private final GLRenderer renderer;
    private volatile Bitmap frame;

    public GLPlayView(Context context, int playerId, int width, int height, Handler handler, String deviceId) {
        super(context);
        renderer = new GLRenderer(width, height);
        setWillNotDraw(false);
    }

    public GLRenderer getPlayGLRenderer() {
        return renderer;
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
        if (shown != null) {
            renderer.draw(canvas, shown, getWidth(), getHeight());
        }
    }
}
