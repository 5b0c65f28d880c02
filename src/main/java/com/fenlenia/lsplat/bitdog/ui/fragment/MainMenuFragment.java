/*
 * Drives the account menu. It shows the signed-in user's name, account and avatar, sends each menu
 * tap to a screen or a popup, and changes the nickname or avatar through BitdogInterface commands.
 * Login state is read on each use from the "islogin" data value, and only the exact string "true"
 * counts as logged in. An avatar change goes from album or camera to UCrop, then Luban
 * compression, then command 2029; a nickname edit sends command 2024. Both outcomes return as
 * EventBus Result events to getResult, and a successful avatar change then requests command 2005,
 * whose UserInfo reply lands in getUserInfo.
 */
package com.fenlenia.lsplat.bitdog.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.base.BaseFragment;
import com.fenlenia.lsplat.bitdog.ui.view.CircleImageView;
import com.fenlenia.lsplat.bitdog.utils.MediaUtils;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.bitdog.widget.pop.EditPopup;
import com.fenlenia.lsplat.bitdog.widget.pop.LoginOutPop;
import com.fenlenia.lsplat.bitdog.widget.pop.PicChangePopup;
import com.fenlenia.lsplat.work.WorkContext;
import com.fenlenia.lsplat.work.file.FileManager;
import com.fenlenia.lsplat.work.mode.UserInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileNotFoundException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class MainMenuFragment extends BaseFragment implements View.OnClickListener {
    private TextView mDeviceManage;
    private CircleImageView mHeadImg;
    private TextView mPhotoManage;
    private TextView mEventMsg;
    private TextView mCloudService;
    private TextView mChangePwd;
    private TextView mSerialLogin;
    private LinearLayout loginOut;
    private LinearLayout setting;
    private TextView aiManage;
    private TextView userName;//当前登录用户
    private ImageView editUserName;//更改昵称按钮
    private TextView email;//当前登录用户邮箱地址
    private String tempIconName = "";
    /**
     * Folder from FileManager.getIconFileDir(), created in onCreateView if missing; it is handed
     * to the UCrop setup and is Luban's target folder for the compressed avatar.
     */
    private File tempDir = null;

    /**
     * Camera target file, named by MediaUtils.getPhotoFileName() each time the view is created;
     * doAction passes it to takePhoto and getImgUri wraps the same file for cropping, so both
     * steps must see the same field value.
     */
    private File tempFile = null;
    private ImageView changHeadIcon;
    /**
     * User record read from the "userInfo" data in onResume; the nickname branch of getResult
     * edits this object and stores it back, so it stays null until onResume has found a logged-in
     * user with a stored record.
     */
    private UserInfo users;
    /**
     * Name shown when the edit popup opened; sure sends an update only when the edited text
     * differs from it.
     */
    private String name;
    /**
     * Holds 1 while the nickname popup is open and 2 while the logout popup is open; both popups
     * send their sure and cancel clicks to onClick, which uses this value to tell them apart.
     */
    private int type;//标记点击事件
    /**
     * Cropped bitmap decoded in onActivityResult and kept until command 2029 succeeds, when
     * getResult puts it into the avatar view directly.
     */
    private Bitmap photo;
    /**
     * Path of Luban's compressed file, the one named in the 2029 request body.
     */
    private String imgpath;

    /**
     * Text sent with command 2024, kept so that getResult can write it into users once the change
     * succeeds.
     */
    private String updateName;

    private static final int defaultUserName = R.string.please_login;//默认昵称（未登陆时显示）

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_menu, container, false);
        // Subscribes getResult and getUserInfo; the registration lasts until onDestroy unregisters
        // it.
        EventBus.getDefault().register(this);
        initView(view);


        tempDir = new File(FileManager.getIconFileDir());
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        // The folder is created just above, so this file has a place to go when the camera is
        // used.
        tempFile = new File(tempDir, MediaUtils.getPhotoFileName());

        // With no login recorded, command 2027 is issued with an empty body and argument 2, the
        // same call that logout makes in onClick.
        boolean isLogin = "true".equals(BitdogInterface.getInstance().getData("islogin"));
        if (!isLogin) {
            BitdogInterface.getInstance().exec(2027, "", 2);
        }
        return view;
    }

    /**
     * Binds the views and makes this fragment the click listener of each one, so every tap goes
     * through the id switch in onClick.
     */
    private void initView(View view) {
        mHeadImg = (CircleImageView) view.findViewById(R.id.head_img);
        mPhotoManage = (TextView) view.findViewById(R.id.photo_manage);
        mEventMsg = (TextView) view.findViewById(R.id.event_msg);
        mCloudService = (TextView) view.findViewById(R.id.service);
        mChangePwd = (TextView) view.findViewById(R.id.change_pwd);
        mSerialLogin = (TextView) view.findViewById(R.id.serial_login);
        mDeviceManage = (TextView) view.findViewById(R.id.device_manage);
        userName = (TextView) view.findViewById(R.id.username);
        editUserName = view.findViewById(R.id.user_name_edit_img);
        changHeadIcon = view.findViewById(R.id.chang_head_icon);
        email = view.findViewById(R.id.email);

        loginOut = (LinearLayout) view.findViewById(R.id.login_out);
        setting = (LinearLayout) view.findViewById(R.id.setting);
        aiManage = view.findViewById(R.id.ai_manage);


        mHeadImg.setOnClickListener(this);
        mPhotoManage.setOnClickListener(this);
        mEventMsg.setOnClickListener(this);
        mCloudService.setOnClickListener(this);
        mChangePwd.setOnClickListener(this);
        mSerialLogin.setOnClickListener(this);
        loginOut.setOnClickListener(this);
        setting.setOnClickListener(this);
        editUserName.setOnClickListener(this);
        changHeadIcon.setOnClickListener(this);
        mDeviceManage.setOnClickListener(this);
        aiManage.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the header on every resume, so a login or profile change made on another
        // screen shows when the user returns. When logged in but no UserInfo is stored, only the
        // edit button changes and the rest of the header is left as it was.
        boolean isLogin = "true".equals(BitdogInterface.getInstance().getData("islogin"));
        if (isLogin) {
            editUserName.setVisibility(View.VISIBLE);
            users = (UserInfo) BitdogInterface.getInstance().getData("userInfo");
            KLog.getInstance().e("MainMenuFragment----onResume---UserInfo--%s", users)
                    .print();
            if (users != null) {
                setName(users);
                // The account line shows WorkContext.ACCOUNT, not a field of UserInfo.
                email.setText(WorkContext.ACCOUNT);
                // Glide shows no_icon until the image at getUserIconPath() has loaded, and
                // dontAnimate sets it without a transition.
                Glide.with(getContext())
                        .load(users.getUserIconPath())
                        .placeholder(R.drawable.no_icon)
                        .dontAnimate()
                        .into(mHeadImg);
            }
        } else {
            // Logged out: placeholder avatar, default name and an empty account line.
            mHeadImg.setImageResource(R.drawable.no_icon);
            userName.setText(R.string.please_login);
            email.setText("");
        }
    }


    //设置昵称
    private void setName(UserInfo userInfo) {
        // Shows the first non-empty value among sub name, real name and email; for example an
        // empty sub name with real name "Ann" shows "Ann". If the first two are empty, the email
        // is shown as it is, even if it is empty too.
        if (!TextUtils.isEmpty(userInfo.getSubName())) {
            userName.setText(userInfo.getSubName());
        } else if (!TextUtils.isEmpty(userInfo.getRealName())) {
            userName.setText(userInfo.getRealName());
        } else {
            userName.setText(userInfo.getEmail());
        }
    }

    /**
     * Each popup is rebuilt each time it is shown; these fields hold the latest one so that sure,
     * cancel and the rotation handler can dismiss it.
     */
    private EditPopup editPopup;
    private LoginOutPop loginOutPop;
    private PicChangePopup picChangePopup;

    @Override
    public void onClick(View v) {
        // The ids sure, cancel, album_rel and photo_rel belong to popup buttons rather than to
        // views bound in initView; they reach this switch because the popups are given this
        // fragment as their listener.
        switch (v.getId()) {
            case R.id.head_img:
                // Menu entries that need an account open the login screen, with -1, when the user
                // is logged out.
                boolean isLogin = "true".equals(BitdogInterface.getInstance().getData("islogin"));
                if (isLogin) {
                    Action.startUserMessageActivity(getContext());
                } else {
                    Action.startLoginActivity(getContext(), -1);
                }
                break;
            case R.id.photo_manage:
                Action.startImageActivity(getContext());
                break;

            case R.id.event_msg:
                boolean isLoginEvent = "true".equals(BitdogInterface.getInstance().getData("islogin"));
                if (isLoginEvent) {
                    Action.startEventDeviceActivity(getContext());
                } else {
                    Action.startLoginActivity(getContext(), -1);
                }
                break;
            case R.id.service:
                boolean isLoginService = "true".equals(BitdogInterface.getInstance().getData("islogin"));
                if (isLoginService) {
                    Action.startCloudServiceActivity(getContext());
                } else {
                    Action.startLoginActivity(getContext(), -1);
                }
                break;
            case R.id.login_out:
                // Logout is offered only while logged in; otherwise the no_login toast is shown.
                boolean isLogout = "true".equals(BitdogInterface.getInstance().getData("islogin"));
                if (isLogout) {
                    showLoginOutPop();
                } else {
                    ToastUtils.ToastMessage(getContext(), getString(R.string.no_login));
                }
                break;
            case R.id.sure:
                if (type == 2) {//判断退出登录
                    // Logout clears the flag in BitdogInterface and the cached exit_login_status,
                    // issues command 2027, then resets the header as onResume does for a
                    // logged-out user, and also hides the edit button.
                    BitdogInterface.getInstance().putData("islogin", "false");
                    StringCache.getInstance().addCache("exit_login_status", "false");
                    BitdogInterface.getInstance().exec(2027, "", 2);
                    mHeadImg.setImageResource(R.drawable.no_icon);
                    userName.setText(R.string.please_login);
                    email.setText("");
                    editUserName.setVisibility(View.GONE);
                    loginOutPop.dismiss();
                } else if (type == 1) {
                    // An empty nickname is refused with a toast and the popup stays open for
                    // another try.
                    updateName = editPopup.getEditText();
                    if (TextUtils.isEmpty(updateName)) {
                        ToastUtils.ToastMessage(getContext(), getString(R.string.user_null));
                        return;
                    }
                    // An unchanged name only closes the popup, so no request is sent.
                    if (!name.equals(updateName)) {
                        updateUsername(updateName);
                        editPopup.dismiss();
                    } else {
                        editPopup.dismiss();
                    }
                }
                break;
            case R.id.cancel:
                if (type == 1) {
                    editPopup.dismiss();
                } else if (type == 2) {
                    loginOutPop.dismiss();
                }
                break;
            case R.id.user_name_edit_img: //编辑用户名
                boolean run = "true".equals(BitdogInterface.getInstance().getData("islogin"));
                if (run) {
                    // The label currently shown becomes the starting text; when it is empty no
                    // popup opens.
                    name = userName.getText().toString();
                    if (!TextUtils.isEmpty(name)) {
                        showEditPop(name);
                    }
                } else {
                    ToastUtils.ToastMessage(getContext(), getString(R.string.no_login));
                }

                break;
            case R.id.chang_head_icon: //编辑头像

                if ("true".equals(BitdogInterface.getInstance().getData("islogin"))) {
                    showChangeIconPop();
                } else {
                    Action.startLoginActivity(getContext(), -1);
                }
                break;
            case R.id.serial_login:
                Action.startSnLoginActivity(getContext());
                break;
            case R.id.change_pwd:
                boolean isLoginPwd = "true".equals(BitdogInterface.getInstance().getData("islogin"));
                if (isLoginPwd) {
                    Action.startChangePswActivity(getContext());
                } else {
                    Action.startLoginActivity(getContext(), -1);
                }
                break;
            case R.id.device_manage:
                Action.startDeviceManagerActivity(getContext());
                break;
            case R.id.ai_manage:
                // Each permission request carries a code that doAction later matches: 6 opens the
                // AI screen, 3 the album and 4 the camera.
                checkThePermisson(getContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 6, getString(R.string.write_permi));
                break;
            case R.id.album_rel:
                // The picker popup is closed first, then storage permission is asked for with code
                // 3; the camera branch below does the same with code 4.
                picChangePopup.dismiss();
                checkThePermisson(getContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3, getString(R.string.write_permi));
                break;
            case R.id.photo_rel:
                picChangePopup.dismiss();
                checkThePermisson(getContext(), new String[]{Manifest.permission.CAMERA}, 4, getString(R.string.camera_permi));
                break;
            case R.id.setting:
                Action.startSettingActivity(getContext());
                break;
        }
    }

    /**
     * Builds a new picker anchored at the bottom of the activity's content view; album and camera
     * taps come back to onClick as album_rel and photo_rel. It leaves type unchanged, because only
     * the sure and cancel buttons read it.
     */
    private void showChangeIconPop() {
        picChangePopup = (PicChangePopup) new PicChangePopup(getContext()).createPopup();
        picChangePopup.albumClick(this).photoClick(this).isAiface(false);
        picChangePopup.showAtLocation(getActivity().findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Sets type to 1 before showing, so the sure and cancel branches of onClick act on this popup;
     * the title and the hint use the same string.
     */
    private void showEditPop(String name) {
        type = 1;
        editPopup = (EditPopup) new EditPopup(getContext()).createPopup();
        editPopup.setTitleText(getString(R.string.update_username))
                .setNameEdit(name)
                .setEditHint(getString(R.string.update_username))
                .sureTextOnClickListener(this)
                .cancelTextOnClickListener(this);
        editPopup.showAtLocation(getActivity().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
    }

    /**
     * Sets type to 2, so sure performs the logout and cancel closes this popup.
     */
    private void showLoginOutPop() {
        type = 2;
        loginOutPop = (LoginOutPop) new LoginOutPop(getContext()).createPopup();
        loginOutPop.setContentText(getString(R.string.logout))
                .cancelTextOnClickListener(this)
                .sureTextOnClickListener(this);
        loginOutPop.showAtLocation(getActivity().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        KLog.getInstance().d("menu onActivityResult request = %d , result = %d", requestCode, resultCode)
                .pIntent(data)
                .print();
        // Any result other than RESULT_OK stops here, so a cancelled pick, shot or crop changes
        // nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 96://UCrop.RESULT_ERROR
                if (resultCode == Activity.RESULT_OK) {
                    UCrop.getError(data);
                }
                break;
            // Album pick: the chosen image's URI from the returned Intent is sent to UCrop
            // together with tempDir.
            case 5002:
                //相册请求返回
                if (data != null) {
                    MediaUtils.initUCrop(data.getData(), tempDir, this );
                }
                break;
            // Camera: the crop starts from tempFile, the file handed to takePhoto, rather than
            // from the returned Intent.
            case 5001:
                //拍照请求返回
                MediaUtils.initUCrop(getImgUri(), tempDir, this);
                break;
            case UCrop.REQUEST_CROP:
                if (resultCode == Activity.RESULT_OK) {
                    // The crop output is decoded once into photo for display, and its file path is
                    // passed to configCompress for upload.
                    final Uri resultUri = UCrop.getOutput(data);
                    KLog.getInstance().e("UCrop.REQUEST_CROP-----imguri %s", resultUri).print();
                    if (resultUri != null) {
                        try {
                            // If the URI cannot be opened, openInputStream throws
                            // FileNotFoundException and the catch only prints the stack trace, so
                            // neither the bitmap nor the upload goes ahead.
                            photo = BitmapFactory.decodeStream(getContext().getContentResolver().openInputStream(resultUri));
                            configCompress(resultUri.getPath());
                            KLog.getInstance().e("UCrop.REQUEST_CROP-----imgpath1 %s", imgpath).print();

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }

                    }
                } else if (resultCode == UCrop.RESULT_ERROR) {
                    UCrop.getError(data);
                }
                break;
        }
    }

    /**
     * Compresses the cropped image into tempDir and then uploads it with command 2029. The
     * progress dialog appears only if the command was accepted, and getResult dismisses it. When
     * compression fails, nothing is sent and set_failed is shown.
     */
    private void configCompress(String imgPath) {
        Luban.with(getContext())
                .load(new File(imgPath))                                //原图路径
                .setTargetDir(tempDir.getAbsolutePath())//压缩之后图片的路径
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        // For a compressed file at /x/a.jpg, the body sent below is
                        // {"file_path":"/x/a.jpg"}.
                        imgpath = file.getPath();
                        KLog.getInstance().e("UCrop.REQUEST_CROP-----imgpath2 %s", imgpath).print();

                        //发送 图片修改camd
                        Result result = BitdogInterface.getInstance().exec(2029, String.format("{\"file_path\":\"%s\"}", imgpath), 1);
                        if (result.getExecResult() == 0) {
                            showProgressDialog();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.ToastMessage(getContext(), getString(R.string.set_failed));
                    }
                }).launch();


    }


    //从相机获取uri
    private Uri getImgUri() {
        Uri imgUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //如果在Android7.0以上,使用FileProvider获取Uri
            imgUri = FileProvider.getUriForFile(getContext(),
                    "com.fenlenia.lsplat.bitdog.fileProvider", tempFile);
        } else {
            // Older versions accept a plain file URI.
            imgUri = Uri.fromFile(tempFile);
        }
        return imgUri;
    }


    //更改用户名
    private void updateUsername(String s) {
        // JSONObject.quote adds the surrounding quotes and escapes special characters, so the name
        // Tom becomes {"nick_name":"Tom"} and a name that contains a quote still gives valid JSON.
        // The progress dialog shows only if the command is accepted, and getResult closes it.
        Result result = BitdogInterface.getInstance().exec(2024, String.format("{\"nick_name\":%s}", JSONObject.quote(s)), 1);
        if (result.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    //修改昵称、头像结果返回
    @Subscribe
    public void getResult(Result result) {
        // A null event still closes any open progress dialog.
        if (result == null) {
            dismissProgressDialog();
            return;
        }
        // Only replies to 2024, sent by updateUsername, and 2029, sent by configCompress, are
        // handled; results of other commands pass through untouched.
        if (result.getCmd() == 2024 || result.getCmd() == 2029) {
            KLog.getInstance().d("getResult-----reslut %s", result).print();
            if (result.getExecResult() == 0) {
                dismissProgressDialog();
                switch (result.getCmd()) {
                    case 2029:
                        // A plain @Subscribe method runs on the thread that posted the event, so
                        // view changes are wrapped in BitdogInterface.post. The avatar shows the
                        // locally cropped bitmap at once, and requestUserinfo then fetches the
                        // updated record.
                        BitdogInterface.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                mHeadImg.setImageBitmap(photo);
                            }
                        }, 3);
                        requestUserinfo();
                        break;
                    case 2024:
                        BitdogInterface.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                // users gets the new sub name, which setName shows first, and is
                                // stored back as userInfo so onResume also shows it.
                                users.setSubName(updateName);
                                BitdogInterface.getInstance().putData("userInfo", users);
                                setName(users);
                            }
                        }, 3);
                        break;
                }

            } else {
                // On failure the dialog closes, set_failed is shown, and handleError receives the
                // code, the command and the payload.
                dismissProgressDialog();
                ToastUtils.ToastMessage(getContext(), getString(R.string.set_failed));
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        }
    }

    //请求用户信息
    private void requestUserinfo() {
        // Sends command 2005 and only logs when it is accepted; the reply arrives later as a
        // UserInfo event in getUserInfo.
        Result result = BitdogInterface.getInstance().exec(2005, "", 1);
        if (result.getExecResult() == 0) {
            KLog.getInstance().d("requestUserinfo  result = " + result).print();
        }
    }

    //获取用户信息解析
    @Subscribe
    public void getUserInfo(UserInfo userInfo) {

        // A null event only logs and closes the dialog.
        if (userInfo == null) {
            KLog.getInstance().e("requestUserinfo getUserInfo userInfo is null!!! ").print();
            dismissProgressDialog();
            return;
        }
        if (userInfo.getCmd() == 2005) {
            if (userInfo.getExecResultCode() == 0) {
                // The reply is stored as userInfo and read back before the name is updated; the
                // avatar keeps the bitmap that getResult set, and the users field is not replaced.
                BitdogInterface.getInstance().putData("userInfo", userInfo);
                final UserInfo info = (UserInfo) BitdogInterface.getInstance().getData("userInfo");
                if (info != null) {
                    //修改UI
                    BitdogInterface.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            setName(info);
                            dismissProgressDialog();
                        }
                    }, 3);
                }
            } else {
                // A failed 2005 reply closes the dialog and goes to handleError, without the toast
                // that getResult shows.
                dismissProgressDialog();
                handleError(userInfo.getExecResultCode(), userInfo.getCmd(), userInfo.getObj());
            }
        }

    }


    @Override
    public void doAction(int type) {
        super.doAction(type);
        switch (type) {
            case 3:
                MediaUtils.openLocalImage(this);
                break;
            case 4:
                MediaUtils.takePhoto(tempFile,this);

                break;
            case 6:
                Action.startAiManagerActivity(getContext());
                break;
        }
    }


    @Override
    public void languageChanged() {
        Activity activity = (Activity) getActivity();
        mDeviceManage.setText(R.string.device_manage);
        mDeviceManage.setSelected(true);
        mPhotoManage.setText(R.string.photo_manage);
        mPhotoManage.setSelected(true);
        mEventMsg.setText(R.string.event_msg);
        mEventMsg.setSelected(true);
        mCloudService.setText(R.string.service);
        mCloudService.setSelected(true);
        mChangePwd.setText(R.string.change_pwd);
        mSerialLogin.setText(R.string.serial_login);
        aiManage.setText(R.string.ai_manage);
        aiManage.setSelected(true);
        ((TextView) activity.findViewById(R.id.setting_text)).setText(R.string.device_setting);
        ((TextView) activity.findViewById(R.id.login_out_text)).setText(R.string.login_out);
        if (!"true".equals(BitdogInterface.getInstance().getData("islogin"))) {
            userName.setText(R.string.please_login);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (editPopup != null && editPopup.isShowing()) {
                editPopup.dismiss();
            }
            if (loginOutPop != null && loginOutPop.isShowing()) {
                loginOutPop.dismiss();
            }
            if (picChangePopup != null && picChangePopup.isShowing()) {
                picChangePopup.dismiss();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the registration made in onCreateView, so getResult and getUserInfo stop receiving
        // events.
        EventBus.getDefault().unregister(this);
    }
}
