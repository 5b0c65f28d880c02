/*
 * Lists downloaded video files in a grid, newest first, and lets the user switch into an edit mode
 * to select files and delete them. Files load only after the storage permission check that
 * onResume starts on first entry: the request code passed there is 1, and doAction loads the list
 * when its action is 1. The edit-mode flag is kept in step across the title's right button, the
 * bottom bar, the adapter and the handler. After a delete, a background thread waits and then
 * signals MyHandler on the UI looper, which leaves edit mode and reloads the list from disk.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.adapter.DownloadAdapter;
import com.fenlenia.lsplat.bitdog.ui.view.TitleView;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.work.file.FileManager;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DownloadActivity extends BaseActivity implements View.OnClickListener, DownloadAdapter.ChooseStatusListener {
    private GridView mGridImage;
    private TitleView mTitle;
    private TextView mSeleceAll;
    private TextView mDeleteBtn;
    private LinearLayout mVideoBottomLl;

    /**
     * Edit-mode state. Every change to it is mirrored into mAdapter.setCanChoose, the title's
     * right text and the bottom bar's visibility, so those four always move together.
     */
    private boolean isCanEditorVideo = false;
    /**
     * Set only by chooseStatus from the adapter's callback, and read by the select-all button to
     * decide between choosing all and clearing the selection.
     */
    private boolean isSelectAll = false;
    /**
     * Makes the permission check, and so the first load, happen on the first onResume only.
     */
    private boolean isFirstEnter = true;
    /**
     * Replaced by each successful initData; deleteChoose removes each deleted file from it before
     * the reload.
     */
    private List<File> downloadFiles;
    private DownloadAdapter mAdapter;
    /**
     * Created in initView on the looper of the thread running onCreate, which is the UI thread, so
     * handleMessage can touch views.
     */
    private MyHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        initView();
    }

    private void initView() {
        mTitle = findViewById(R.id.download_title);
        mSeleceAll = findViewById(R.id.selece_all);
        mDeleteBtn = findViewById(R.id.delete_btn);
        mVideoBottomLl = findViewById(R.id.image_bottom_ll);
        mGridImage = findViewById(R.id.grid_image);
        mGridImage.setEmptyView(findViewById(R.id.no_msg_text));

        mTitle.setTitle(getString(R.string.download));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadActivity.this.finish();
            }
        });

        mTitle.setTitleRightText(R.string.edit);
        mTitle.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mAdapter stays null until initData finds at least one file, so the edit toggle
                // does nothing before data has loaded.
                if (mAdapter == null) return;
                if (isCanEditorVideo) {
                    mTitle.setTitleRightText(R.string.edit);
                    mVideoBottomLl.setVisibility(View.GONE);
                    isCanEditorVideo = !isCanEditorVideo;
                    mAdapter.setCanChoose(isCanEditorVideo);
                } else {
                    mTitle.setTitleRightText(R.string.cancel);
                    mVideoBottomLl.setVisibility(View.VISIBLE);
                    isCanEditorVideo = !isCanEditorVideo;
                    mAdapter.setCanChoose(isCanEditorVideo);
                }
            }
        });

        mSeleceAll.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);
        handler = new MyHandler(Looper.myLooper());
    }

    private void initData() {
        // The file list is read again from the directory on every call, so a reload after deletion
        // reflects what is really on disk.
        downloadFiles = FileManager.getLinkedFiles(FileManager.getMediaVideoDir(4));
        // With no files, the edit button and the grid are hidden and the method returns before
        // touching the adapter.
        if (downloadFiles == null || downloadFiles.size() < 1) {
            mTitle.setRightTextVisibility(View.GONE);
            mGridImage.setVisibility(View.GONE);
            return;
        }
        // Sorting runs on every load, so later reloads also pass the new list to setDatas sorted.
        Collections.sort(downloadFiles, new FileComparator());
        // The first non-empty load builds the adapter and registers this activity for selection
        // callbacks; later loads only hand the new list to setDatas.
        if (mAdapter == null) {
            mGridImage.setVisibility(View.VISIBLE);
            mAdapter = new DownloadAdapter(this, downloadFiles);
            mAdapter.setChooseStatusListener(this);
            mTitle.setRightTextVisibility(View.VISIBLE);
            mGridImage.setAdapter(mAdapter);
        } else {
            mAdapter.setDatas(downloadFiles);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selece_all:
                if (mAdapter == null) return;
                // isSelectAll is not flipped here; the adapter's chooseStatus callback updates it,
                // and may also reset this button's text and icon.
                if (!isSelectAll) {
                    mSeleceAll.setText(R.string.select_null);
                    mAdapter.chooseAll();
                } else {
                    mSeleceAll.setText(R.string.select_all);
                    mAdapter.removeAllChoose();
                }
                break;
            case R.id.delete_btn:
                final List<File> list = mAdapter.getChoose();
                // An empty or null selection only shows a toast, and nothing is deleted.
                if (list == null || list.size() == 0) {
                    ToastUtils.ToastMessage(this, getString(R.string.select_videos));
                    return;
                }
                deleteChoose(list);
                break;
        }
    }

    /**
     * Files are deleted on the calling UI thread before the progress dialog shows; a selected file
     * that no longer exists is skipped and stays in downloadFiles, and the result of delete is not
     * checked.
     */
    private void deleteChoose(final List<File> list) {
        for (File file : list) {
            if (file.exists()) {
                downloadFiles.remove(file);
                file.delete();
            }
        }

        showProgressDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The wait grows with the selection: 3 files give 3 × 500 = 1500 ms before the
                    // reload message is sent.
                    Thread.sleep(list.size() * 500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Message message = new Message();
                // This code is the one MyHandler.handleMessage checks for; the two values must
                // stay equal.
                message.what = 20180227;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Called by the adapter with the selected count and the total. Equal counts mean everything is
     * selected, so the button offers "select none"; note that 0 of 0 also counts as all selected.
     */
    @Override
    public void chooseStatus(int size, int totalSize) {
        if (size == totalSize) {
            mSeleceAll.setText(R.string.select_null);
            mSeleceAll.setCompoundDrawablesWithIntrinsicBounds(null,
                    getResources().getDrawable(R.drawable.icon_unselect_all_3x), null, null);
            isSelectAll = true;
        } else {
            mSeleceAll.setText(R.string.select_all);
            mSeleceAll.setCompoundDrawablesWithIntrinsicBounds(null,
                    getResources().getDrawable(R.drawable.icon_select_all_3x), null, null);
            isSelectAll = false;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (isFirstEnter) {
            checkThePermisson(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1, getString(R.string.write_permi));
        }
        // Cleared after the first resume, so coming back from other screens neither rechecks the
        // permission nor reloads.
        isFirstEnter = false;
    }

    @Override
    public void doAction(int action) {
        super.doAction(action);
        // Action 1 is the only one that loads the file list.
        if (action == 1) initData();
    }

    class MyHandler extends Handler {
        private MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs after the post-delete wait: closes the dialog, leaves edit mode the same way
            // the title's cancel does, then rereads the directory.
            if (msg.what == 20180227) {
                dismissProgressDialog();
                mTitle.setTitleRightText(R.string.edit);
                mVideoBottomLl.setVisibility(View.GONE);
                isCanEditorVideo = false;
                // mAdapter is non-null here, since reaching a delete needed mAdapter.getChoose to
                // return a non-empty list.
                mAdapter.setCanChoose(isCanEditorVideo);
                initData();
            }
        }
    }

    /**
     * Orders files newest first by last-modified time; two files with equal times compare as equal.
     */
    class FileComparator implements java.util.Comparator<File> {
        @Override
        public int compare(File file, File newFile) {
            // For example, times 100 and 200 compare as 1, so the file with time 200 sorts ahead.
            if (file.lastModified() < newFile.lastModified()) {
                return 1;
            } else if (file.lastModified() > newFile.lastModified()) {
                return -1;
            } else {
                return 0;
            }
        }
    }
}
