/*
 * Runs every download on one shared pool of three threads, so at most three transfers run at once
 * and later ones wait in the pool's queue. A set of target paths keeps the same file from being
 * fetched twice in parallel. The worker updates and posts one DownloadInfo instance repeatedly, so
 * subscribers always read its latest fields.
 */
package com.fenlenia.lsplat.bitdog.downloaded;

import com.pellarel.lsapc.lsacore.sapi.log.KLog;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads files over HTTP into their folder, a few at a time. Each DownloadInfo is posted on
 * EventBus when its progress moves by a percent (state DOWNLOADING) and once at the end (DONE or
 * FAILED). The file appears under its name only when complete.
 */
public class DownloadHelper {
    private static final DownloadHelper instance = new DownloadHelper();

    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    /** target files being downloaded now */
    private final Set<String> running = Collections.synchronizedSet(new HashSet<String>());

    public static DownloadHelper getInstance() {
        return instance;
    }

    public void startDownloading(final DownloadInfo info) {
        final File target = new File(info.getFilePath(), info.getFileName());
        // A request for a target that is already running is dropped without any event, because add
        // returns false for the duplicate path.
        if (!running.add(target.getPath())) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    download(info, target);
                    info.setState(DownloadInfo.DONE);
                } catch (Exception e) {
                    KLog.getInstance().e("download %s failed: %s", info.getUrl(), e).print();
                    info.setState(DownloadInfo.FAILED);
                }
                // The path is removed before the final post, so a subscriber reacting to DONE or
                // FAILED can start the same file again.
                running.remove(target.getPath());
                EventBus.getDefault().post(info);
            }
        });
    }

    private void download(DownloadInfo info, File target) throws Exception {
        target.getParentFile().mkdirs();
        // Bytes go to a .tmp file beside the target. The finally block deletes it: after a
        // successful rename nothing is left there, and after a failure the partial file is
        // removed.
        File part = new File(target.getPath() + ".tmp");
        HttpURLConnection conn = (HttpURLConnection) new URL(info.getUrl()).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + conn.getResponseCode());
            }
            info.setTotal(conn.getContentLengthLong());
            info.setProgress(0);
            info.setState(DownloadInfo.DOWNLOADING);
            EventBus.getDefault().post(info);
            long posted = 0;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buf = new byte[16 * 1024];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    info.setProgress(info.getProgress() + n);
                    // Posts whenever at least 1% more of the total has arrived since the last
                    // post. For 10,000,000 bytes that is every 100,000 bytes, about every seventh
                    // full 16 KiB read. With an unknown length (-1), only the start and the end
                    // are posted.
                    if (info.getTotal() > 0 && (info.getProgress() - posted) * 100 >= info.getTotal()) {
                        posted = info.getProgress();
                        EventBus.getDefault().post(info);
                    }
                }
            }
            if (!part.renameTo(target)) {
                throw new Exception("cannot rename " + part);
            }
        } finally {
            conn.disconnect();
            part.delete();
        }
    }
}
