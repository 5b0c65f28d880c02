/*
 * Lists the AI face records and deletes the chosen ones. Records are read off the UI thread by
 * posting with 1 and handed back with 3, on every resume and after each delete. The choice itself
 * lives in the adapter; the fragment keeps only isSelectAll, refreshed through chooseStatus after
 * loads, select-all taps and edit-mode changes. Deleting copies the choice, removes database
 * records and pictures in the background, tells ImageActivity, then returns to normal mode on the
 * UI thread.
 */
package com.fenlenia.lsplat.bitdog.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseFragment;
import com.fenlenia.lsplat.bitdog.ui.adapter.ImageAiFaceAdapter;
import com.fenlenia.lsplat.bitdog.ui.view.RecyclerViewForEmpty;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.work.action.DBAction;
import com.fenlenia.lsplat.work.file.FileManager;
import com.fenlenia.lsplat.work.mode.FaceAttrInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * ImageActivity's AI-face tab: the face captures and compare results the AI player kept (their
 * records in the database, their pictures in media folder 5). In edit mode chosen ones can be
 * deleted; the outcome is posted as Result 3020, which ImageActivity waits for.
 */
public class AiFaceImageFragment extends BaseFragment implements View.OnClickListener, ImageAiFaceAdapter.ChooseStatusListener {

    private RecyclerViewForEmpty mImageRecycle;
    private ImageAiFaceAdapter mAdapter;
    private TextView mSeleceAll;
    private LinearLayout mImageBottomLl;
    /**
     * Mirrors the last chooseStatus call: true when every listed face is chosen, which makes the
     * button clear the choice instead of selecting all.
     */
    private boolean isSelectAll = false;

    public static AiFaceImageFragment newInstance() {
        Bundle bundle = new Bundle();
        AiFaceImageFragment fragment = new AiFaceImageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same screen as the local tab: list, empty text and the select-all / delete bar.
        View view = inflater.inflate(R.layout.fragment_local_image, container, false);
        mImageRecycle = (RecyclerViewForEmpty) view.findViewById(R.id.image_recycle);
        mSeleceAll = (TextView) view.findViewById(R.id.selece_all);
        mImageBottomLl = (LinearLayout) view.findViewById(R.id.image_bottom_ll);
        mImageRecycle.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Starts with no data; loadFaces fills it on resume.
        mAdapter = new ImageAiFaceAdapter(getContext(), null);
        mAdapter.setChooseStatusListener(this);
        mImageRecycle.setAdapter(mAdapter);
        mImageRecycle.setEmptyView(view.findViewById(R.id.no_msg_text));
        mSeleceAll.setOnClickListener(this);
        view.findViewById(R.id.delete_btn).setOnClickListener(this);
        return view;
    }

    @Override
    public void languageChanged() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the tab comes back, so faces captured meanwhile appear.
        loadFaces();
    }

    /**
     * Reads the records on the background thread and shows them on the UI thread.
     */
    private void loadFaces() {
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                final List<FaceAttrInfo> faces = DBAction.getInstance().queryFaceAttrInfos();
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.setData(faces);
                        // Resets the button to select-all for the fresh list.
                        chooseStatus(0, faces.size());
                    }
                }, 3);
            }
        }, 1);
    }

    /**
     * Deletes the chosen records and their pictures, then leaves edit mode and reloads.
     */
    private void deleteChoose() {
        // Copied on the UI thread, so taps during the background delete cannot change what is
        // removed.
        final List<FaceAttrInfo> chooses = new ArrayList<>(mAdapter.getChoose());
        if (chooses.isEmpty()) {
            ToastUtils.ToastMessage(getContext(), getString(R.string.select_photos));
            return;
        }
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                String dir = FileManager.getMediaImgDir(5);
                for (FaceAttrInfo info : chooses) {
                    // Each record goes with up to three pictures: the capture, the compared
                    // capture and the library picture; empty names are skipped.
                    DBAction.getInstance().deleteFaceAttrInfo(info);
                    deletePicture(dir, info.getCapturePicName());
                    deletePicture(dir, info.getCompareCapPicName());
                    deletePicture(dir, info.getCompareLibPicName());
                }
                // ImageActivity puts its title back to "edit" on this reply.
                EventBus.getDefault().post(new Result(3020, 0));
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        setEditImage(false);
                        loadFaces();
                    }
                }, 3);
            }
        }, 1);
    }

    private static void deletePicture(String dir, String name) {
        if (!TextUtils.isEmpty(name)) {
            // The name is appended to dir with no separator added; the delete result is ignored,
            // so a missing file is not an error.
            new File(dir + name).delete();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selece_all:
                // Toggles by the last state: if all were chosen this clears them, otherwise it
                // chooses all; the button is then recomputed from the adapter.
                if (isSelectAll) {
                    mAdapter.clearAllChoose();
                } else {
                    mAdapter.allChoose();
                }
                chooseStatus(mAdapter.getChoose().size(), mAdapter.getItemCount());
                break;
            case R.id.delete_btn:
                deleteChoose();
                break;
        }
    }

    /**
     * When every face is chosen the button offers "select none", otherwise "select all".
     */
    @Override
    public void chooseStatus(int choose, int all) {
        // The all > 0 guard keeps an empty list from reading as fully chosen, since 0 equals 0;
        // e.g. 3 of 3 chosen gives true, 2 of 3 gives false.
        isSelectAll = all > 0 && choose == all;
        mSeleceAll.setText(isSelectAll ? R.string.select_null : R.string.select_all);
        mSeleceAll.setCompoundDrawablesWithIntrinsicBounds(0,
                isSelectAll ? R.drawable.icon_unselect_all_3x : R.drawable.icon_select_all_3x, 0, 0);
    }

    /**
     * Edit mode shows the bottom bar and lets faces be chosen; leaving it drops the choice.
     */
    public void setEditImage(boolean isEdit) {
        mImageBottomLl.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        mAdapter.setCanChoose(isEdit);
        // Recomputed with 0 chosen, so the button reads select-all whenever edit mode opens or
        // closes.
        chooseStatus(0, mAdapter.getItemCount());
    }
}
