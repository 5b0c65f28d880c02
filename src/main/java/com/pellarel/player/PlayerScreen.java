/*
 * Wraps one video tile of a multi-window player. The constructor looks up the tile's child views,
 * and callers then drive the tile through show/hide methods, through play, which mounts a
 * GLSurfaceView into the video container, and through reset or closePlay, which clear it. Taps on
 * the container and on the add button are forwarded to a single ScreenClickListener, and a time
 * window turns two close taps into a double-click event. Two-finger scrolls arrive through
 * doubleScroll and become a pan on the DevicePlayer stream that owns the mounted view.
 */
package com.pellarel.player;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlenia.lsplat.player.R;
import com.pellarel.lsapc.lsacore.BitdogInterface;

import java.util.Iterator;
import java.util.Map;

/**
 * 类描述:屏幕
 */
public class PlayerScreen implements VideoLayoutFrameLayout.DoubleScrollEventListener {
    /**
     * Layout sizes kept in the type field; this class only stores them through setType and returns
     * them through getType.
     */
    public static final int ONE_SCREEN_SIZE = 0x00;
    public static final int TWO_SCREEN_SIZE = 0x01;
    public static final int THR_SCREEN_SIZE = 0x02;
    public static final int FOUR_SCREEN_SIZE = 0x03;
    private static final String TAG = "Screen";
    private ViewGroup screen;
    //云台
    private View ptzLayout;
    //视频布局
    private VideoLayoutFrameLayout videoLayout;
    //监听器
    private ScreenClickListener listener;
    //添加按钮
    private ImageView addActionImg;
    //progressBar
    private ProgressBar loadingBar;
    //标题
    private TextView videoTitle;
    //录像状态
    private ImageView recordStatusImg;
    //码流切换
    private TextView videoQuality;
    //手机分辨率
    private int mPhoneScreenWidth;
    //normal 视频容器的宽度
    private int width;
    //normal 视频容器的高度
    private int height;
    //起播元素
    private GLSurfaceView glView;
    /**
     * A new tile starts as a one-screen layout until setType changes it.
     */
    private int type = ONE_SCREEN_SIZE;
    private DevicePlayer mPlayer;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void showPtz(boolean isShow) {
        ptzLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public boolean ptzIsShowing() {
        return ptzLayout.getVisibility() == View.VISIBLE;
    }

    public void showBDHD(boolean isShow) {
        videoQuality.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void setAddActionImgResource(int resource) {
        addActionImg.setImageResource(resource);
    }


    /**
     * Time in milliseconds of the previous tap on the video container; starting at 0 means the
     * first tap can never count as the second half of a double-click.
     */
    private long doubleClickTime = 0;

    /**
     * With a null view the constructor returns before init and before storing the player, so every
     * view field and mPlayer stay null.
     */
    public PlayerScreen(View screen, DevicePlayer player) {
        if (screen == null) {
            return;
        }
        init(screen);
        mPlayer = player;
    }

    private void init(View screen) {
        if (screen == null) {
            return;
        }
        // Full display width in pixels, read once here when the tile is built.
        WindowManager wm = (WindowManager) screen.getContext()
                .getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        this.mPhoneScreenWidth = metrics.widthPixels;

        this.screen = (ViewGroup) screen;
        ptzLayout = screen.findViewById(R.id.ptz_layout);
        videoLayout = screen.findViewById(R.id.video_layout1);
        // Of the two container ids, video_layout is hidden and video_layout1 is the one used for
        // playback, taps and gestures.
        screen.findViewById(R.id.video_layout).setVisibility(View.GONE);
        videoLayout.setVisibility(View.VISIBLE);
        addActionImg = screen.findViewById(R.id.add_video_img);
        loadingBar = screen.findViewById(R.id.videoprogress);
        videoTitle = screen.findViewById(R.id.video_item_title);
        recordStatusImg = screen.findViewById(R.id.play_status_img);
        videoQuality = screen.findViewById(R.id.video_quality);
        // Runs on every layout pass and is never removed, so width and height follow the
        // container's latest measured size; before the first pass both read 0.
        videoLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                width = videoLayout.getMeasuredWidth();
                height = videoLayout.getMeasuredHeight();
            }
        });


        addActionImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.addImgClickListener(PlayerScreen.this);
                }
            }

        });

        videoLayout.setDoubleScrollEventListener(this);
        // Every tap reports chooseScreenListener, and a tap within 250 ms of the previous tap also
        // reports screenDoubleClickListener. Example: taps at 1000 and 1200 ms differ by 200, so
        // the second tap fires the double-click; because doubleClickTime is updated on every tap,
        // a third tap at 1400 fires it again.
        videoLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This call is skipped while no listener has been set through
                // setScreenClickListener.
                if (listener != null) PlayerScreen.this.listener.chooseScreenListener(PlayerScreen.this);
                long currTime = System.currentTimeMillis();
                if (currTime - doubleClickTime < 250) {
                    if (listener != null) {
                        listener.screenDoubleClickListener(PlayerScreen.this);
                    }
                }
                doubleClickTime = currTime;
            }
        });
    }

    /**
     * Counts 0, 1 and 2 each set the quality label's text; any other count leaves the label
     * unchanged.
     */
    public void setStreamText(int count) {

        switch (count) {
            case 0:
                videoQuality.setText("");
                break;
            case 1:
                videoQuality.setText("");
                break;
            case 2:
                videoQuality.setText("");
                break;
        }

    }

    /**
     * A null argument is ignored rather than clearing the listener, so once a listener is set it
     * cannot be removed through this method.
     */
    public void setScreenClickListener(ScreenClickListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }

    /**
     * Replaces both click handlers set in init; the container handler installed here uses a 350 ms
     * double-tap window instead of 250 ms.
     */
    public void setClick() {
        addActionImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.addImgClickListener(PlayerScreen.this);
                }
            }

        });

        videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) PlayerScreen.this.listener.chooseScreenListener(PlayerScreen.this);
                long currTime = System.currentTimeMillis();
                if (currTime - doubleClickTime < 350) {
                    if (listener != null) {
                        listener.screenDoubleClickListener(PlayerScreen.this);
                    }
                }
                doubleClickTime = currTime;
            }
        });
    }

    /**
     * Two separate values with no link between them: getId and setId use id, while getID and setID
     * use ID.
     */
    private int id;
    private int ID;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getID() {
        return ID;
    }

    public void setID(int iD) {
        ID = iD;
    }

    public ViewGroup getScreen() {
        return screen;
    }

    public VideoLayoutFrameLayout getVideoLayout() {
        return videoLayout;
    }


    public ImageView getAddActionImg() {
        return addActionImg;
    }

    public ProgressBar getLoadingBar() {
        return loadingBar;
    }

    public TextView getVideoTitle() {
        return videoTitle;
    }

    public ImageView getRecordStatusImg() {
        return recordStatusImg;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public GLSurfaceView getGlView() {
        return glView;
    }

    /**
     * Returns the tile to its empty state: drops any mounted view, shows the add button, hides the
     * loading bar and the PTZ panel, and forgets glView so that doubleScroll stops acting.
     */
    public void reset() {
        if (videoLayout.getChildCount() > 0) {
            videoLayout.removeAllViews();
        }
        addActionImg.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);
        glView = null;
        showPtz(false);
        //重置画质显示
        setStreamText(2);

    }

    public void showChooseShape(boolean isChoose) {
        if (isChoose) {
            screen.setBackgroundResource(R.drawable.video_item_shape_two);
        } else {
            screen.setBackgroundResource(R.drawable.video_item_shape_one);
        }
    }

    /**
     * A null view does nothing. Otherwise the mounting runs as a task posted through
     * BitdogInterface, and glView is recorded only after the view has been added to the container.
     */
    public void play(final GLSurfaceView glView) {
        if (glView == null) return;
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                addActionImg.setVisibility(View.GONE);
                if (videoLayout.getChildCount() > 0) {
                    videoLayout.removeAllViews();
                }
                // A view can have only one parent, so glView is detached from its previous
                // container first; clearing that container also removes any other children it
                // held.
                ViewGroup vg = (ViewGroup) glView.getParent();
                if (vg != null) vg.removeAllViews();
                videoLayout.addView(glView);
                PlayerScreen.this.glView = glView;
            }
        }, 3);
    }

    public void closePlay() {
        reset();
    }

    public void setTitle(String title) {
        videoTitle.setText(title);
    }

    public void showLoadingBar(boolean isShow) {
        if (isShow) {
            loadingBar.setVisibility(View.VISIBLE);
            addActionImg.setVisibility(View.GONE);
        } else {
            loadingBar.setVisibility(View.GONE);
        }
    }

    public void showRecordingImg(boolean isShow) {
    }


    /**
     * Finds, by identity, the play id whose registered view is the one mounted here. It then
     * scales the gesture distances by that stream's configured size and the view size before
     * passing them to changedScreenXY. Nothing happens when no view is mounted, no player was
     * given, or no entry matches.
     */
    @Override
    public void doubleScroll(float distanceX, float distanceY, int vWidth, int vHeight, int screenWidth, int screenHeight) {
        if (glView == null) return;
        if (mPlayer == null) return;
        Map<Integer, GLSurfaceView> views = mPlayer.getViews();
        if (views == null) return;
        Iterator<Map.Entry<Integer, GLSurfaceView>> iterator = views.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, GLSurfaceView> next = iterator.next();
            if (next.getValue() == glView) {
                int playId = next.getKey();
                // Float division happens before the int cast: distanceX 100, a configured width of
                // 1920 and vWidth 960 give 100 / 1920 * 960 = 50.
                int scrollDistanceX = (int) (distanceX / mPlayer.getConfig(playId).getWidth() * vWidth);
                int scrollDistanceY = (int) (distanceY / mPlayer.getConfig(playId).getHeight() * vHeight);
                mPlayer.changedScreenXY(playId, scrollDistanceX, scrollDistanceY, screenWidth, screenHeight);
                return;
            }
        }
    }

    /**
     * Callbacks fired from this tile; within this class only addImgClickListener,
     * chooseScreenListener and screenDoubleClickListener are invoked.
     */
    public interface ScreenClickListener {

        //添加按钮的点击事件
        public void addImgClickListener(PlayerScreen scree);

        //通知手动切换的码流
        public void directChangeStream(int type);

        //选择窗口的事件
        public void chooseScreenListener(PlayerScreen screen);

        //放大画面
        public void scale(int screenWidth, int screenHeight);

        //双击全屏
        public void screenDoubleClickListener(PlayerScreen screen);
    }


}
