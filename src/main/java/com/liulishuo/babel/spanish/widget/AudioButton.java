/*
 * Plays one or more audio files in sequence when the button is tapped, through one shared player
 * that serves a single button at a time. A tap calls play(), which asks the AudioPlayer singleton
 * to stop its current work and, unless this button was the one playing, hands it this button's
 * file list. The player runs a status machine driven by MediaPlayer callbacks and prepares each
 * file asynchronously. It pushes each status back to the button it serves, which shows the playing
 * or stopped image. A button is matched by a tag built from its random id and its current file
 * list.
 */
package com.liulishuo.babel.spanish.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.liulishuo.babel.spanish.R;

import java.io.IOException;
import java.util.UUID;

public class AudioButton extends FrameLayout {
    private View stoppedView;
    private ImageView playingView;
    private PlayListener listener;
    /**
     * Random for each instance, set in init; keeps apart the tags of two buttons that hold the
     * same files.
     */
    private String uuid = "";
    /**
     * Played in order from index 0; once setAudioFile has run, a null or empty list keeps the
     * button hidden.
     */
    private String[] audioFiles;

    public AudioButton(Context context) {
        super(context);
        init(context, null);
    }

    public AudioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        View content = LayoutInflater.from(context).inflate(R.layout.audio_button, this, true);
        stoppedView = content.findViewById(R.id.stopped_view);
        playingView = (ImageView) content.findViewById(R.id.playing_view);

