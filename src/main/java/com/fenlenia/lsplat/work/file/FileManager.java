/*
 * Builds the app's folder tree under the files dir of the application context, which it gets from
 * BitdogInterface on every call. Every public getter goes through dir, which creates any missing
 * folders and returns the absolute path with a trailing slash, so callers can append a file name
 * directly. initDir creates the whole tree for apps 1 to 5, and getLinkedFiles and clearDir read
 * and empty a folder.
 */
package com.fenlenia.lsplat.work.file;

import com.pellarel.lsapc.lsacore.BitdogInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The app's folders under its files dir. Media folders are per app part: 1 live view,
 * 2 playback, 3 VR, 4 cloud downloads, 5 AI face captures. Every path ends with a separator.
 */
public class FileManager {

    private static String root() {
        return BitdogInterface.getInstance().getApplicationContext().getFilesDir().getAbsolutePath() + "/";
    }

    /**
     * mkdirs also creates missing parents, e.g. the first media/2/img call creates media and
     * media/2 as well.
     */
    private static String dir(String path) {
        File file = new File(root() + path);
        if (!file.exists())
            file.mkdirs();
        return file.getAbsolutePath() + "/";
    }

    public static String getCacheFileDir() {
        return dir("cache");
    }

    public static String getIconFileDir() {
        return dir("icon");
    }

    /**
     * app is not range-checked; any int gets its own folder, e.g. 7 gives media/7/img under the
     * files dir.
     */
    public static String getMediaImgDir(int app) {
        return dir("media/" + app + "/img");
    }

    public static String getMediaVideoDir(int app) {
        return dir("media/" + app + "/video");
    }

    public static String getMediaH264Dir(int app) {
        return dir("media/" + app + "/h264");
    }

    /** Thumbnails of recordings, named like the recording. */
    public static String getMediaVideoImg() {
        return dir("media/videoimg");
    }

    /** The files of a folder, newest first. */
    public static List<File> getLinkedFiles(String path) {
        // listFiles gives null when the path is missing or is not a folder, and that case returns
        // an empty list.
        File[] files = new File(path).listFiles();
        List<File> list = new ArrayList<>();
        if (files == null)
            return list;
        for (File f : files) {
            if (f.isFile())
                list.add(f);
        }
        // Comparing o2 to o1 puts the largest lastModified first; Collections.sort is stable, so
        // files with equal times keep their listing order.
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                return Long.compare(o2.lastModified(), o1.lastModified());
            }
        });
        return list;
    }

    public static void initDir() {
        getCacheFileDir();
        getIconFileDir();
        getMediaVideoImg();
        for (int app : Arrays.asList(1, 2, 3, 4, 5)) {
            getMediaImgDir(app);
            getMediaVideoDir(app);
            getMediaH264Dir(app);
        }
    }

    /** Deletes what a folder holds, keeping the folder. */
    public static void clearDir(File dir) {
        // Subfolders are emptied depth first before their own delete, because File.delete removes
        // a folder only when it is empty.
        File[] files = dir.listFiles();
        if (files == null)
            return;
        for (File f : files) {
            if (f.isDirectory())
                clearDir(f);
            f.delete();
        }
    }
}
