/*
 * Plays one sound file at a time, with a new MediaPlayer made by each play call and released as
 * soon as that sound ends. play first stops any current sound, then loads the file and starts it
 * before returning. Completion, a failed load, stop, release and stopOtherAudio all release the
 * player and clear the field, so a second stop finds nothing to do. stopOtherAudio also asks
 * AudioButton's shared player to stop.
 */
package app.lesson;

import android.media.MediaPlayer;
import android.util.Log;

import com.liulishuo.babel.spanish.widget.AudioButton;

import java.io.IOException;

/**
 * ActController on MediaPlayer. One sound at a time: a player lives from play() until it
 * completes or is stopped, so nothing is held between sounds.
 */
public class ActPlayer implements ActController {

    private static final String TAG = "ActPlayer";
    private MediaPlayer player;

    @Override
    public void play(String path, boolean loop) {
        stop();
        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // A completion from a player that play has since replaced is ignored, so it cannot
                // release the newer player now held in the field.
                if (mp == player) {
                    stop();
                }
            }
        });
        try {
            player.setDataSource(path);
            player.setLooping(loop);
            // prepare loads the file synchronously, so play blocks the caller until the sound can
            // start.
            player.prepare();
            player.start();
        } catch (IOException e) {
            Log.e(TAG, "cannot play " + path, e);
            stop();
        }
    }

    @Override
    public void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void release() {
        stop();
    }

    @Override
    public void stopOtherAudio() {
        stop();
        AudioButton.AudioPlayer.getInstance().requestStop();
    }
}
