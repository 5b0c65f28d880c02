/*
 * Every picture source (camera, album or the AI face gallery) ends in compressImg, which
 * compresses the picture, trims it to even sides and shows it; that file's path is the one submit
 * uses. Submitting is two device calls chained through the Result subscriber. First 1002 makes
 * sure the library exists, and only its success reply, while waitLibrary is set, sends the 3021
 * upload with the picture as Base64. One progress dialog spans both calls and closes on the 3021
 * reply or when a call is refused.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.view.TitleView;
import com.fenlenia.lsplat.bitdog.utils.MediaUtils;
import com.fenlenia.lsplat.bitdog.utils.StringUtils;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.bitdog.widget.pop.PicChangePopup;
import com.fenlenia.lsplat.work.file.FileManager;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Registers a person's face (name and photo) on a camera. A camera keeps its faces in one face
 * library: it is made sure of with 1002 add_face_attr_library, then the photo is uploaded into it
 * with 3021 as AiFaceAttrToNvrDeviceActivity does for a recorder.
 */
public class AiFaceAttrToDeviceActivity extends BaseActivity implements View.OnClickListener {
    /** The camera's face library. */
    private static final String FACE_LIBRARY = "default";

    private TitleView mTitle;
    private ImageView faceImgAdd;
    private ImageView faceImgShow;
    private EditText editTextUserName;
    private PicChangePopup picChangePopup;

