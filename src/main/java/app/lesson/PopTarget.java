/*
 * Base for listeners on chat-row audio; onAudioStart and onAudioStop pass the row position on to
 * the abstract playback methods.
 */
package app.lesson;

/**
 * Told when the audio of a chat row starts and stops; the row's position is passed on.
 */
public abstract class PopTarget {

    public abstract void onPlaybackStart(int position);

    public abstract void onPlaybackComplete(int position);

    public void onAudioStart(int position) {
        onPlaybackStart(position);
    }

    public void onAudioStop(int position) {
        onPlaybackComplete(position);
    }
}
