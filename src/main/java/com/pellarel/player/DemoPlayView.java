/*
 * startPlay puts a surface behind the centre image, registers for native messages and opens the
 * native player. Native messages then move the view from connecting to playing, or to an error
 * followed by stop, and closePlay or the next startPlay tear it down. player and connecting are
 * volatile because onHandleMsg writes them while UI code reads them. UI changes triggered by
 * native messages go to the main thread through BitdogInterface.post with mode 3. The VR view
 * modes change static fields of GLFrameRenderer, so they affect the renderer class as a whole, not
 * only this view.
 */
package com.pellarel.player;

import android.content.Context;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.opengles.GLFrameRenderer;
import com.android.opengles.GLFrameSurface;
import com.fh.lib.FHSDK;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.pellarel.player.bean.FrameSize;
import com.player.action.NativeHandler;
import com.xc.hdscreen.view.GLPlayView;
import com.xc.hdscreen.view.GLRenderer;
import com.xc.p2pVideo.NativeMediaPlayer;

/**
 * Plays one public demo device by its address, without an account, on its own native player.
 * A panorama (VR) demo is drawn by a GLFrameRenderer once its frame size is known and can be shown
 * in the VR view modes. The centre image shows while nothing plays.
 */
public class DemoPlayView extends FrameLayout implements NativeHandler.NativeMsgListener {

    public interface DemoPlayListener {
        void loading();

        void playSuccess();

        void error(int event, int errorCode, Object msg);

        void close();
    }

    /** Native player id of the demo; 1-16 are the grid players, 17 the backup download. */
    private static final int DEMO_PLAYER_ID = 18;
    private static final String DEMO_USER = "demo.user@mail.example";
    private final ImageView centerImage;
    private GLSurfaceView surface;
    private DemoPlayListener demoPlayListener;
    private volatile boolean player = false;
    private volatile boolean connecting = false;
    private String deviceName;
    private boolean isVR;
    private String streamType;

    public DemoPlayView(Context context) {
        this(context, null);
    }