    private EqupInfo equpInfo;
    /**
     * Folder for the camera shot, the crop and the compressed copies.
     */
    private File tempDir;
    /**
     * Named once in onCreate. The camera writes into it, and the 5001 result crops from it.
     */
    private File tempFile;
    /**
     * Null until a picture has been compressed and trimmed; submit refuses to go on while it is
     * null.
     */
    private String filePath; //图片地址
    /**
     * Read at submit and used by the later upload, so edits made while the library call runs do
     * not reach the device.
     */
    private String faceUserName;
    /** Set while the library request of a submit runs, so its 1002 reply starts the upload. */
    private boolean waitLibrary;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aiface_attr_to_device);
        equpInfo = (EqupInfo) getIntent().getSerializableExtra("equpInfo");
        // The screen cannot work without the device it registers on; returning stops onCreate
        // before any view is set up.
        if (equpInfo == null) {
            finish();
            return;
        }
        mTitle = findViewById(R.id.face_device_title);
        faceImgAdd = findViewById(R.id.face_img_add);
        faceImgShow = findViewById(R.id.face_img_show);
        editTextUserName = findViewById(R.id.face_username);
        mTitle.setTitle(getString(R.string.face_register));
        mTitle.setTitleRightText(getString(R.string.submit));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitle.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        faceImgAdd.setOnClickListener(this);
        faceImgShow.setOnClickListener(this);

        tempDir = new File(FileManager.getIconFileDir());
        tempFile = new File(tempDir, MediaUtils.getPhotoFileName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.face_img_add:
            // Tapping the shown picture opens the same popup, so a chosen picture can be replaced.
            case R.id.face_img_show:
                picChangePopup = (PicChangePopup) new PicChangePopup(this).createPopup();
                // The popup's rows call back into this listener, so their ids are handled by the
                // cases below, and each one closes the popup first.
                picChangePopup.albumClick(this).photoClick(this).aifaceClick(this);
                picChangePopup.setTitleText(getString(R.string.click_upload));
                picChangePopup.showAtLocation(findViewById(R.id.activity_ai_face_to_device), Gravity.BOTTOM, 0, 0);
                break;
            case R.id.photo_rel: // 拍照
                picChangePopup.dismiss();
                // 4 and 3 are the codes doAction switches on, for the camera and the album.
                checkThePermisson(this, new String[]{"android.permission.CAMERA"}, 4, getString(R.string.camera_permi));
                break;
            case R.id.album_rel: // 相册
                picChangePopup.dismiss();
                checkThePermisson(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 3, getString(R.string.write_permi));
                break;
            case R.id.aiface_rel: //图库
                picChangePopup.dismiss();
                // The gallery's choice comes back as a String event in setAiFaceImg, not as an
                // activity result.
                Action.startAiFaceGalleryActivity(this);
                break;
        }
    }

    @Override
    public void doAction(int action) {
        super.doAction(action);
        switch (action) {
            case 4:
                MediaUtils.takePhoto(tempFile, this);
                break;
            case 3:
                MediaUtils.openLocalImage(this);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        KLog.getInstance().d("AiFaceAttrToDeviceActivity onActivityResult request = %d , result = %d", requestCode, resultCode).pIntent(data).print();
        // A cancelled camera, album or crop leaves everything as it was.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 5001: // 拍照
                // Camera shot: it is cropped from tempFile's uri, and the crop lands in tempDir.
                MediaUtils.initUCrop(MediaUtils.getImgUri(this, tempFile), tempDir, this);
                break;
            case 5002: // 相册
                if (data != null) {
                    // Album pick: the chosen image's uri is cropped the same way.
                    MediaUtils.initUCrop(data.getData(), tempDir, this);
                }
                break;
            case UCrop.REQUEST_CROP:
                Uri resultUri = UCrop.getOutput(data);
                if (resultUri != null) {
                    compressImg(resultUri.getPath());
                }
                break;
        }
    }

    /**
     * A picture chosen in the AI face gallery.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setAiFaceImg(String path) {
        // Delivered on the main thread, so the toast and the compress start can run directly. An
        // empty path means no picture came back.
        if (!TextUtils.isEmpty(path)) {
            compressImg(path);
        } else {
            Toast.makeText(this, getString(R.string.img_null), Toast.LENGTH_SHORT).show();
        }
    }

    private void compressImg(String path) {
        // Luban writes the compressed copy into tempDir. onStart and onError do nothing, so a
        // failed compression keeps the previous picture, or none.
        Luban.with(this)
                .load(new File(path))
                .setTargetDir(tempDir.getAbsolutePath())
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        // The trimmed file is the one shown and later uploaded; the add
                        // placeholder hides once a picture exists.
                        filePath = resizeBitmap(file.getPath());
                        faceImgAdd.setVisibility(View.GONE);
                        Glide.with(getBaseContext()).load(filePath).into(faceImgShow);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                }).launch();
    }

    /**
     * Trims odd picture sides to even ones, as devices take them, writing the file over.
     */
    private String resizeBitmap(String path) {
        int[] image = getImageWidthHeight(path);
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // Crops from the top-left corner, so a 1081x721 picture becomes 1080x720. Even sides are
        // kept, but the file is still re-encoded as JPEG at quality 50.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, image[0] - image[0] % 2, image[1] - image[1] % 2);
        try {
            // Overwrites the compressed file in place, so the returned path is the input path.
            FileOutputStream out = new FileOutputStream(new File(path));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return path;
    }

    private int[] getImageWidthHeight(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read and no pixels are decoded, so this is cheap enough to call again
        // before the upload.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    private void submit() {
        faceUserName = editTextUserName.getText().toString().trim();
        // The name is checked before the picture, so with neither set the user is told about the
        // name first.
        if (TextUtils.isEmpty(faceUserName)) {
            Toast.makeText(this, getString(R.string.user_null), Toast.LENGTH_SHORT).show();
            return;
        }
        if (filePath == null) {
            Toast.makeText(this, getString(R.string.img_null), Toast.LENGTH_SHORT).show();
            return;
        }
        // The device adds the library only when it lacks it.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", "cmd_set_param");
            jsonObject.put("device_id", equpInfo.getEqupId());
            jsonObject.put("dev_username", equpInfo.getLocalUser());
            jsonObject.put("dev_passwd", equpInfo.getLocalPwd());
            jsonObject.put("cmd_type", "channel_info");
            // Both channel fields are 0, and FACE_LIBRARY here matches face_attr_library in the
            // upload.
            jsonObject.put("channel_id", 0);
            jsonObject.put("channel", 0);
            jsonObject.put("add_face_attr_library", FACE_LIBRARY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only an accepted request arms waitLibrary and shows the dialog; a refused one leaves the
        // screen idle with no message from here.
        if (BitdogInterface.getInstance().exec(1002, jsonObject.toString(), 1).getExecResult() == 0) {
            waitLibrary = true;
            showProgressDialog();
        }
    }

    private void uploadFace() {
        // Sizes are read from the final file, so they are the even ones left by resizeBitmap.
        int[] image = getImageWidthHeight(filePath);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", "cmd_upload_face_lib");
            jsonObject.put("device_id", equpInfo.getEqupId());
            jsonObject.put("dev_username", equpInfo.getLocalUser());
            jsonObject.put("dev_passwd", equpInfo.getLocalPwd());
            jsonObject.put("face_attr_library", FACE_LIBRARY);
            JSONObject faceLibInfo = new JSONObject();
            faceLibInfo.put("face_lib_data", StringUtils.imageToBase64(filePath));
            // The length is the JPEG file's size in bytes, not the length of the Base64 text.
            faceLibInfo.put("face_lib_data_len", new File(filePath).length());
            faceLibInfo.put("face_lib_pic_width", image[0]);
            faceLibInfo.put("face_lib_pic_height", image[1]);
            faceLibInfo.put("face_lib_name", faceUserName);
            faceLibInfo.put("face_lib_pic_type", "JPG");
            jsonObject.put("face_lib_info", faceLibInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If exec refuses the upload, no 3021 reply is awaited, so the dialog left open since
        // submit closes here.
        if (BitdogInterface.getInstance().exec(3021, jsonObject.toString(), 1).getExecResult() != 0) {
            dismissProgressDialog();
        }
    }

    @Subscribe
    public void getTheResult(Result result) {
        // 1002 replies are acted on only while a submit waits, so other parameter replies on the
        // bus do not trigger an upload. The flag is cleared first so a second reply cannot upload
        // twice.
        if (result.getCmd() == 1002 && waitLibrary) {
            waitLibrary = false;
            if (result.getExecResult() == 0) {
                // The dialog stays open across the upload and closes on the 3021 reply.
                uploadFace();
            } else {
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        } else if (result.getCmd() == 3021) {
            dismissProgressDialog();
            if (result.getExecResult() == 0) {
                // The toast and finish go through BitdogInterface.post because this subscriber
                // runs on the posting thread.
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.ToastMessage(getBaseContext(), getString(R.string.action_success));
                        finish();
                    }
                }, 3);
            } else {
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        }
    }
}
