// Stand-in for the vendor's native renderer SDK (video views of the JNI player). The native
// library can't be had; this plain Java version draws the frames the NativeMediaPlayer stand-in
// hands it.
package com.xc.hdscreen.view;

import android.graphics.Bitmap;

import com.fenlenia.lsplat.work.action.DBAction;
import com.fenlenia.lsplat.work.mode.ImageInfo;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * A view the native player renders its frames to.
 */
public interface VideoAction {

    /**
     * Saves the picture shown now as a JPEG at the info's path and file name; false before the
     * first frame.
     */
    boolean takePhoto(ImageInfo imageInfo);

    /**
     * A decoded frame from the native player.
     */
    void showFrame(Bitmap frame);

    /**
     * Writes the frame to the photo's file and, when asked, records the photo in the media table.
     */
    static boolean savePhoto(Bitmap frame, ImageInfo imageInfo) {
        if (frame == null) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(imageInfo.getPath() + imageInfo.getFileName())) {
            frame.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } catch (Exception e) {
            return false;
        }
        if (imageInfo.getTime() == 0) {
            imageInfo.setTime(System.currentTimeMillis());
        }
        if (imageInfo.isShouldInsertDB()) {
            DBAction.getInstance().insertDeviceMedia(imageInfo);
        }
        return true;
    }
}
