/*
 * Lists the recordings passed in the intent and backs up the ones the user taps, one after
 * another. A tap counts the recording as chosen and queues its backup on a single-thread executor.
 * That thread drives the shared Player and checks the video folder for a new file, then posts the
 * outcome to the UI thread, where the finished and saved counters move and the progress text is
 * redrawn. The counters only grow, so a later tap extends the same run instead of starting a new
 * one.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.adapter.VideoBackupAdapter;
import com.fenlenia.lsplat.bitdog.ui.view.RecyclerViewForEmpty;
import com.fenlenia.lsplat.bitdog.ui.view.TitleView;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.work.file.FileManager;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.pellarel.player.bean.TVideoFile;
import com.player.action.Player;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Recordings found for playback; tapping a row's download button queues it. Each one is fetched
 * through the backup player (id 17) and lands, as a recording, in the playback video folder and
 * the local album.
 */
public class VideoBackupActivity extends BaseActivity implements VideoBackupAdapter.VideoDownloadClickListener {
    private static final int BACKUP_PLAYER_ID = 17;

    private TitleView mTitle;
    private RecyclerViewForEmpty mRecycle;
    private TextView mProgress;

    /**
     * The same list the adapter shows, so an adapter position indexes it directly.
     */
    private List<TVideoFile> videoFiles;
    private Player player;
    /** The backup player handles one download at a time, so the chosen ones wait in line. */
    private ExecutorService backupExecutor = Executors.newSingleThreadExecutor();
    /**
     * Touched only on the UI thread: chosen on a tap, finished and saved when a posted result
     * arrives, so saved never exceeds finished and finished never exceeds chosen.
     */
    private int chosen = 0;
    private int finished = 0;
    private int saved = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_backup);
        videoFiles = (List<TVideoFile>) getIntent().getSerializableExtra("video_file_data_key");
        player = new Player(BACKUP_PLAYER_ID);
        initView();
    }

    private void initView() {
        mTitle = findViewById(R.id.video_backup_title);
        mRecycle = findViewById(R.id.video_backup_recycle);
        mProgress = findViewById(R.id.video_backup_progress);

        mTitle.setTitle(getString(R.string.video_backup));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoBackupActivity.this.finish();
            }
        });

        VideoBackupAdapter adapter = new VideoBackupAdapter(this, videoFiles);
        adapter.setDownloadClickListener(this);
        mRecycle.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecycle.setEmptyView(findViewById(R.id.no_msg_text));
        mRecycle.setAdapter(adapter);
    }

    @Override
    public void onItemClick(int position) {
        // Read on the UI thread so the queued task backs up this row even if more taps follow;
        // tapping the same row twice queues it twice.
        final TVideoFile videoFile = videoFiles.get(position);
        chosen++;
        showProgress();
        // Runs after any earlier queued backups; the result is posted with 3, so the counters
        // change on the UI thread.
        backupExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final boolean ok = backup(videoFile);
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        finished++;
                        if (ok)
                            saved++;
                        showProgress();
                    }
                }, 3);
            }
        });
    }

    /**
     * Downloads one recording and packs it into a video file; true when a new file was written.
     * The stop call waits for the download to end before packing.
     */
    private boolean backup(TVideoFile videoFile) {
        String videoDir = FileManager.getMediaVideoDir(2);
        // Success means the folder's file count grew, e.g. 4 files before and 5 after gives true;
        // a backup that adds no file gives false.
        int before = FileManager.getLinkedFiles(videoDir).size();
        player.setNowPlayDevice(videoFile.getEqupInfo());
        player.startBackupVideo(videoFile);
        // Called right after start on the same thread; it waits for the download to end, so the
        // count below sees the packed file.
        player.stopBackupVideo(videoFile);
        boolean ok = FileManager.getLinkedFiles(videoDir).size() > before;
        KLog.getInstance().d("backup %s %d-%d: %s", videoFile.getEqupInfo().getEqupId(),
                videoFile.getStartTime(), videoFile.getEndTime(), ok).print();
        return ok;
    }

    private void showProgress() {
        mProgress.setVisibility(View.VISIBLE);
        // Example: with chosen 3 and finished 1 the text gets 2 and 3; once finished reaches
        // chosen, the summary with saved and chosen is shown and also toasted.
        if (finished < chosen) {
            mProgress.setText(getString(R.string.media_backup_progress, finished + 1, chosen));
        } else {
            String done = getString(R.string.media_backup_done, saved, chosen);
            mProgress.setText(done);
            ToastUtils.ToastMessage(this, done);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow drops the queued backups and interrupts the running one before the player it
        // uses is cleared.
        backupExecutor.shutdownNow();
        player.clear();
    }
}
