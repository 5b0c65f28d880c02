/*
 * Shows a list of picture paths or addresses from the "images" extra in a ViewPager, one
 * Glide-loaded ImageView per page. A counter label is updated in onPageSelected. When "gridItems"
 * is given, its entry at the same index adds a device name and a formatted time to the label, so
 * the two lists are matched by position. With "canSave" set, a save label writes the current
 * page's bitmap as a JPEG into FileManager.getMediaImgDir(1) and asks the media scanner to index
 * it.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.utils.TimeUtils;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.work.file.FileManager;
import com.fenlenia.lsplat.work.mode.ImageInfo;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Full-screen pager over pictures (local paths or web addresses). An alarm picture can be saved
 * into the photo folder; the local album passes its items to show their device and time.
 */
public class ImageBrowseActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private ViewPager mPager;
    private TextView mIndex;
    private TextView mSave;
    private List<String> images;
    /**
     * Optional and may be shorter than images; pages past its end show only the counter.
     */
    private List<ImageInfo> gridItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_browse);
        images = getIntent().getStringArrayListExtra("images");
        gridItems = (List<ImageInfo>) getIntent().getSerializableExtra("gridItems");
        initView();
    }

    private void initView() {
        mPager = findViewById(R.id.image_browse_pager);
        mIndex = findViewById(R.id.image_browse_index);
        mSave = findViewById(R.id.image_browse_save);

        mPager.setAdapter(new ImagePagerAdapter());
        mPager.addOnPageChangeListener(this);
        // Callers may pass -2 for a single picture, or one past the end when a recording was
        // tapped after the last photo.
        int position = Math.max(0, Math.min(getIntent().getIntExtra("position", 0), images.size() - 1));
        mPager.setCurrentItem(position);
        // Calling onPageSelected directly fills the label for the first page, since setCurrentItem
        // notifies listeners only when the item actually changes.
        onPageSelected(position);

        if (getIntent().getBooleanExtra("canSave", false)) {
            mSave.setVisibility(View.VISIBLE);
            mSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picture saved is the one on screen at the moment of the tap, looked up
                    // by the pager's current index.
                    saveImage(images.get(mPager.getCurrentItem()));
                }
            });
        }
    }

    /**
     * Writes the picture into the live-view photo folder, where the local album finds it.
     */
    private void saveImage(String path) {
        // The source is loaded as a Bitmap whether it is a local path or a web address; the
        // callback then writes it out or reports the failure.
        Glide.with(this).load(path).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                // The file name is the current time in milliseconds, so each save makes a new file
                // rather than replacing an earlier one.
                File image = new File(FileManager.getMediaImgDir(1), System.currentTimeMillis() + ".jpeg");
                try (FileOutputStream out = new FileOutputStream(image)) {
                    // Quality 100 keeps JPEG loss lowest; try-with-resources closes the stream
                    // before the scan broadcast below.
                    resource.compress(Bitmap.CompressFormat.JPEG, 100, out);
                } catch (IOException e) {
                    KLog.getInstance().e("save image failed %s", e.getMessage()).print();
                    ToastUtils.ToastMessageRes(ImageBrowseActivity.this, R.string.media_image_save_failed);
                    return;
                }
                // Sent only after the file is written and closed, so the gallery indexes the
                // finished file.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(image)));
                ToastUtils.ToastMessageRes(ImageBrowseActivity.this, R.string.media_image_saved);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                KLog.getInstance().e("load image failed %s", e).print();
                ToastUtils.ToastMessageRes(ImageBrowseActivity.this, R.string.media_image_save_failed);
            }
        });
    }

    @Override
    public void onPageSelected(int position) {
        String index = (position + 1) + "/" + images.size();
        // The size check handles lists of different lengths: with 3 images and 2 items, page 3
        // shows only "3/3".
        if (gridItems != null && position < gridItems.size()) {
            ImageInfo info = gridItems.get(position);
            // The label joins the counter, device name and formatted time, separated by two spaces
            // each.
            index += "  " + info.getdName() + "  " + TimeUtils.getDateToString(info.getTime(), "yyyy-MM-dd HH:mm:ss");
        }
        mIndex.setText(index);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * One picture per page; a tap closes the browser.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by the ImageView itself, which instantiateItem returns and
            // destroyItem later removes from the container.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ImageBrowseActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // Each page starts a fresh load of its picture whenever the pager creates it again.
            Glide.with(ImageBrowseActivity.this)
                    .load(images.get(position))
                    .dontAnimate()
                    .placeholder(R.drawable.event_group_zhanwei_img)
                    .into(imageView);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