    public DemoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        centerImage = new ImageView(context);
        addView(centerImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setCenterImage(int resId) {
        centerImage.setImageResource(resId);
    }

    public void setDemoPlayListener(DemoPlayListener demoPlayListener) {
        this.demoPlayListener = demoPlayListener;
    }

    /**
     * Plays the demo at deviceName; streamType "main" is the main stream, else the sub stream.
     */
    public void startPlay(String deviceName, boolean isVR, String streamType) {
        // DemoPlayActivity starts it from a thread of its own; the surface is added on the UI thread
        if (Looper.myLooper() != Looper.getMainLooper()) {
            post(() -> startPlay(deviceName, isVR, streamType));
            return;
        }
        // Anything already playing or connecting is stopped first, so switchStream and reConnect
        // can reuse this path without leaving a second surface or a second native player on
        // DEMO_PLAYER_ID.
        if (player || connecting) {
            stop();
        }
        this.deviceName = deviceName;
        this.isVR = isVR;
        this.streamType = streamType;
        // Registered before the native player is created so its first messages reach this view;
        // stop removes the listener again.
        NativeHandler.getInstance().addHandleMsgListener(this);
        // A panorama gets a GLFrameSurface whose renderer is attached only later, on message 7826.
        // Otherwise a GLPlayView is sized to the view's current width and height.
        surface = isVR ? new GLFrameSurface(getContext())
                : new GLPlayView(getContext(), DEMO_PLAYER_ID, getWidth(), getHeight(),
                NativeHandler.getInstance().getHandler(), deviceName);
        // Index 0 puts the surface below the centre image, which stays on top until playing hides
        // it.
        addView(surface, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        connecting = true;
        // "main" selects stream 0 and any other value, null included, selects 1. The last argument
        // is 1 for a panorama. Only the demo user is passed, with empty credentials.
        NativeMediaPlayer.getInstance().NativeCreateMediaPlayer(surface, 1, deviceName, "deviceId", 0,
                "main".equals(streamType) ? 0 : 1, DEMO_PLAYER_ID, 0, DEMO_USER, "", "", "", 0, isVR ? 1 : 0);
        NativeMediaPlayer.JniStartDirectVideo(DEMO_PLAYER_ID);
        if (demoPlayListener != null) {
            demoPlayListener.loading();
        }
    }

    public void switchStream(String deviceName, boolean isVR, String streamType) {
        startPlay(deviceName, isVR, streamType);
    }

    public void reConnect() {
        // Does nothing until a first startPlay has stored a device name.
        if (deviceName != null) {
            startPlay(deviceName, isVR, streamType);
        }
    }

    public boolean isPlayer() {
        return player;
    }

    public boolean isConnecting() {
        return connecting;
    }

    /**
     * Can be called when nothing plays: the flags reset, a missing surface is skipped, and the
     * centre image is shown again. It changes the view tree, so it must run on the main thread,
     * which is why the error path posts it.
     */
    private void stop() {
        NativeHandler.getInstance().removeHandleMsgListener(this);
        NativeMediaPlayer.JniCloseVideoPlay(DEMO_PLAYER_ID, "");
        player = false;
        connecting = false;
        if (surface instanceof GLFrameSurface) {
            ((GLFrameSurface) surface).isRun = false;
            ((GLFrameSurface) surface).unRigisterListener();
            // This static flag is set again only when a renderer is attached on message 7826.
            GLFrameRenderer.isPlayer = false;
        }
        if (surface != null) {
            removeView(surface);
            surface = null;
        }
        centerImage.setVisibility(VISIBLE);
    }

    public void closePlay() {
        stop();
        if (demoPlayListener != null) {
            demoPlayListener.close();
        }
    }

    /**
     * Draws the picture again in the size the view has after the screen turned.
     */
    public void hvChanged(int orientation) {
        KLog.getInstance().d("DemoPlayView hvChanged landscape = %s", orientation == Configuration.ORIENTATION_LANDSCAPE).print();
        // Posted to the view's queue so getWidth and getHeight are read after the pending layout
        // work for the new orientation.
        post(() -> {
            if (player && surface instanceof GLPlayView) {
                GLRenderer renderer = ((GLPlayView) surface).getPlayGLRenderer();
                if (renderer != null) {
                    renderer.renderVideo(DEMO_PLAYER_ID, 0, 0, getWidth(), getHeight());
                }
                NativeMediaPlayer.drawFrame(surface);
            }
        });
    }

    /**
     * mode is one of Player.VR_DEFAULT_MODE .. VR_CLOSE_XUNHANG_MODE, as for the grid players.
     */
    public void setVRMode(int mode) {
        // Only a playing panorama responds; other views, and modes outside 0 to 10, are ignored.
        if (!player || !(surface instanceof GLFrameSurface)) {
            return;
        }
        GLFrameSurface frameSurface = (GLFrameSurface) surface;
        // Both tables are indexed by mode: mode 5, for example, sets displayMode 4 and eyeMode 0.
        int[] displayModes = {0, 0, 0, 3, 0, 4, 5, 6, 7, 6, 0};
        int[] eyeModes = {0, 3, 0, 0, 2, 0, 0, 0, 0, 0, 2};
        if (mode < 0 || mode >= displayModes.length) {
            return;
        }
        GLFrameRenderer.displayMode = displayModes[mode];
        GLFrameRenderer.eyeMode = eyeModes[mode];
        // Only mode 4 can turn isRun on, and a second mode-4 call turns it off again; every other
        // mode switches it off.
        frameSurface.isRun = mode == 4 && !frameSurface.isRun;
        // Only modes 0, 1 and 9 touch the view angles or depth; other modes keep the values they
        // had.
        if (mode == 0) {
            GLFrameRenderer.vDegrees = 0;
            GLFrameRenderer.hDegrees = 0;
        } else if (mode == 1) {
            GLFrameRenderer.vDegrees = FHSDK.getMaxVDegress(GLFrameRenderer.hwin);
        } else if (mode == 9) {
            FHSDK.setImagingType(GLFrameRenderer.hwin, 1);
            GLFrameRenderer.depth = FHSDK.getMaxZDepth(GLFrameRenderer.hwin);
        }
        // runSmooth runs only after the display and eye fields above have been set.
        if (mode == 4 || mode == 10) {
            frameSurface.runSmooth();
        }
    }

    @Override
    public void onHandleMsg(Message msg) {
        switch (msg.what) {
            case 7650:
                if (msg.arg1 == DEMO_PLAYER_ID) {
                    playing();
                }
                break;
            case 7826:
                // Only the first frame-size message of a play counts: once player is true, later
                // ones are ignored, so the renderer is attached once. The renderer is set on the
                // main thread, while playing runs at once.
                if (msg.arg1 == DEMO_PLAYER_ID && msg.obj instanceof FrameSize && surface instanceof GLFrameSurface && !player) {
                    final FrameSize size = (FrameSize) msg.obj;
                    // The surface is captured here so the posted task attaches the renderer to
                    // this play's surface even if surface changes before the task runs.
                    final GLSurfaceView view = surface;
                    BitdogInterface.getInstance().post(() -> {
                        view.setRenderer(new GLFrameRenderer(getContext(), view, getWidth(), getHeight(),
                                NativeHandler.getInstance().getHandler(), size.getFrameWidth(), size.getFrameHeight()));
                        GLFrameRenderer.isPlayer = true;
                    }, 3);
                    playing();
                }
                break;
            case 40421:
                if (msg.arg1 == DEMO_PLAYER_ID) {
                    // stop changes the view tree, so it is posted to the main thread; the listener
                    // hears about the error right away, before stop has run.
                    BitdogInterface.getInstance().post(this::stop, 3);
                    if (demoPlayListener != null) {
                        demoPlayListener.error(msg.what, msg.arg2, msg.obj);
                    }
                }
                break;
        }
    }

    /**
     * Reached from 7650 and from the first 7826 of a panorama. playSuccess is called on the thread
     * that delivered the message; only the visibility change is posted to the main thread.
     */
    private void playing() {
        player = true;
        connecting = false;
        BitdogInterface.getInstance().post(() -> centerImage.setVisibility(GONE), 3);
        if (demoPlayListener != null) {
            demoPlayListener.playSuccess();
        }
    }
}
