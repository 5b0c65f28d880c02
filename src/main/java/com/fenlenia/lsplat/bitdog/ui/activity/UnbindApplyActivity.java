/*
 * Collects an unbind request: an email, a name, a device serial scanned with QRActivity, and a
 * camera photo. Scan and capture results return through onActivityResult as request 7 for the
 * serial and 5001 for the photo, and these fill serial and imgUri. The first capture goes through
 * a camera permission check, which comes back as doAction(4). Submitting works only after the
 * agreement toggle is set. submit then validates the inputs, compressImg shrinks the photo with
 * Luban and sends command 4002, and unbindApply receives the reply over EventBus, deleting the
 * photo and closing on success.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.view.TitleView;
import com.fenlenia.lsplat.bitdog.utils.MediaUtils;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.work.file.FileManager;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class UnbindApplyActivity extends BaseActivity implements View.OnClickListener {


    private Context mContext;
    private TitleView mTitle;
    private EditText mEmail;
    private EditText mName;
    private ImageView mScanImg;
    private TextView mScanTipsText;
    private TextView mSerialNumberText;
    private ImageView mUploadImg;
    private TextView mClickUploadText;
    private ImageView mSelectAgree;
    private ImageView mTakePhotoimg;
    private TextView mAgreeText;
    private TextView mUnbindApply;
    private String serial;
    /**
     * Agreement state. It starts false, is flipped by select_agree or agree_layout, and gates the
     * call to submit.
     */
    private boolean isChoose = false;
    /**
     * Icon directory from FileManager, created in onCreate. Captures and Luban's compressed output
     * are both written here.
     */
    private File tempDir = null;
    /**
     * Target of the current camera capture. It gets a fresh name on each upload or retake tap and
     * is deleted on retake, after a successful 4002 and in onDestroy.
     */
    private File tempFile = null;
    private String filePath;
    /**
     * Holds an absolute file path, not a Uri. It is set only after a successful 5001 result and
     * cleared on retake, and submit refuses while it is empty.
     */
    private String imgUri;
    /**
     * The photo file from imgUri, kept so unbindApply can delete it after success.
     */
    private File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unbind_apply);
        mContext = this;
        initView();
        tempDir = new File(FileManager.getIconFileDir());
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }

    }

    private void initView() {
        mTitle = (TitleView) findViewById(R.id.unbind_title);
        mEmail = (EditText) findViewById(R.id.email);
        mName = (EditText) findViewById(R.id.name);
        mScanImg = (ImageView) findViewById(R.id.scan_img);
        mScanTipsText = (TextView) findViewById(R.id.scan_tips_text);
        mSerialNumberText = (TextView) findViewById(R.id.serial_number_text);
        mUploadImg = (ImageView) findViewById(R.id.upload_img);
        mClickUploadText = (TextView) findViewById(R.id.click_upload_text);
        mSelectAgree = (ImageView) findViewById(R.id.select_agree);
        mTakePhotoimg = (ImageView) findViewById(R.id.take_photo_img);
        mAgreeText = (TextView) findViewById(R.id.agree_text);
        mUnbindApply = (TextView) findViewById(R.id.unbind_apply);

        mTitle.setTitle(getString(R.string.unbind_apply));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UnbindApplyActivity.this.finish();
            }
        });
        mScanImg.setOnClickListener(this);
        mUploadImg.setOnClickListener(this);
        mSelectAgree.setOnClickListener(this);
        mUnbindApply.setOnClickListener(this);
        mSerialNumberText.setOnClickListener(this);
        mTakePhotoimg.setOnClickListener(this);
        findViewById(R.id.agree_layout).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scan_img:
                scanImg();
                break;

            case R.id.upload_img:
                // The capture file is named before the permission check because doAction(4)
                // photographs into tempFile after that check.
                tempFile = new File(tempDir, MediaUtils.getPhotoFileName());
                checkThePermisson(mContext, new String[]{Manifest.permission.CAMERA}, 4,
                        getString(R.string.camera_permi));
                break;
            case R.id.take_photo_img:
                // Retake deletes the previous capture and clears imgUri, so submit refuses until a
                // new photo comes back. This path starts the camera directly, without
                // checkThePermisson.
                try {
                    if (tempFile != null && tempFile.exists()) {
                        tempFile.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                imgUri = null;
                mTakePhotoimg.setVisibility(View.GONE);
                mUploadImg.setVisibility(View.VISIBLE);
                mClickUploadText.setVisibility(View.VISIBLE);
                tempFile = new File(tempDir, MediaUtils.getPhotoFileName());
                MediaUtils.takePhoto(tempFile, this);
                break;
            case R.id.serial_number_text:
                scanImg();
                break;

            case R.id.select_agree:
            case R.id.agree_layout:
                // Each tap flips isChoose and swaps the checkbox image and the apply button's
                // background between the two colours. Submission checks isChoose, not the colour.
                if (isChoose == true) {
                    mSelectAgree.setImageResource(R.drawable.unbind_unchoice_3x);
                    mUnbindApply.setBackgroundColor(Color.parseColor("#999999"));
                    isChoose = !isChoose;
                } else {
                    mSelectAgree.setImageResource(R.drawable.unbind_choice_3x);
                    mUnbindApply.setBackgroundColor(Color.parseColor("#e60012"));
                    isChoose = !isChoose;
                }
                break;
            case R.id.unbind_apply:
                if (isChoose) {
                    submit();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Request code 7 and startMode RETURN_SCAN_RESULT pair this scan with the serial handling in
     * onActivityResult.
     */
    private void scanImg() {
        Intent intent = new Intent(mContext, QRActivity.class);
        intent.putExtra("startMode", QRActivity.RETURN_SCAN_RESULT);
        startActivityForResult(intent, 7);
    }

    /**
     * Checks email, then name, then serial, then photo, and stops at the first empty one with that
     * field's toast. The name is only checked here; the 4002 parameters carry serial, email and
     * picture path. Compression reads the photo by its file name inside the icon directory, which
     * is where tempFile was created.
     */
    private void submit() {
        String emailString = mEmail.getText().toString().trim();
        if (TextUtils.isEmpty(emailString)) {
            ToastUtils.ToastMessage(this, getString(R.string.account_null));
            return;
        }
        if (TextUtils.isEmpty(mName.getText().toString().trim())) {
            ToastUtils.ToastMessage(this, getString(R.string.name_null));
            return;
        }
        if (TextUtils.isEmpty(serial)) {
            ToastUtils.ToastMessage(this, getString(R.string.serial_null));
            return;
        }
        if (TextUtils.isEmpty(imgUri)) {
            ToastUtils.ToastMessage(this, getString(R.string.img_null));
            return;
        }
        file = new File(imgUri);
        if (file != null) {
            compressImg(emailString, FileManager.getIconFileDir() + file.getName());
        }

    }

    /**
     * Compression runs asynchronously; the 4002 request is sent only from onSuccess, so a
     * compression error sends nothing and shows the missing-image message.
     */
    public void compressImg(final String emailString, String imgPath) {
        Luban.with(this).load(new File(imgPath)).setTargetDir(tempDir.getAbsolutePath())                        // 设置压缩后文件存储位置
                .setCompressListener(new OnCompressListener() { //设置回调
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        filePath = file.getPath();

                        String param = String.format(
                                "{\"device_id\":\"%s\",\"email\":\"%s\",\"pic\":\"%s\"}",
                                serial, emailString, filePath);
                        int code = BitdogInterface.getInstance().exec(
                                4002, param, 1)
                                .getExecResult();
                        if (code == 0) {
                            showProgressDialog();
                        }
                    }


                    @Override
                    public void onError(Throwable e) {
                        KLog.getInstance().e("UnbindApplyActivity----compress error------ %s", e).print();
                        ToastUtils.ToastMessage(UnbindApplyActivity.this, getString(R.string.img_null));
                    }
                }).launch();    //启动压缩
    }

    /**
     * EventBus receiver for Result. A null result only closes the dialog, and results for other
     * commands pass untouched. On 4002 success the capture and the file built from imgUri are both
     * deleted before finishing; on failure, handleError gets the code, command and result object.
     */
    @Subscribe
    public void unbindApply(Result result) {
        if (result == null) {
            dismissProgressDialog();
            return;
        }

        KLog.getInstance().e("UnbindApplyActivity----result------ %s", result).print();
        if (result.getCmd() == 4002) {
            if (result.getExecResult() == 0) {
                dismissProgressDialog();
                ToastUtils.ToastMessage(this, getString(R.string.submit_success));
                tempFile.delete();
                file.delete();
                finish();

            } else {
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, so a cancelled scan or capture leaves serial and
        // imgUri as they were.
        if (resultCode == RESULT_OK) {
            if (requestCode == 7) {
                // serial is overwritten even by an empty scan. In that case the views keep their
                // old state, but submit stops at the serial check.
                serial = data.getStringExtra("scan_result");
                if (!TextUtils.isEmpty(serial)) {
                    mScanImg.setVisibility(View.GONE);
                    mScanTipsText.setVisibility(View.GONE);
                    mSerialNumberText.setVisibility(View.VISIBLE);
                    mSerialNumberText.setText(serial);

                }
            } else if (requestCode == 5001) {
                // The Uri from MediaUtils is used only for the Glide preview. The path stored for
                // submission comes from tempFile, and the preview replaces the upload button and
                // its hint.
                Uri imgurl = MediaUtils.getImgUri(mContext, tempFile);
                if (imgurl != null) {
                    if (tempFile != null) {
                        imgUri = tempFile.getAbsolutePath();
                    }
                    mUploadImg.setVisibility(View.GONE);
                    mClickUploadText.setVisibility(View.GONE);
                    mTakePhotoimg.setVisibility(View.VISIBLE);
                    Glide.with(this).load(imgurl).into(mTakePhotoimg);
                }
            }
        }
    }

    /**
     * Action 4 is the code this class passes with the camera permission request. Here it starts
     * the capture into the tempFile named on the upload tap.
     */
    @Override
    public void doAction(int Action) {
        super.doAction(Action);
        if (Action == 4) {
            MediaUtils.takePhoto(tempFile, this);
        }
    }

    /**
     * Only the pending capture file is deleted here; any exception is printed and ignored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (tempFile != null && tempFile.exists()) {
                tempFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
