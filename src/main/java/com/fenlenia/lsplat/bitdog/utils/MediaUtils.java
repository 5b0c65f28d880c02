/*
 * Starts the camera, gallery, uCrop and video-player screens for the caller. Each launcher has an
 * Activity form and a Fragment form, so the result reaches whichever one started it. Every intent
 * builder sets the shared Constant.isPhotoOrCamera flag to true before the launch. Files handed to
 * other apps go through getImgUri, so those apps get a Uri they may open along with a grant. The
 * crop result is written as a new file in the given directory, named by getPhotoFileName.
 */
package com.fenlenia.lsplat.bitdog.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.fenlenia.lsplat.bitdog.base.Constant;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Camera, gallery, crop and player intents. Results come back to the caller's onActivityResult:
 * 5001 for a photo taken into the given file, 5002 for a picked picture (data.getData()),
 * UCrop.REQUEST_CROP for the cropped picture (UCrop.getOutput, a file Uri).
 */
public class MediaUtils {
    /**
     * The callers' onActivityResult must match these same numbers, as the class comment lists.
     */
    private static final int REQUEST_TAKE_PHOTO = 5001;
    private static final int REQUEST_PICK_IMAGE = 5002;

    /**
     * A new picture file name from the current time, e.g. "IMG_20240102_030405.jpg".
     */
    public static String getPhotoFileName() {
        // The quoted parts are literal. The name has one-second resolution, so two calls within
        // the same second return the same name.
        return new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss'.jpg'", Locale.US).format(new Date());
    }

    /**
     * A Uri other apps may use for the file: through the app's file provider from Android 7 on.
     */
    public static Uri getImgUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
        }
        return Uri.fromFile(file);
    }

    private static Intent takePhotoIntent(Context context, File file) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the photo into this file, so on a 5001 result the caller reads the
        // file it passed in, not the result data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getImgUri(context, file));
        // The grants let the camera app write to, and read, the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Constant.isPhotoOrCamera = true;
        return intent;
    }

    private static Intent pickImageIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        Constant.isPhotoOrCamera = true;
        return intent;
    }

    /**
     * uCrop's screen on the picture, square, output as a new file in dir.
     */
    private static Intent cropIntent(Context context, Uri source, File dir) {
        Intent intent = new Intent();
        // The screen is started by class name, with uCrop's own extra keys, which UCropActivity
        // reads. The output is e.g. "crop_IMG_20240102_030405.jpg" in dir.
        intent.setClassName(context, "com.yalantis.ucrop.UCropActivity");
        intent.putExtra(UCrop.EXTRA_INPUT_URI, source);
        intent.putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(new File(dir, "crop_" + getPhotoFileName())));
        // A 1:1 frame; the result is scaled down to at most 800 x 800 px.
        intent.putExtra(UCrop.EXTRA_ASPECT_RATIO_X, 1f);
        intent.putExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 1f);
        intent.putExtra(UCrop.EXTRA_MAX_SIZE_X, 800);
        intent.putExtra(UCrop.EXTRA_MAX_SIZE_Y, 800);
        // Lets the crop screen read a content Uri source.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Constant.isPhotoOrCamera = true;
        return intent;
    }

    public static void takePhoto(File file, Activity activity) {
        activity.startActivityForResult(takePhotoIntent(activity, file), REQUEST_TAKE_PHOTO);
    }

    public static void takePhoto(File file, Fragment fragment) {
        // requireContext throws IllegalStateException when the fragment is not attached.
        fragment.startActivityForResult(takePhotoIntent(fragment.requireContext(), file), REQUEST_TAKE_PHOTO);
    }

    public static void openLocalImage(Activity activity) {
        activity.startActivityForResult(pickImageIntent(), REQUEST_PICK_IMAGE);
    }

    public static void openLocalImage(Fragment fragment) {
        fragment.startActivityForResult(pickImageIntent(), REQUEST_PICK_IMAGE);
    }

    public static void initUCrop(Uri source, File dir, Activity activity) {
        activity.startActivityForResult(cropIntent(activity, source, dir), UCrop.REQUEST_CROP);
    }

    public static void initUCrop(Uri source, File dir, Fragment fragment) {
        fragment.startActivityForResult(cropIntent(fragment.requireContext(), source, dir), UCrop.REQUEST_CROP);
    }

    /**
     * Plays the video file at path in the phone's video player.
     */
    public static void playVideo(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getImgUri(context, new File(path)), "video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
