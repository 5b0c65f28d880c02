/*
 * Screen for adding one face record to an AI face attribute library on an NVR device, and for
 * adding or deleting those libraries. The device and its current library list arrive as intent
 * extras. The user picks a library in the list, fills in a name with optional ID and phone, and
 * supplies a face image. The image comes from the camera, the album, or a String path posted on
 * the event bus, then goes through UCrop, Luban compression and an even-size trim. Commands are
 * sent as JSON through BitdogInterface.exec, and replies come back through getTheResult, which
 * refreshes the list or closes the screen. The shared state is datas, choosePosition,
 * deletePosition and filePath.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.adapter.NvrAiFaceStorageAdapter;
import com.fenlenia.lsplat.bitdog.ui.view.TitleView;
import com.fenlenia.lsplat.bitdog.utils.MediaUtils;
import com.fenlenia.lsplat.bitdog.utils.StringUtils;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.bitdog.widget.pop.NvrAiFacePopup;
import com.fenlenia.lsplat.bitdog.widget.pop.PicChangePopup;
import com.fenlenia.lsplat.work.file.FileManager;
import com.fenlenia.lsplat.work.mode.DeviceNativeInfo;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Registers itself as click listener both for its own views and for the rows of PicChangePopup, so
 * onClick handles ids from both layouts.
 */
public class AiFaceAttrToNvrDeviceActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "AiFaceAttrToNvrDeviceActivity";

    private TitleView mTitle;
    private TextView mAiFaceAdd;
    private ImageView faceImgAdd;
    private ImageView faceImgShow;
    private EditText editTextUserName;
    private EditText editTextCredentialsNumber;
    private EditText editTextPhoneNumber;
    private RecyclerView mAiFaceStorageRecy;

    private EqupInfo equpInfo;
    private DeviceNativeInfo deviceNativeInfo;
    private NvrAiFaceStorageAdapter mAiFaceStorageAdapter;
    private PicChangePopup picChangePopup;
    private NvrAiFacePopup nvrAiFacePopup;

    /**
     * tempDir holds every intermediate image: crop output, Luban output and the resized JPEG.
     * tempFile is created once in onCreate and reused as the camera target for every photo taken
     * here.
     */
    private File tempDir = null;
    private File tempFile = null;
    /**
     * Index into datas of the selected library; submit sends datas.get(choosePosition) as the
     * target library.
     */
    private int choosePosition = 0;
    /**
     * Index of a library whose delete is pending; -1 means none. It is consumed by
     * getChooseLibrary when the refreshed list arrives.
     */
    private int deletePosition = -1;
    /**
     * Set only after compression and resizing succeed; while it is null, submit refuses to upload.
     */
    private String filePath; //图片地址

    /**
     * Replaced by the list object from DeviceNativeInfo, and that same reference is handed to the
     * adapter.
     */
    private List<String> datas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nvr_aiface_attr_to_device);
        initView();
        initData();

        // finish() inside initData does not end onCreate, so the temp directory is still prepared
        // when the extras are missing.
        tempDir = new File(FileManager.getIconFileDir());
        if(!tempDir.exists()){
            tempDir.mkdirs();
        }
        tempFile = new File(tempDir, MediaUtils.getPhotoFileName());
    }

    private void initView() {
        mTitle = findViewById(R.id.face_device_title);
        mAiFaceAdd = findViewById(R.id.ai_face_add);
        faceImgAdd = findViewById(R.id.face_img_add);
        faceImgShow = findViewById(R.id.face_img_show);
        editTextUserName = findViewById(R.id.face_username);
        editTextCredentialsNumber = findViewById(R.id.face_credentials_number);
        editTextPhoneNumber = findViewById(R.id.face_phone_number);
        mAiFaceStorageRecy = findViewById(R.id.ai_face_recycler);
        mAiFaceStorageAdapter = new NvrAiFaceStorageAdapter(this);
    }

    private void initData() {
        Intent intent = getIntent();
        equpInfo = (EqupInfo) intent.getSerializableExtra("equpInfo"); //设备
        deviceNativeInfo = (DeviceNativeInfo) intent.getSerializableExtra("deviceNativeInfo");
        // Both extras are required, because every command reads credentials from equpInfo; without
        // them the screen closes before any listener is attached.
        if(equpInfo == null || deviceNativeInfo == null){
            finish();
            return;
        }

        // May be null; setRecyParam and getChooseLibrary both skip a null list, so the list simply
        // stays empty.
        datas = deviceNativeInfo.getFaceAttrLibrary();
        setRecyParam(datas);

        mTitle.setTitle(getString(R.string.face_storage));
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

        mAiFaceStorageRecy.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mAiFaceStorageRecy.setItemAnimator(new DefaultItemAnimator());
        mAiFaceStorageRecy.setAdapter(mAiFaceStorageAdapter);
        mAiFaceStorageAdapter.setData(datas);
        // At this point deletePosition is -1, so this only clamps choosePosition (initially 0)
        // into range and marks it in the adapter.
        getChooseLibrary();

        mAiFaceAdd.setOnClickListener(this);
        faceImgAdd.setOnClickListener(this);
        faceImgShow.setOnClickListener(this);
        editTextUserName.setOnClickListener(this);
        // While the field has focus, its hint is parked in the view tag and cleared; on blur, the
        // hint is restored from the tag. Focus gain must come first, because blur reads the tag
        // stored then.
        editTextUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText editText =(EditText)v;
                if(!hasFocus){
                    editText.setHint(editText.getTag().toString());
                }else {
                    editText.setTag(editText.getHint().toString());
                    editText.setHint(null);
                }
            }
        });
        editTextCredentialsNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText editText =(EditText)v;
                if(!hasFocus){
                    editText.setHint(editText.getTag().toString());
                }else {
                    editText.setTag(editText.getHint().toString());
                    editText.setHint(null);
                }
            }
        });
        editTextPhoneNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText editText =(EditText)v;
                if(!hasFocus){
                    editText.setHint(editText.getTag().toString());
                }else {
                    editText.setTag(editText.getHint().toString());
                    editText.setHint(null);
                }
            }
        });
        mAiFaceStorageAdapter.setOnItemClickListener(new NvrAiFaceStorageAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Only records the index; the upload target is read from it in submit.
                choosePosition = position;
            }

            @Override
            public void onDeleteClick(int position) {
                // The delete request goes out at once. The index is kept so that the refreshed
                // list, handled in getTheResult, can shift the selection past the removed entry.
                deletePosition = position;
                addAndDeleteLibrary("delete_face_attr_library", datas.get(position));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ai_face_add:
                addAiFace();
                break;
            case R.id.face_img_add:
            case R.id.face_img_show:
                showChangeIconPop();
                break;
            // Request code 4 is the one doAction maps to taking a photo once the camera permission
            // is granted.
            case R.id.photo_rel: // 拍照
                picChangePopup.dismiss();
                checkThePermisson(this, new String[]{"android.permission.CAMERA"}, 4, getString(R.string.camera_permi));
                break;
            // Request code 3 is the one doAction maps to opening the local image picker.
            case R.id.album_rel: // 相册
                picChangePopup.dismiss();
                checkThePermisson(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 3, getString(R.string.write_permi));
                break;
            case R.id.aiface_rel: //图库
                picChangePopup.dismiss();
                Action.startAiFaceGalleryActivity(this);
                break;
        }

    }

    //设备已选AI图库
    private void getChooseLibrary() {
        if(datas != null && datas.size () > 0){
            // deletePosition is only set by onDeleteClick, and it is cleared once applied here so
            // later reloads do not shift the selection again.
            if(deletePosition != -1 && choosePosition > deletePosition){
                choosePosition --;
            }
            deletePosition = -1;
            while (choosePosition >= datas.size()){
                choosePosition --;
            }
            if(mAiFaceStorageAdapter != null) {
                mAiFaceStorageAdapter.setDefauteChoose(choosePosition);
            }
        }
    }

    //增加AI图库
    private void addAiFace() {
        showAiFaceNamePopop();
    }

    /**
     * Sizes the list to its rows at 40.5dp each, capped at 4 rows (162dp) so longer lists scroll
     * inside. For example, 3 items give 121.5dp, 7 items give 162dp, and an empty list still
     * reserves one row of 40.5dp.
     */
    private void setRecyParam(List<String> lists){
        ViewGroup.LayoutParams params = mAiFaceStorageRecy.getLayoutParams();
        if(lists == null){
            return;
        }
        if (lists.size() > 4){
            params.height = DensityUtil.dp2px(162);
        }else if(lists.size() == 0){
            params.height = DensityUtil.dp2px(40.5f);
        }else {
            params.height = DensityUtil.dp2px((float) (lists.size() * 40.5));
        }
        mAiFaceStorageRecy.setLayoutParams(params);
    }

    //提交用户信息
    private void submit(){
        String faceUserName = editTextUserName.getText().toString().trim();
        String faceCredentialsNumber = editTextCredentialsNumber.getText().toString().trim();
        String facePhoneNumber = editTextPhoneNumber.getText().toString().trim();
        if (TextUtils.isEmpty(faceUserName)){
            Toast.makeText(this,getString(R.string.user_null),Toast.LENGTH_SHORT).show();
            return;
        }
        if (filePath == null){
            Toast.makeText(this,getString(R.string.img_null),Toast.LENGTH_SHORT).show();
            return;
        }
        if (datas == null || datas.isEmpty() || TextUtils.isEmpty(datas.get(choosePosition))){
            Toast.makeText(this,getString(R.string.nvr_aiface_empty_item),Toast.LENGTH_SHORT).show();
            return;
        }
        KLog.getInstance().e("UCrop.REQUEST_CROP-----submit 姓名： %s ",faceUserName + " \n 证件类型：" + faceCredentialsNumber+" \n 手机：" + facePhoneNumber + " \n 照片：" + filePath).print();
        faceStorage(faceUserName, faceCredentialsNumber, facePhoneNumber, datas.get(choosePosition));
    }

    /**
     * Builds a fresh name popup on each call. An empty name leaves the popup open; a non-empty
     * name closes it and sends the add command.
     */
    private void showAiFaceNamePopop() {
        nvrAiFacePopup = (NvrAiFacePopup) new NvrAiFacePopup(this).createPopup();
        nvrAiFacePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                nvrAiFacePopup.dismiss();
            }
        });
        nvrAiFacePopup.setSureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String aiFaceName = nvrAiFacePopup.getAiFaceName();
                if(TextUtils.isEmpty(aiFaceName)){
                    return;
                }

                nvrAiFacePopup.dismiss();
                addAndDeleteLibrary("add_face_attr_library", aiFaceName);
            }
        });
        // Shows the popup only if its window is not already visible, centred over the activity
        // content.
        if(nvrAiFacePopup != null && !nvrAiFacePopup.getPopupWindow().isShowing()){
            nvrAiFacePopup.showAtLocation(findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
        }
    }

    /**
     * A new popup is created on each tap; passing this to albumClick, photoClick and aifaceClick
     * routes those row clicks back into onClick.
     */
    private void showChangeIconPop() {
        picChangePopup = (PicChangePopup) new PicChangePopup(this).createPopup();
        picChangePopup.albumClick(this).photoClick(this).aifaceClick(this);
        picChangePopup.setTitleText(getString(R.string.click_upload));
        picChangePopup.showAtLocation(findViewById(R.id.activity_ai_face_to_device), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Action codes 3 and 4 match the request codes that onClick passes to checkThePermisson.
     */
    @Override
    public void doAction(int action) {
        super.doAction(action);
        switch (action){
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
        KLog.getInstance().d("menu onActivityResult request = %d , result = %d",requestCode, resultCode).pIntent(data).print();

        // Cancelled or failed results are ignored, so filePath and the preview keep any earlier
        // image.
        if (resultCode == RESULT_OK ) {
            switch (requestCode) {
                // The camera result carries no image in data; the photo is read back from tempFile
                // through getImgUri and sent to cropping.
                case 5001:
                    // 拍照
                    MediaUtils.initUCrop(getImgUri(),tempDir,this);
                    break;
                case 5002:
                    //相册返回
                    if(data != null) {
                        // The picked image's Uri comes from data.getData(); a null intent skips
                        // cropping.
                        MediaUtils.initUCrop(data.getData(),tempDir,this);
                    }

                    break;
                case UCrop.REQUEST_CROP:
                    //裁剪的图片地址
                    final Uri resultUri = UCrop.getOutput(data);
                    if(resultUri != null) {
                        compressImg(resultUri.getPath());
                    }
                    break;
                case UCrop.RESULT_ERROR:
                    UCrop.getError(data);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Entry point for images from both the crop result and setAiFaceImg. Luban writes the
     * compressed copy into tempDir. onSuccess resizes that copy in place and shows it, replacing
     * the add icon. onError leaves filePath unchanged.
     */
    public void compressImg(String path){
        //压缩图片，返回压缩后图片路径
        Luban.with(this)
                .load(new File(path))                     //传入要压缩的图片路径
                .setTargetDir(tempDir.getAbsolutePath())  // 设置压缩后文件存储位置
                .setCompressListener(new OnCompressListener() { //设置回调
                    @Override
                    public void onStart() {
                    }
                    @Override
                    public void onSuccess(File file) {
                        //得到压缩后图片的路径
                        filePath = resizeBitmap(file.getPath());

                        faceImgAdd.setVisibility(View.GONE);
                        Glide.with(getBaseContext()).load(filePath).into(faceImgShow);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                }).launch();    //启动压缩
    }

    //图片改变宽高成偶数
    public String resizeBitmap(String path){
        int[] image = getImageWidthHeight(path);
        int newWidth = image[0] % 2 == 0 ? image[0] : image[0] - 1;
        int newHeigth = image[1] % 2 == 0 ? image[1] : image[1] - 1;

        Bitmap bitmap = BitmapFactory.decodeFile(path);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, newWidth, newHeigth);
        File file = new File(path);
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return path;
    }

    // 7.0版本
    private Uri getImgUri() {
        Uri imgUri ;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //通过FileProvider创建一个content类型的Uri
            imgUri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", tempFile);
        } else {
            imgUri = Uri.fromFile ( tempFile) ;
        }

        return imgUri;
    }

    /**
     * inJustDecodeBounds reads only the image header, so the size is obtained without allocating
     * the pixels.
     */
    public int[] getImageWidthHeight(String path){
        BitmapFactory.Options options=new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path,options);
        return new int[]{options.outWidth,options.outHeight};
    }

    /**
     * Sends command 1002 with a channel_info set_param body. The method argument is the JSON key
     * that selects the operation: add_face_attr_library or delete_face_attr_library, carrying the
     * library name. The progress dialog appears only when exec accepts the request (0); the
     * device's answer is handled under the same command number in getTheResult.
     */
    private void addAndDeleteLibrary(String method, String param) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", "cmd_set_param");
            jsonObject.put("device_id", equpInfo.getEqupId());
            jsonObject.put("dev_username", equpInfo.getLocalUser());
            jsonObject.put("dev_passwd", equpInfo.getLocalPwd());
            jsonObject.put("cmd_type", "channel_info");
            jsonObject.put("channel_id", 0);
            jsonObject.put("channel", 0);
            jsonObject.put(method, param);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Result result = BitdogInterface.getInstance().exec(1002, jsonObject.toString(),1);
        if (result.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    private void faceStorage(String name, String idCard, String phone, String attr){
        // Width and height are read from the resized file, so the values sent are the even ones
        // written by resizeBitmap.
        int[] image = getImageWidthHeight(filePath);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", "cmd_upload_face_lib");
            jsonObject.put("device_id", equpInfo.getEqupId());
            jsonObject.put("dev_username", equpInfo.getLocalUser());
            jsonObject.put("dev_passwd", equpInfo.getLocalPwd());

            jsonObject.put("face_attr_library", attr);
            JSONObject faceLibInfo = new JSONObject();
            // The image is sent inline as Base64. face_lib_data_len is the file's byte length, not
            // the length of the encoded string, and the type JPG matches the JPEG written by
            // resizeBitmap.
            faceLibInfo.put("face_lib_data", StringUtils.imageToBase64(filePath));
            faceLibInfo.put("face_lib_data_len", new File(filePath).length());
            faceLibInfo.put("face_lib_pic_width", image[0]);
            faceLibInfo.put("face_lib_pic_height", image[1]);
            faceLibInfo.put("face_lib_name", name);
            faceLibInfo.put("face_lib_pic_type", "JPG");
            faceLibInfo.put("face_lib_pic_phone", phone);
            faceLibInfo.put("face_lib_pic_IDcard", idCard);
            jsonObject.put("face_lib_info", faceLibInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Command 3021 is sent; its reply is matched in getTheResult, where success closes the
        // screen.
        Result result = BitdogInterface.getInstance().exec(3021, jsonObject.toString(),1);
        if (result.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    /**
     * Receives every Result posted on the bus and re-posts the handling through
     * BitdogInterface.post. The progress dialog is dismissed for every result, whatever its
     * command. 3021 success shows a toast and closes the screen. 1002 success swaps in the new
     * device info, resizes and reloads the list, then re-applies the selection so that a pending
     * deletePosition is consumed. Failures of either command go to handleError.
     */
    @Subscribe
    public void getTheResult(Result result){
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                if(result.getCmd() == 3021){
                    KLog.getInstance().e("AiFaceAttrToNvrDeviceActivity----changeDvicePwd--result--- %s",result).print();
                    if(result.getExecResult() == 0){
                        ToastUtils.ToastMessage(getBaseContext(),getString(R.string.action_success));
                        finish();
                    }else {
                        handleError(result.getExecResult(),result.getCmd(),result.getObj());
                    }
                }else if(result.getCmd() == 1002){
                    if(result.getExecResult() == 0){
                        deviceNativeInfo = (DeviceNativeInfo) result.getObj();
                        // A successful reply without a library list leaves the current list and
                        // selection untouched.
                        if(deviceNativeInfo != null && deviceNativeInfo.getFaceAttrLibrary() != null) {
                            datas = deviceNativeInfo.getFaceAttrLibrary();
                            setRecyParam(datas);
                            mAiFaceStorageAdapter.setData(datas);
                            getChooseLibrary();
                        }
                    }else {
                        handleError(result.getExecResult(),result.getCmd(),result.getObj());
                    }
                }
            }
        },3);
    }

    /**
     * Any String posted on the bus is taken as an image path and runs on the main thread. A
     * non-empty path goes straight to compression without cropping; an empty one only shows the
     * missing-image toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setAiFaceImg(String path){
        if(!TextUtils.isEmpty(path)){
            compressImg(path);
        }else {
            Toast.makeText(this,getString(R.string.img_null),Toast.LENGTH_SHORT).show();
        }
    }
}
