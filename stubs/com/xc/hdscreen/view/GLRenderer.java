// Stand-in for the vendor's native renderer SDK (video views of the JNI player). The native
// library can't be had; this plain Java version draws the frames the NativeMediaPlayer stand-in
// hands it.
package com.xc.hdscreen.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Places the video in its view: the window set by renderVideo, in GL coordinates (origin at the
 * bottom left). A window larger than the view zooms in, a negative offset pans.
 */
public class GLRenderer {
    private int x;
    private int y;
    private int width;
    private int height;

    GLRenderer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void renderVideo(int playerId, int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Draws the frame in a view of viewHeight; the canvas may be larger than the view (a
     * screenshot of the window), so GL's bottom left is the view's, not the canvas's.
     */
    void draw(Canvas canvas, Bitmap frame, int viewWidth, int viewHeight) {
        int w = width > 0 ? width : viewWidth;
        int h = height > 0 ? height : viewHeight;
        int top = viewHeight - y - h;
        canvas.drawBitmap(frame, null, new Rect(x, top, x + w, top + h), null);
    }
}
