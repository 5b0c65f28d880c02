/*
 * Keeps a private copy of the latest face list and redraws it as green outline rectangles on each
 * draw, with no scaling, so callers must pass boxes already in this view's pixel coordinates.
 */
package com.fenlenia.lsplat.bitdog.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fenlenia.lsplat.work.mode.FaceParseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Transparent overlay over the live picture that outlines the face boxes it is given, in view
 * pixels.
 */
public class DrawFacesView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<FaceParseInfo> faces = new ArrayList<>();

    public DrawFacesView(Context context) {
        this(context, null);
    }

    public DrawFacesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GREEN);
        // Two density-independent pixels, for example a 6-pixel line at density 3.
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * Replaces the boxes shown; null clears them.
     */
    public void updateFaces(List<FaceParseInfo> faceParseInfos) {
        // Copying means later changes to the caller's list are not drawn until the next update.
        faces = faceParseInfos == null ? new ArrayList<FaceParseInfo>() : new ArrayList<>(faceParseInfos);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // An empty list draws nothing, leaving the overlay fully transparent.
        for (FaceParseInfo face : faces) {
            canvas.drawRect(face.getLeft(), face.getTop(), face.getRight(), face.getBottom(), paint);
        }
    }
}
