/*
 * Shows the user's profile from the shared "userInfo" data and lets the user change the avatar.
 * Tapping the head image opens PicChangePopup. Its album and camera entries go through permission
 * checks that come back as doAction 3 and 4, and both kinds of picture are cropped with UCrop in
 * onActivityResult. The cropped image is decoded into photo, compressed by Luban into tempDir and
 * sent as command 2029. getResult then shows photo in both image views and stores the compressed
 * path in the shared UserInfo. Nickname, real name and password changes open other activities
 * through Action.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.view.CircleImageView;
import com.fenlenia.lsplat.bitdog.ui.view.TitleView;
import com.fenlenia.lsplat.bitdog.utils.MediaUtils;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.bitdog.widget.pop.PicChangePopup;
import com.fenlenia.lsplat.work.file.FileManager;
import com.fenlenia.lsplat.work.mode.UserInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileNotFoundException;

import org.greenrobot.eventbus.Subscribe;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class UserMessageActivity extends BaseActivity implements View.OnClickListener {
    private TitleView mUseMsgTitle;
    private ImageView mBackgroundImg;
    private CircleImageView mHeadImg;
    private TextView mNameNick;
    private LinearLayout mNicknameRel;
    private TextView mNameReal;
    private LinearLayout mRealnameRel;
    private TextView mEmailTextview;
    private RelativeLayout mEmailRel;
    private RelativeLayout mChangepswRel;

    /**
     * Bitmap decoded from the crop output. It is put on screen only after 2029 succeeds.
     */
    private Bitmap photo;
    /**
     * Luban output path, written into UserInfo when 2029 succeeds.
     */
    private String imgpath;
    /**
     * Re-read on every onResume. getResult writes the new icon path into it and stores it back.
     */
    private UserInfo info;

    private File tempDir = null;
    /**
     * One capture file per activity instance, named in onCreate and reused by every camera capture
     * and by getImgUri.
     */
    private File tempFile = null;
    private PicChangePopup picChangePopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setStatusColor(0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_message);
        initView();
        tempDir = new File(FileManager.getIconFileDir());
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }

        tempFile = new File(tempDir, MediaUtils.getPhotoFileName());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reading on every resume shows changes stored under "userInfo" while another screen was
        // on top. With no data the screen closes.
        info = (UserInfo) BitdogInterface.getInstance().getData("userInfo");
        if (info != null) {
            mNameNick.setText(info.getSubName());
            mNameReal.setText(info.getRealName());
            mEmailTextview.setText(info.getEmail());
            Glide.with(this).load(info.getUserIconPath()).placeholder(R.drawable.no_icon).dontAnimate().into(mHeadImg);
            Glide.with(this).load(info.getUserIconPath()).dontAnimate().into(mBackgroundImg);
        } else {
            finish();
        }

    }

    private void initView() {
        mUseMsgTitle = (TitleView) findViewById(R.id.use_msg);
        mBackgroundImg = (ImageView) findViewById(R.id.background_img);
        mHeadImg = (CircleImageView) findViewById(R.id.head_img);
        mNameNick = (TextView) findViewById(R.id.name_nick);
        mNicknameRel = (LinearLayout) findViewById(R.id.nickname_rel);
        mNameReal = (TextView) findViewById(R.id.name_real);
        mRealnameRel = (LinearLayout) findViewById(R.id.realname_rel);
        mEmailTextview = (TextView) findViewById(R.id.email_textview);
        mEmailRel = (RelativeLayout) findViewById(R.id.email_rel);
        mChangepswRel = (RelativeLayout) findViewById(R.id.changepsw_rel);

        mUseMsgTitle.setStatus(0);
        mUseMsgTitle.setMidleText(getString(R.string.user_center));
        mUseMsgTitle.setLeftButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserMessageActivity.this.finish();
            }
        });

        mNicknameRel.setOnClickListener(this);
        mRealnameRel.setOnClickListener(this);
        mChangepswRel.setOnClickListener(this);
        mHeadImg.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nickname_rel:
                // Type 0 edits the nickname and type 1 the real name; the text currently shown is
                // passed along.
                Action.startUserMsg_SettingActivity(this,0,mNameNick.getText().toString());
                break;
            case R.id.realname_rel:
                Action.startUserMsg_SettingActivity(this,1,mNameReal.getText().toString());
                break;
            case R.id.changepsw_rel:
                Action.startChangePswActivity(this);
                break;
            case R.id.head_img:
                showChangeIconPop();
                break;
            // album_rel and photo_rel belong to the popup, which gets this activity as listener
            // through albumClick and photoClick. picChangePopup is set by showChangeIconPop before
            // they can be tapped.
            case R.id.album_rel:
                // 相册
                picChangePopup.dismiss();
                checkThePermisson(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3,
                        getString(R.string.write_permi));
                break;
            case R.id.photo_rel:
                // 拍照
                picChangePopup.dismiss();
                checkThePermisson(this, new String[]{Manifest.permission.CAMERA}, 4,
                        getString(R.string.camera_permi));
                break;
            default:
                break;
        }
    }

    private void showChangeIconPop() {
        // A new popup is built every time the head image is tapped.
        picChangePopup = (PicChangePopup) new PicChangePopup(this).createPopup();
        picChangePopup.albumClick(this).photoClick(this).isAiface(false);
        picChangePopup.showAtLocation(findViewById(R.id.user_msg_linear), Gravity.BOTTOM, 0, 0);

    }

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        KLog.getInstance().d("menu onActivityResult request = %d , result = %d", request, result).pIntent(data).print();
        // Album results (5002) and camera results (5001) both go to UCrop with tempDir as output.
        // Nothing is done for results other than RESULT_OK.
        if (result == RESULT_OK) {
            switch (request) {  //选择相册
                case 5002:
                    if (data != null) {
                        MediaUtils.initUCrop(data.getData(), tempDir, this);
                    }

                    break;
                case 5001:
                    // A camera result carries no data, so the image is read back from tempFile
                    // through getImgUri.
                    MediaUtils.initUCrop(getImgUri(), tempDir, this);
                    break;

                //截图变小
                case UCrop.REQUEST_CROP:
                    if (result == RESULT_OK) {
                        Uri imguri = UCrop.getOutput(data);
                        KLog.getInstance().e("UCrop.REQUEST_CROP-----imguri %s", imguri).print();
                        if (imguri != null) {
                            try {
                                // photo is kept for display after the upload succeeds. If the crop
                                // output cannot be opened, both the decode and the upload are
                                // skipped.
                                photo = BitmapFactory.decodeStream(getContentResolver().openInputStream(imguri));
                                configCompress(imguri.getPath());
                                KLog.getInstance().e("UCrop.REQUEST_CROP-----imgpath1 %s", imgpath).print();

                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        }

                    } else if (result == UCrop.RESULT_ERROR) {
                        final Throwable cropError = UCrop.getError(data);

                    }
                    break;
                case UCrop.RESULT_ERROR:
                    final Throwable cropError = UCrop.getError(data);

                    break;
            }

        }
    }


    /**
     * 压缩裁剪后的图片并上传为头像
     *
     * @param path
     */
    private void configCompress(String path) {
        Luban.with(this).load(new File(path)).setTargetDir(tempDir.getAbsolutePath())
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        imgpath = file.getPath();
                        KLog.getInstance().e("UCrop.REQUEST_CROP-----imgpath2 %s", imgpath).print();
                        // For example, a compressed path /d/a.jpg gives {"file_path":"/d/a.jpg"}.
                        // A non-zero exec result shows neither dialog nor message.
                        String param = String.format("{\"file_path\":\"%s\"}", imgpath);
                        int result = BitdogInterface.getInstance()
                                .exec(2029, param, 1)
                                .getExecResult();
                        if (result == 0) {
                            showProgressDialog();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.ToastMessage(UserMessageActivity.this, getString(R.string.set_failed));
                    }
                }).launch();

    }


    private Uri getImgUri() {
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(this, "com.fenlenia.lsplat.bitdog.fileProvider", tempFile);
        } else {
            uri = Uri.fromFile(tempFile);
        }
        return uri;
    }

    /**
     * 3 and 4 are the codes passed with the storage and camera permission requests in onClick.
     */
    @Override
    public void doAction(int Action) {
        super.doAction(Action);
        switch (Action) {
            case 3:
                MediaUtils.openLocalImage(this);
                break;
            case 4:
                MediaUtils.takePhoto(tempFile, this);
                break;
            default:
                break;
        }
    }

    /**
     * Only 2029 results are handled. On success the bitmap update goes through
     * BitdogInterface.post, and the new path is saved into info and stored back under "userInfo".
     * On failure a set_failed toast shows before handleError.
     */
    @Subscribe
    public void getResult(Result result) {
        if (result == null) {
            dismissProgressDialog();
            return;
        }
        if (result.getCmd() == 2029) {
            if (result.getExecResult() == 0) {
                dismissProgressDialog();
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        mHeadImg.setImageBitmap(photo);
                        mBackgroundImg.setImageBitmap(photo);

                    }
                }, 3);
                info.setUserIconPath(imgpath);
                BitdogInterface.getInstance().putData("userInfo", info);
            } else {
                ToastUtils.ToastMessage(this, getString(R.string.set_failed));
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        }
    }
}
