/*
 * Reserves a gap of size pixels after every child in getItemOffsets and then fills exactly that
 * gap in onDraw, so the line never overlaps a row. The line is inset by the RecyclerView's padding
 * along its length.
 */
package com.fenlenia.lsplat.bitdog.widget.secondAryList;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a thin line after each row of a list: under it for a vertical list, to its right for a
 * horizontal one.
 */
public class RvDividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int COLOR_DIVIDER = 0xffe0e0e0;

    private final Paint paint = new Paint();
    private final int orientation;
    private final int size;

    /**
     * @param orientation LinearLayoutManager.VERTICAL (1) or HORIZONTAL (0)
     */
    public RvDividerItemDecoration(Context context, int orientation) {
        this.orientation = orientation;
        // Density is truncated and floored at 1: density 2.75 gives 2 px, and 0.75 gives 1 px.
        this.size = Math.max(1, (int) context.getResources().getDisplayMetrics().density);
        paint.setColor(COLOR_DIVIDER);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Any orientation other than VERTICAL is treated as horizontal.
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (orientation == LinearLayoutManager.VERTICAL) {
                // Drawn in onDraw, before the children, inside the gap below child.getBottom()
                // reserved by getItemOffsets.
                c.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(), child.getBottom() + size, paint);
            } else {
                c.drawRect(child.getRight(), parent.getPaddingTop(), child.getRight() + size, parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }
}
