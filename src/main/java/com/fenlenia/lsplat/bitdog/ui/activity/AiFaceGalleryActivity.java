/*
 * Shows picture files named by face records as a grid of square thumbnails and hands a tapped one
 * back. loadFaces builds the path list inside one posted task and swaps it into paths only in a
 * second posted task, after which the adapter redraws and the empty view is toggled. A tap posts
 * the chosen path string on the default EventBus and closes the screen, so a subscriber for String
 * events receives it.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.view.TitleView;
import com.fenlenia.lsplat.work.action.DBAction;
import com.fenlenia.lsplat.work.file.FileManager;
import com.fenlenia.lsplat.work.mode.FaceAttrInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The faces the AI player captured (the face records and their pictures in the AI face media
 * folder), newest first. A tapped face is posted as its path for the face registering screens.
 */
public class AiFaceGalleryActivity extends BaseActivity {
    private GridView mGrid;
    private View mEmpty;
    /**
     * Absolute paths in grid order; changed only by the second task in loadFaces, and read by
     * position by the adapter and the click listener.
     */
    private final List<String> paths = new ArrayList<>();
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A recycled cell is reused as it is; only a new one gets its scale type and size.
            ImageView imageView = (ImageView) view;
            if (imageView == null) {
                imageView = new ImageView(AiFaceGalleryActivity.this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Height equals the grid's column width, so each cell is square whatever the
                // column count; mGrid is set before the adapter is attached, so it is set by the
                // time cells are made.
                imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mGrid.getColumnWidth()));
            }
            // Glide loads the file on every bind, reused cells included, so a recycled cell shows
            // this position's picture and not the one it held before.
            Glide.with(AiFaceGalleryActivity.this).load(new File(paths.get(position))).into(imageView);
            return imageView;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aiface_gallery);
        TitleView title = findViewById(R.id.ai_face_gallery_title);
        title.setTitle(getString(R.string.ai_face_image));
        title.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mGrid = findViewById(R.id.ai_face_gallery_grid);
        mEmpty = findViewById(R.id.ai_face_gallery_empty);
        mGrid.setAdapter(adapter);
        mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The path string itself is the event; whoever listens for String events receives
                // it as this screen finishes.
                EventBus.getDefault().post(paths.get(position));
                finish();
            }
        });
        loadFaces();
    }

    /**
     * Reads the records on the background thread; a face is the captured picture of a capture or
     * of a comparison, if its file is still there.
     */
    private void loadFaces() {
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                final List<String> found = new ArrayList<>();
                // Both names of a record are plain file names resolved against this one folder.
                String dir = FileManager.getMediaImgDir(5);
                for (FaceAttrInfo info : DBAction.getInstance().queryFaceAttrInfos()) {
                    // A record adds up to two paths: its capture picture and its comparison
                    // capture picture.
                    for (String name : new String[]{info.getCapturePicName(), info.getCompareCapPicName()}) {
                        // Null or empty names are skipped, so a record with neither picture adds
                        // nothing.
                        if (TextUtils.isEmpty(name)) {
                            continue;
                        }
                        String path = new File(dir, name).getAbsolutePath();
                        // Files deleted since the record was written are dropped, and a path
                        // already found is kept once: a record whose two names are equal yields
                        // one path, as do two records naming the same file.
                        if (new File(path).isFile() && !found.contains(path)) {
                            found.add(path);
                        }
                    }
                }
                // Results are built in a local list and copied over only here, so the adapter
                // never reads a half-filled list.
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        paths.clear();
                        paths.addAll(found);
                        adapter.notifyDataSetChanged();
                        // With no records, or no surviving files, the grid is empty and the empty
                        // view shows instead.
                        mEmpty.setVisibility(paths.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                }, 3);
            }
        }, 1);
    }
}
