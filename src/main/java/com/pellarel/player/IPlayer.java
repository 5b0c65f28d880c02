/*
 * Defines the contract for a player that drives several screens at once, each addressed by an
 * integer index, and the integer codes callers and implementations exchange with it. Callers set
 * up a screen with createPlayer and a PlayerConfig, then use that same index to take photos,
 * record, toggle voice, scale, reconnect, change parameters, fetch its GLSurfaceView or config,
 * and close it. Constants cover pan, tilt, zoom, focus and menu commands, error and stream-change
 * results, scale modes and scale actions. The constant groups are separate code spaces whose
 * values overlap, so a bare number only has meaning next to the method or event that carries it.
 */
package com.pellarel.player;

import android.opengl.GLSurfaceView;

import java.util.Map;

public interface IPlayer {

    /**
     * up start
     */
    int PTZCONTROLTYPE_UP_START = 0X0001;
    /**
     * up stop
     */
    int PTZCONTROLTYPE_UP_STOP = 0X0002;
    /**
     * down start
     */
    int PTZCONTROLTYPE_DOWN_START = 0X0003;
    /**
     * down stop
     */
    int PTZCONTROLTYPE_DOWN_STOP = 0X0004;
    /**
     * left start
     */
    int PTZCONTROLTYPE_LEFT_START = 0X0005;
    /**
     * left stop
     */
    int PTZCONTROLTYPE_LEFT_STOP = 0X0006;
    /**
     * right start
     */
    int PTZCONTROLTYPE_RIGHT_START = 0X0007;
    /**
     * right stop
     */
    int PTZCONTROLTYPE_RIGHT_STOP = 0X0008;
    /**
     * upleft start
     */
    int PTZCONTROLTYPE_UPLEFT_START = 0X0009;
    /**
     * upleft stop
     */
    int PTZCONTROLTYPE_UPLEFT_STOP = 0X000a;
    /**
     * upright start
     */
    int PTZCONTROLTYPE_UPRIGHT_START = 0X000b;
    /**
     * upright stop
     */
    int PTZCONTROLTYPE_UPRIGHT_STOP = 0X000c;
    /**
     * downleft start
     */
    int PTZCONTROLTYPE_DOWNLEFT_START = 0X000d;
    /**
     * downleft stop
     */
    int PTZCONTROLTYPE_DOWNLEFT_STOP = 0X000e;
    /**
     * downright start
     */
    int PTZCONTROLTYPE_DOWNRIGHT_START = 0X000f;
    /**
     * downright stop
     */
    int PTZCONTROLTYPE_DOWNRIGHT_STOP = 0X0010;
    /**
     * zoomwide start
     */
    int PTZCONTROLTYPE_ZOOMWIDE_START = 0X0011;
    /**
     * zoomwide stop
     */
    int PTZCONTROLTYPE_ZOOMWIDE_STOP = 0X0012;

    /**
     * zoomtele start
     */
    int PTZCONTROLTYPE_ZOOMTELE_START = 0X0013;
    /**
     * zoomtele stop
     */
    int PTZCONTROLTYPE_ZOOMTELE_STOP = 0X0014;

    /**
     * focusnear start
     */
    int PTZCONTROLTYPE_FOCUSNEAR_START = 0X0015;
    /**
     * focusnear stop
     */
    int PTZCONTROLTYPE_FOCUSNEAR_STOP = 0X0016;
    /**
     * focusfar start
     */
    int PTZCONTROLTYPE_FOCUSFAR_START = 0X0017;
    /**
     * focusfar stop
     */
    int PTZCONTROLTYPE_FOCUSFAR_STOP = 0X0018;
    /**
     * enter the current menu
     */
    int PTZCONTROLTYPE_ENTER_MENU = 0X0019;
    /**
     * invalid
     */
    int PTZCONTROLTYPE_INVALID = 0;



    /**
     * Result and error codes; CHANGE_STREAM_FAILED is 0, the same value as PTZCONTROLTYPE_INVALID,
     * EN_LARGE_SCALE and SCALE_START, so the context a value comes from decides its meaning.
     */
    int NO_PERMISSION_ERROR = 0x8C;
    int CHANGE_STREAM_SUCCESS = 1;
    int CHANGE_STREAM_FAILED = 0;

    int NO_DEVICE_ERROR = 0x1B5;

    int EN_LARGE_SCALE = 0;
    int EN_SMALL_SCALE = 1;

    /**
     * Upper count of screens, held here as 16; nothing in this interface checks an index against
     * it.
     */
    int MAX_SCREEN = 16;

    /**
     * The index given here is the key every other per-screen method in this interface takes, so
     * later calls must reuse it.
     */
    void createPlayer(PlayerConfig config, int index);

    void closePlayer(int index);

    void clear();

    boolean takePhoto(int index);

    boolean startRecord(int index);

    boolean isRecording(int index);

    boolean stopRecord(int index);

    boolean openVoice(int index);

    boolean closeVoice(int index);

    void scale(int index, int action, int scale);

    void changScreenParams(int index, PlayerConfig config);

    /**
     * Keys are Integer, the same type as the index parameters, and each value is a GLSurfaceView
     * like the one getPlayerView returns for a single index.
     */
    Map<Integer, GLSurfaceView> getViews();

    void reConnection(int index);

    void closeAll();

    public GLSurfaceView getPlayerView(int index);

    public PlayerConfig getConfig(int index);

    /**
     * 检查密码错误
     */
    int CHECK_PASSWORD_ERROR = 0x66;

    /**
     * 回放时间段为空错误
     */
    int RECORD_PERIOD_EMPTY = 0x67;

    /**
     * 播放失败错误
     */
    int PLAY_ERROR = 0x68;

    /**
     * Scale actions 0x00 to 0x06 form their own range apart from the PTZCONTROLTYPE codes; for
     * example 0x02 is TURN_UP_SCALE here but PTZCONTROLTYPE_UP_STOP above.
     */
    int SCALE_START = 0x00;
    int SCALE_STOP = 0x01;

    /* 向上调整 */
    int TURN_UP_SCALE = 0x02;
    /* 向下调整 */
    int TURN_DOWN_SCALE = 0x03;
    /* 向左调整 */
    int TURN_LEFT_SCALE = 0x04;
    /* 向右调整 */
    int TURN_RIGHT_SCALE = 0x05;

    /* 进入菜单 */
    int ENTER_MENU_SCALE = 0x06;
}
