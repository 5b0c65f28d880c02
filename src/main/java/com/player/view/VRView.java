/*
 * Sets up PlayerView as a one-cell grid for a panorama device and routes its play, VR-mode and
 * frame calls to that cell. The play mode set by setSmartDevice decides whether playAll runs the
 * cell's own play action or the inherited grouped open. vrModeSwitch reaches only a chosen cell
 * whose player exists. hideFilter takes effect on every later layout pass, so cells laid out
 * afterwards lose their frame too.
 */
package com.player.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

import com.player.action.Player;

/**
 * A single play cell for panorama (VR) devices, play mode 4, whose picture can be shown in the
 * player's VR view modes; with smart device 1 it plays the device as live video with the AI face
 * data (play mode 1).
 */
public class VRView extends PlayerView {
    /**
     * Once set, it is never cleared; onLayout reads it on every pass.
     */
    private boolean hideFilter = false;

    public VRView(Context context) {
        this(context, null);
    }

    public VRView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Together with the span count of 1 below, the grid shows a single cell.
        screenSize = 1;
        multiSize = 1;
        ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanCount(1);
        setPlayMode(4);
    }

    @Override
    public void setSmartDevice(int smartDevice) {
        super.setSmartDevice(smartDevice);
        // Any value other than 1, including 0, falls back to play mode 4.
        setPlayMode(smartDevice == 1 ? 1 : 4);
    }

    /**
     * A panorama cell opens alone, through its own play action: Player then shows it on a
     * GLFrameSurface whose GLFrameRenderer takes the view modes. The grouped open of the live grid
     * gives it a plain video view that no view mode reaches.
     */
    @Override
    public void playAll() {
        if (getPlayMode() != 4) {
            super.playAll();
            return;
        }
        // The cell list is read only when the runnable runs, 200 ms later on the UI thread, so
        // cells bound in the meantime are included.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (ScreenView cell : cells()) {
                    cell.action(ScreenView.PLAY_ACTION);
                }
            }
        }, 200);
    }

    /**
     * mode is one of Player.VR_DEFAULT_MODE .. VR_CLOSE_XUNHANG_MODE.
     */
    public void vrModeSwitch(int mode) {
        ScreenView choose = chosen();
        Player player = choose == null ? null : choose.getPlayer();
        // Nothing happens when no cell is chosen or when the chosen cell has no player yet.
        if (player != null) {
            player.setVRMode(mode);
        }
    }

    /**
     * The cell shows no frame when chosen.
     */
    public void hideFilter() {
        hideFilter = true;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Applied after the inherited layout on every pass, so the cells present after each layout
        // are covered.
        if (hideFilter) {
            for (ScreenView cell : cells()) {
                cell.hideFilter();
            }
        }
    }

    /**
     * Called after the screen turned: the cell is shown in its new size and plays.
     */
    public void hvChanged() {
        // Posted, so refreshCells runs later on the UI thread, after the current message, rather
        // than inside the caller.
        post(new Runnable() {
            @Override
            public void run() {
                refreshCells();
            }
        });
    }
}