        showStopped();
        uuid = UUID.randomUUID().toString();
        content.findViewById(R.id.play_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });

        // Default images apply only when the button is inflated from XML; a button built with the
        // one-argument constructor gets neither the playing image nor the stopped image here.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AudioButton);
            int playingResId = a.getResourceId(R.styleable.AudioButton_audio_b_playing_src, R.anim.volume_play_gif);
            playingView.setImageResource(playingResId);

            int stoppedResId = a.getResourceId(R.styleable.AudioButton_audio_a_stopped_bg, R.drawable.btn_fontsound);
            stoppedView.setBackgroundResource(stoppedResId);
            a.recycle();
        }
    }

    /**
     * Acts as a toggle, so the playing check must come before requestStop, which changes the
     * status it reads. Tapping the button that is playing only stops it; tapping any other button
     * stops the current one and starts this one.
     */
    public void play() {
        boolean isPlaying = AudioPlayer.getInstance().isButtonPlaying(this);
        AudioPlayer.getInstance().requestStop();
        if (!isPlaying) {
            AudioPlayer.getInstance().playButton(this);
        }
    }

    /**
     * A null or empty path becomes an empty array, which hides the button.
     */
    public void setAudioFile(String audioFile) {
        if (!TextUtils.isEmpty(audioFile)) {
            setAudioFile(new String[]{audioFile});
        } else {
            setAudioFile(new String[]{});
        }
    }

    /**
     * Visibility follows the list: one entry or more shows the button, and null or empty hides it.
     * New files also change getTagId, so a player still serving the old list stops treating this
     * button as current.
     */
    public void setAudioFile(String[] audioFiles) {
        if (audioFiles != null && audioFiles.length > 0) {
            this.setVisibility(VISIBLE);
        } else {
            this.setVisibility(GONE);
        }
        this.audioFiles = audioFiles;
    }

    /**
     * Identity the player compares against; for example, uuid u with files a.mp3 and b.mp3 gives
     * ua.mp3b.mp3.
     */
    private String getTagId() {
        return uuid + getFilePathTag();
    }

    private String getFilePathTag() {
        String tag = "";
        if (audioFiles != null) {
            for (String file : audioFiles) {
                tag += file;
            }
        }
        return tag;
    }

    private void showPlaying() {
        playingView.setVisibility(View.VISIBLE);
        stoppedView.setVisibility(View.GONE);
    }

    private void showStopped() {
        stoppedView.setVisibility(View.VISIBLE);
        playingView.setVisibility(View.GONE);
    }

    /**
     * Preparing and PlayAfterStop leave the view as it is, so the stopped image stays up while a
     * file loads.
     */
    private void updateView(PlayStatus status) {
        switch (status) {
            case Playing:
                showPlaying();
                break;

            case Preparing:
                break;

            case PlayAfterStop:
                break;

            case Stopped:
                showStopped();
                break;

            case Stopping:
                showStopped();
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Does nothing when the shared player is serving another button.
        AudioPlayer.getInstance().release(this);
    }

    public void setOnListener(PlayListener listener) {
        this.listener = listener;
    }

    /**
     * Playing means started. Preparing means prepareAsync is pending. Stopping means a stop came
     * during a prepare, which is released when it ends. PlayAfterStop is like Stopping, but
     * another button's files wait to start. Stopped means released or nothing to play.
     */
    enum PlayStatus {
        Playing,
        Stopped,
        Preparing,
        Stopping,
        PlayAfterStop,
    }

    /**
     * Each file gets a new MediaPlayer from createPlayer, and stop releases the current one.
     */
    public static class AudioPlayer implements
            MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
        private static AudioPlayer instance;
        private MediaPlayer player;
        private AudioButton button;
        /**
         * Null until the first setStatus; a requestStop in that state releases the player made in
         * the constructor.
         */
        private PlayStatus status;
        /**
         * Tag of the served button, taken when playButton ran; empty means no button is served.
         */
        private String tagId = "";
        private String[] files;
        /**
         * Position in files of the file being prepared or played.
         */
        private int index;

        private AudioPlayer() {
            player = createPlayer();
        }

        /**
         * Created on the first call and then kept in the static field, which the shown code never
         * resets.
         */
        public static AudioPlayer getInstance() {
            if (instance == null) {
                instance = new AudioPlayer();
            }
            return instance;
        }

        private MediaPlayer createPlayer() {
            MediaPlayer mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnPreparedListener(this);
            return mediaPlayer;
        }

        public void requestStop() {
            // A button that has heard onPlay (a file plays, or a later file prepares) hears onStop.
            if ((status == PlayStatus.Playing || status == PlayStatus.Preparing && index > 0)
                    && button.listener != null) {
                button.listener.onStop();
            }
            // A running prepare is not cut short here; the player is left to finish, and
            // onPrepared or onError releases it. Any other status releases at once.
            if (status == PlayStatus.Preparing) {
                setStatus(PlayStatus.Stopping);
            } else {
                stop();
            }
        }

        private void stop() {
            try {
                player.release();
            } catch (Exception e) {
                e.printStackTrace();
            }

            setStatus(PlayStatus.Stopped);
        }

        /**
         * Stops the button's audio and lets the button go, when its screen is closed.
         */
        void release(AudioButton button) {
            if (this.button == button) {
                requestStop();
                this.button = null;
                this.tagId = "";
            }
        }

        /**
         * The served button is replaced first, so later status changes reach the new button's
         * view. If an earlier prepare is still pending (Stopping), starting waits for onPrepared
         * through PlayAfterStop.
         */
        public void playButton(AudioButton button) {
            this.button = button;
            this.tagId = this.button.getTagId();

            this.files = button.audioFiles;
            this.index = 0;

            if (status == PlayStatus.Stopping) {
                setStatus(PlayStatus.PlayAfterStop);
            } else {
                play();
            }
        }

        /**
         * Prepares files[index] on a fresh player. An empty path, or a data source that throws,
         * ends in Stopped without moving to the next file and without calling onStop.
         */
        private void play() {
            if (!TextUtils.isEmpty(getFilePath())) {
                String file = getFilePath();
                if (file.startsWith("http")) {
                    // Remote paths get a fixed query suffix; local paths are used as they are.
                    file += "?avthumb/mp3/ab/36";
                }

                try {
                    player = createPlayer();
                    player.setDataSource(file);
                    player.prepareAsync();
                    setStatus(PlayStatus.Preparing);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlayStatus.Stopped);
                }
            } else {
                setStatus(PlayStatus.Stopped);
            }
        }

        private String getFilePath() {
            if (files != null && index < files.length) {
                return files[index];
            }
            return "";
        }

        /**
         * Moves to the next file and reports whether one is left. With two files, index goes from
         * 0 to 1 (true), then from 1 to 2 (false).
         */
        private boolean advanceFile() {
            index++;
            return files != null && index < files.length;
        }

        private boolean isCurrentButton(AudioButton button) {
            // Compares tags, not references, so a button whose files changed since playButton no
            // longer matches, and after release clears tagId no button does.
            return button != null && !TextUtils.isEmpty(tagId) && tagId.compareTo(button.getTagId()) == 0;
        }

        public boolean isButtonPlaying(AudioButton button) {
            return isCurrentButton(button) && isPlaying();
        }

        public boolean isPlaying() {
            // Counts Preparing and PlayAfterStop as playing, so a tap on a button whose file is
            // still loading stops it instead of restarting it.
            return status == PlayStatus.Playing || status == PlayStatus.Preparing
                    || status == PlayStatus.PlayAfterStop;
        }

        private void setStatus(PlayStatus status) {
            this.status = status;
            // The view hears a status change only while its tag still matches.
            if (isCurrentButton(button)) {
                button.updateView(status);
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Setting Stopped first shows the stopped image before stop releases the player; the
            // next file, if any, then starts preparing.
            setStatus(PlayStatus.Stopped);
            stop();
            if (advanceFile()) {
                play();
            } else if (button.listener != null) {
                button.listener.onStop();
            }
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // A stale prepare that fails ends as a finished one would: released, and the pending
            // button's files started.
            if (status == PlayStatus.Stopping || status == PlayStatus.PlayAfterStop) {
                onPrepared(mp);
                return true;
            }
            // Returning false makes MediaPlayer also call onCompletion, which releases the player,
            // moves on to the next file and, after the last one, reports onStop.
            return false;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            if (status == PlayStatus.Stopping) {
                stop();
            } else if (status == PlayStatus.PlayAfterStop) {
                // The finished prepare belongs to the stale request, so it is released and the
                // pending button's files are started; onPlay comes when the first one is prepared.
                stop();
                play();
            } else if (status == PlayStatus.Preparing) {
                setStatus(PlayStatus.Playing);
                player.start();
                if (button.listener != null) {
                    button.listener.onPlay();
                }
            }
        }
    }

    public interface PlayListener {
        void onPlay();

        void onStop();
    }
}
