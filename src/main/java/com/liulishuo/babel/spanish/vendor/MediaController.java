/*
 * Wraps one MediaPlayer behind a PlayStatus state machine and reports state changes and playback
 * progress to a single ProgressListener. setData resets the player and prepares it synchronously
 * from a path, URL or asset. start and stop act only in the states they accept, and every state
 * change goes through setStatus so the listener sees it. While playing, a low-priority scheduler
 * thread polls the position every 25 ms and posts a percentage to the activity's UI thread.
 */
package com.liulishuo.babel.spanish.vendor;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.text.TextUtils;

import java.io.IOException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MediaController implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {


    public enum PlayStatus {
        Initialized,
        Idle, Prepared , Started, Stopped, Paused,
        End,
        Error,
        PlaybackCompleted;
    }

    /**
     * onProgress always arrives on the activity's UI thread. onStatusChanged runs synchronously on
     * whichever thread changed the status, including MediaPlayer's completion and error callbacks.
     */
    public interface ProgressListener {
        void onProgress(int progress);
        void onStatusChanged(PlayStatus status);
    }

    private ProgressListener listener;
    private PlayStatus status;
    private String dataSource;
    private MediaPlayer mediaPlayer;
    protected ScheduledFuture progressFuture;
    protected ProgressTask progressTask;
    private Activity mActivity;
    /**
     * Has one worker thread at minimum priority. Tasks rejected after shutdownNow are dropped
     * without an exception.
     */
    private ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1,
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r);
                    t.setPriority(Thread.MIN_PRIORITY);
                    return t;
                }
            },
            new RejectedExecutionHandler() {
                @Override
                public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {

                }
            }
    );


    /**
     * The field is updated before the listener runs, so a listener that calls isPlaying() sees the
     * new state.
     */
    private void setStatus(PlayStatus status) {
        this.status = status;
        if (listener != null)
            listener.onStatusChanged(status);
    }

    public MediaController(Activity activity) {
        mActivity = activity;
        mediaPlayer = createPlayer();
        status = PlayStatus.Idle;
    }

    public boolean isPlaying() {
        return status == PlayStatus.Started;
    }

    /**
     * reset() discards any earlier source, and prepare() blocks the calling thread until the media
     * is ready. A null or empty source ends in Error. For example, setData("assets:beep.mp3")
     * opens beep.mp3 from assets and ends in Prepared if it loads.
     */
    public void setData(String dataSource) {
        this.dataSource = dataSource;
        mediaPlayer.reset();
        setStatus(PlayStatus.Idle);

        if (!TextUtils.isEmpty(this.dataSource) && status == PlayStatus.Idle) {
            try {
                // an "assets:" prefix means the file is read from the app's assets
                if (this.dataSource.startsWith("assets:")) {
                    String assetName = this.dataSource.substring("assets:".length());
                    AssetFileDescriptor afd = mActivity.getResources().getAssets().openFd(assetName);
                    try {
                        mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    } finally {
                        // Closing in finally frees the descriptor even when setDataSource throws.
                        afd.close();
                    }
                }
                else {
                    mediaPlayer.setDataSource(this.dataSource);
                }
                mediaPlayer.prepare();
                setStatus(PlayStatus.Prepared);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlayStatus.Error);
            }
            catch (IllegalStateException e) {
                // A player in the wrong state ends in Error without a stack trace being printed.
                setStatus(PlayStatus.Error);
            }
        }
        else
            setStatus(PlayStatus.Error);

    }

    /**
     * Only Prepared or Paused can start. After Stopped or PlaybackCompleted, call setData again so
     * the player is prepared before start.
     */
    public void start() {
        if (status == PlayStatus.Prepared || status == PlayStatus.Paused) {
            mediaPlayer.start();
            startProgressUpdates();
            setStatus(PlayStatus.Started);
        }
    }

    /**
     * Cancels polling so no more progress is posted; calling stop again from Stopped does nothing.
     */
    public void stop() {
        if (status == PlayStatus.Paused || status == PlayStatus.Prepared || status == PlayStatus.Started) {
            mediaPlayer.stop();
            stopProgressUpdates();
            setStatus(PlayStatus.Stopped);
        }
    }

    /**
     * After release this controller cannot play again, so a new MediaController is needed. Its
     * progress polling thread ends here too.
     */
    public void release() {
        // Polling is cancelled and its thread shut down before the player is released, so no poll
        // touches a released player.
        stopProgressUpdates();
        scheduler.shutdownNow();
        mediaPlayer.release();
        setStatus(PlayStatus.End);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Polling is not cancelled here, but the task posts nothing because
        // mediaPlayer.isPlaying() is now false.
        setStatus(PlayStatus.PlaybackCompleted);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        setStatus(PlayStatus.Error);
        // Returning true tells MediaPlayer the error was handled, so onCompletion is not called as
        // well.
        return true;
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    private MediaPlayer createPlayer() {
        MediaPlayer p = new MediaPlayer();
        p.setOnCompletionListener(this);
        p.setOnErrorListener(this);
        return p;
    }

    private void startProgressUpdates() {
        // A new task is scheduled only when none exists or the last one was cancelled or has
        // finished, so repeated start calls never stack two pollers.
        if (progressFuture != null && progressFuture.isCancelled() ||
                progressFuture != null && progressFuture.isDone() ||
                progressFuture == null) {
            progressTask = new ProgressTask();
            // The first run happens at once, and each later run starts 25 ms after the previous
            // one ends.
            progressFuture = scheduler.scheduleWithFixedDelay(progressTask, 0, 25, TimeUnit.MILLISECONDS);
        }
    }

    private void stopProgressUpdates() {
        if (progressFuture != null) {
            // cancel(true) also interrupts a run that is in progress.
            progressFuture.cancel(true);
        }
    }


    public void onProgress(int progress) {
        // Updates already queued on the UI thread after playback left Started are dropped here.
        if (listener != null && isPlaying())
            listener.onProgress(progress);
    }


    public class ProgressTask implements Runnable {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying() && mediaPlayer.getDuration() > 0) {
                // The percentage is truncated down: position 1500 ms of 6000 ms gives 150000 /
                // 6000 = 25. The getDuration() > 0 check above rules out division by zero.
                final int progress = (mediaPlayer.getCurrentPosition() * 100) / mediaPlayer.getDuration();
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onProgress(progress);
                    }
                });
            }
        }
    }
}
