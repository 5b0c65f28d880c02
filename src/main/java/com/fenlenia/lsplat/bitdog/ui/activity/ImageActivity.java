/*
 * Hosts two image lists in one container, a local list and an AI face list, switched by two tab
 * labels. The title's right text toggles edit mode on the visible list. Both fragments are added
 * once and then shown or hidden rather than replaced, and after recreation the existing instances
 * are taken from the fragment manager. The right text also holds the edit state: it reads edit
 * when not editing and cancel while editing. Successful result events for commands 2061 and 3020
 * end edit mode on the local list.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.fragment.AiFaceImageFragment;
import com.fenlenia.lsplat.bitdog.ui.fragment.LocalImageFragment;
import com.fenlenia.lsplat.bitdog.ui.view.TitleView;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;

import org.greenrobot.eventbus.Subscribe;

/**
 * 图片管理
 *
 */
public class ImageActivity extends BaseActivity implements View.OnClickListener {

    private TitleView mTitle;
    private TextView mLocalTx;
    private TextView mAiFaceTx;
    private FrameLayout mImageFrame;

    /**
     * Kept across tab switches so each fragment is created only once; each stays null until it is
     * first shown or restored.
     */
    LocalImageFragment imageFragment = null;
    AiFaceImageFragment aiFaceImageFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        initView();
        // After recreation the fragment manager has already re-added the fragments, so they are
        // reused instead of a second copy being added.
        if (savedInstanceState != null) {
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (f instanceof LocalImageFragment) {
                    imageFragment = (LocalImageFragment) f;
                } else if (f instanceof AiFaceImageFragment) {
                    aiFaceImageFragment = (AiFaceImageFragment) f;
                }
            }
        }
        // Showing the AI list first and the local list second adds both fragments and leaves the
        // local list visible. The first call adds and shows the AI list; the second adds and shows
        // the local list and hides the AI list.
        showAiFaceImageFragment();
        showLocalImageFragment();

    }


    private void initView() {
        mTitle = (TitleView) findViewById(R.id.image_title);
        mTitle.setTitle(getString(R.string.photo_manage));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitle.setTitleRightText(getString(R.string.edit));

        mTitle.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current right text decides the action: edit enters edit mode on the visible
                // list, and any other text leaves it. aiFaceImageFragment.isShowing() picks which
                // list that is.
                if (mTitle.getTitleRightText().equals(getString(R.string.edit))) {
                    if (!aiFaceImageFragment.isShowing()) {
                        localImageResetUi(false);
                    } else {
                        aiFaceImageResetUi(false);
                    }
                } else {
                    if (!aiFaceImageFragment.isShowing()) {
                        localImageResetUi(true);
                    } else {
                        aiFaceImageResetUi(true);
                    }
                }
            }
        });

        mLocalTx = (TextView) findViewById(R.id.local_tx);
        mAiFaceTx = (TextView) findViewById(R.id.ai_face_tx);
        mImageFrame = (FrameLayout) findViewById(R.id.image_frame);
        mLocalTx.setOnClickListener(this);
        mAiFaceTx.setOnClickListener(this);

    }


    public void showLocalImageFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (imageFragment == null) {
            imageFragment = LocalImageFragment.newInstance();
            ft.add(R.id.image_frame, imageFragment);
        }
        ft.show(imageFragment);
        if (aiFaceImageFragment != null) {
            ft.hide(aiFaceImageFragment);
        }
        ft.commit();
    }

    public void showAiFaceImageFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (aiFaceImageFragment == null) {
            aiFaceImageFragment = AiFaceImageFragment.newInstance();
            ft.add(R.id.image_frame, aiFaceImageFragment);
        }
        ft.show(aiFaceImageFragment);
        if (imageFragment != null) {
            ft.hide(imageFragment);
        }
        ft.commit();

    }

    /**
     * isChangeText true leaves edit mode and sets the text back to edit; false enters edit mode
     * and shows cancel. This keeps the title text and the fragment's edit flag in step.
     */
    private void localImageResetUi(boolean isChangeText) {
        if (isChangeText) {
            mTitle.setTitleRightText(R.string.edit);
            if (imageFragment != null) {
                imageFragment.setEditImage(false);
            }
        } else {
            mTitle.setTitleRightText(R.string.cancel);
            if (imageFragment != null) {
                imageFragment.setEditImage(true);
            }
        }
    }

    /**
     * Same title and edit-flag pairing as localImageResetUi, applied to the AI face list.
     */
    private void aiFaceImageResetUi(boolean isChangeText) {
        if (isChangeText) {
            mTitle.setTitleRightText(R.string.edit);
            if (aiFaceImageFragment != null) {
                aiFaceImageFragment.setEditImage(false);
            }
        } else {
            mTitle.setTitleRightText(R.string.cancel);
            if (aiFaceImageFragment != null) {
                aiFaceImageFragment.setEditImage(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Switching tabs restyles both labels, shows the chosen list and turns off edit mode
            // on the other list, so the right text starts at edit after every switch.
            case R.id.local_tx:
                mLocalTx.setTextColor(getResources().getColor(R.color.white));
                mAiFaceTx.setTextColor(getResources().getColor(R.color.title_red));
                mLocalTx.setBackgroundResource(R.drawable.shape_left_full_red_bg);
                mAiFaceTx.setBackgroundResource(R.color.transparent);
                showLocalImageFragment();
                mTitle.setTitleRightText(getString(R.string.edit));
                aiFaceImageResetUi(true);
                break;
            case R.id.ai_face_tx:
                mLocalTx.setTextColor(getResources().getColor(R.color.title_red));
                mAiFaceTx.setTextColor(getResources().getColor(R.color.white));
                mLocalTx.setBackgroundResource(R.color.transparent);
                mAiFaceTx.setBackgroundResource(R.drawable.shape_right_full_red_bg);
                showAiFaceImageFragment();
                mTitle.setTitleRightText(getString(R.string.edit));
                localImageResetUi(true);
                break;
        }
    }

    @Subscribe
    public void scanImage(Result result) {
        if (result == null)
            return;
        // Successful replies to either command reset only the local list, through
        // BitdogInterface.post rather than a direct call.
        if (result.getCmd() == 2061) {
            if (result.getExecResult() == 0) {
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        localImageResetUi(true);
                    }
                }, 3);
            } else {
                // Failures go to handleError, and results for other commands are ignored.
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        } else if (result.getCmd() == 3020) {
            if (result.getExecResult() == 0) {
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        localImageResetUi(true);

                    }
                }, 3);
            } else {
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        }
    }

}
