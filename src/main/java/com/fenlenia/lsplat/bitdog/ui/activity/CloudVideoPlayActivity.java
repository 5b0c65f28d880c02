/*
 * Plays one cloud video record from its URL and closes itself when playback ends.
 * startCouldVideoPlayActivity passes the record as a serializable extra, and onCreate closes the
 * screen when it is absent. Otherwise initView titles the screen with the device id and initData
 * starts streaming. The progress dialog shown in initData is removed by onPrepared or by the error
 * listener. On a configuration change the video and its container are resized together: full
 * screen in landscape, and 240 dp high with the status bar in portrait.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.view.TitleView;
import com.fenlenia.lsplat.bitdog.utils.SizeUtils;
import com.fenlenia.lsplat.work.mode.CloudVideoBean;

/**
 * 云服务视频播放
 */
public class CloudVideoPlayActivity extends BaseActivity implements MediaPlayer.OnPreparedListener{

    private TitleView mTitle;
    private CloudVideoBean mCouldVideoBean;
    private Context context;
    private VideoView mVideoView;
    private RelativeLayout mVideoRl;


    public static void startCouldVideoPlayActivity(Context context,CloudVideoBean couldVideoBean){
        // A null context starts nothing.
        if (context==null){
            return;
        }
        Intent intent = new Intent(context, CloudVideoPlayActivity.class);
        intent.putExtra("cloudVideoBean",couldVideoBean);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_video_play);
        context = this;
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("cloudVideoBean")) {
            mCouldVideoBean = (CloudVideoBean) intent.getSerializableExtra("cloudVideoBean");
        }
        // Without a record there is no URL to play, so the screen closes before any view is set
        // up.
        if (mCouldVideoBean == null) {
            finish();
            return;
        }

        initView();
        initData();
    }

    private void initView() {
        mTitle = (TitleView) findViewById(R.id.video_play_title);
        mVideoView = (VideoView) findViewById(R.id.videoView);
        mVideoRl = (RelativeLayout) findViewById(R.id.video_rl);

        mTitle.setTitle(mCouldVideoBean.getDevice_id());
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {

        showProgressDialog();

        Uri uri = Uri.parse(mCouldVideoBean.getVideo_url());
        MediaController mediaController = new MediaController(this);
        mVideoView.setMediaController(mediaController);

        //准备完成监听
        mVideoView.setOnPreparedListener(this);
        //播放完成监听
        mVideoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
        //错误监听
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Only the progress dialog is removed here; returning false leaves the error to
                // VideoView's own handling.
                dismissProgressDialog();
                return false;
            }
        });

        //准备播放
        mVideoView.setVideoURI(uri);
        // start() is called right after setVideoURI; VideoView begins playback once preparation
        // finishes, and onPrepared then removes the progress dialog.
        mVideoView.start();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape clears the force-not-fullscreen flag and adds fullscreen, and portrait does
        // the reverse, so each switch leaves exactly one of the two flags set.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            //设置大小 这里是设置全屏
            setVideoScreenSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            //取消强制非全屏
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            //隐藏状态栏 不然有一条黑色栏显示在顶部
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }else{
            //竖屏
            //设置大小 这里是设置普通尺寸
            setVideoScreenSize(ViewGroup.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(240,context));
            //取消全屏
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            //显示状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }

    }

    private void setVideoScreenSize(int width, int height) {
        //重新设置layoutparam 的大小然后setlayoutparam就可以了
        ViewGroup.LayoutParams mVideoParams = mVideoView.getLayoutParams();
        // The VideoView and the RelativeLayout around it receive the same width and height, so
        // both change size together.
        mVideoParams.width = width;
        mVideoParams.height = height;
        mVideoView.setLayoutParams(mVideoParams);

        ViewGroup.LayoutParams mRelativeParams = mVideoRl.getLayoutParams();
        mRelativeParams.width = width;
        mRelativeParams.height = height;
        mVideoRl.setLayoutParams(mRelativeParams);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        dismissProgressDialog();
    }

    class MyPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Reaching the end of the video closes the screen.
            finish();
        }
    }
}
