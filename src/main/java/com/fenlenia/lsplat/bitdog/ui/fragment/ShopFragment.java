/*
 * Shows a shop web page in a WebView with JavaScript enabled and wide-viewport scaling, keeping
 * link navigation inside the view. It implements the PlayerView page and multiple listeners with
 * empty bodies, so it meets those interfaces without reacting to any player event. It registers
 * with the default EventBus when its view is created.
 */
package com.fenlenia.lsplat.bitdog.ui.fragment;

import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseFragment;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.fenlenia.lsplat.work.mode.FaceAttrInfo;
import com.fenlenia.lsplat.work.mode.FaceParseInfo;
import com.fenlenia.lsplat.work.mode.ImageInfo;
import com.pellarel.player.bean.TVideoFile;
import com.player.view.PlayerView;

import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ShopFragment extends BaseFragment implements View.OnClickListener, PlayerView.PageListener, PlayerView.MultipleListener {
    /**
     * Assigned in initView; null until onCreateView has run.
     */
    private WebView webView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_shop, container, false);
        initView(rootView);
        EventBus.getDefault().register(this);
        return rootView;
    }

    private void initView(View rootView) {
        // The settings below must be applied before loadUrl, so the first page already loads with
        // them.
        webView = rootView.findViewById(R.id.shop_web_view);
        webView.getSettings().setJavaScriptEnabled(true);//设置支持js
        webView.getSettings().setUseWideViewPort(true);//设置此属性，可任意比例缩放
        webView.getSettings().setLoadWithOverviewMode(true);//设置此属性，缩放webview中内容大小
        webView.setWebViewClient(new WebViewClient());//使网页不会跳到第三方浏览器中
        webView.loadUrl("https://shop.example/store/");//加载网址
    }

    /**
     * Reloads the current page; it needs onCreateView to have run, because webView is null before
     * that.
     */
    public void reloadView() {
        webView.reload();
    }

    public void onReceivedSslError(WebView webView, final SslErrorHandler mHandler, SslError error) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("ssl证书验证失败");
        builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                mHandler.proceed();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                mHandler.cancel();
            }
        });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    mHandler.cancel();
                    dialog.dismiss();
                    return true;
                }

                return false;
            }

        });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * This and every listener method after it have empty bodies, so player events are ignored
     * here.
     */
    @Override
    public void playCheckError(EqupInfo equpInfo, boolean falg) {

    }

    @Override
    public void playStatus(int i) {

    }

    @Override
    public void chooseIsPlaying(int i) {

    }

    @Override
    public void playScreenSize(int screenSize) {

    }

    @Override
    public void addClick() {

    }

    @Override
    public void favoritesStatus(boolean isFavorites) {

    }

    @Override
    public void allPlayStatus(boolean isAllPlay) {

    }

    @Override
    public void aiFaceCoordinateResult(List<FaceParseInfo> faceParseInfos) {

    }

    @Override
    public void stream(int stream) {

    }

    @Override
    public void playNum(int playNu, int stream) {

    }

    @Override
    public void isRecording(boolean isVideo) {

    }

    @Override
    public void takePhoto(ImageInfo imageInfo) {

    }

    @Override
    public void record(ImageInfo imageInfo) {

    }

    @Override
    public void playbackAllTime(List<TVideoFile> videoFileList) {

    }

    @Override
    public void playbackTime(Calendar calendar) {

    }

    @Override
    public void volume(boolean volume) {

    }

    @Override
    public void talkStatus(boolean isOpen) {

    }

    @Override
    public void languageChanged() {

    }

    @Override
    public void multiple(int zoomMultiple) {

    }

    @Override
    public void aiFaceAttrResult(FaceAttrInfo faceAttr) {

    }

}
