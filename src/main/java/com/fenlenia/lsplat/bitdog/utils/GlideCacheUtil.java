/*
 * Posts two jobs through BitdogInterface that clear Glide's memory and disk caches; the disk job
 * also removes Glide's default cache folder under the app cache directory. Folder removal walks
 * the tree depth-first, deleting children before their parent.
 */
package com.fenlenia.lsplat.bitdog.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.pellarel.lsapc.lsacore.BitdogInterface;

import java.io.File;

/**
 * Clears Glide's picture caches and deletes folders of cached files.
 */
public class GlideCacheUtil {
    private static final GlideCacheUtil instance = new GlideCacheUtil();

    public static GlideCacheUtil getInstance() {
        return instance;
    }

    /**
     * Empties the memory cache (on the UI thread) and the disk cache with its folder (in the
     * background).
     */
    public void clearImageAllCache(final Context context) {
        // The application context is held instead of the caller's, which may be gone by the time
        // the jobs run.
        final Context app = context.getApplicationContext();
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Glide.get(app).clearMemory();
            }
        }, 3);
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Glide.get(app).clearDiskCache();
                deleteFolderFile(new File(app.getCacheDir(),
                        InternalCacheDiskCacheFactory.DEFAULT_DISK_CACHE_DIR).getPath(), true);
            }
        }, 1);
    }

    /**
     * Deletes everything inside the folder at filePath, and the folder (or file) itself when
     * deleteThisPath is true.
     */
    public void deleteFolderFile(String filePath, boolean deleteThisPath) {
        File file = new File(filePath);
        // listFiles gives null for a plain file or a missing path, so the loop is skipped and only
        // the path itself is deleted, if asked.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFolderFile(child.getAbsolutePath(), true);
            }
        }
        if (deleteThisPath) {
            // File.delete can remove a folder only once it is empty, which is why the children go
            // first.
            file.delete();
        }
    }
}
