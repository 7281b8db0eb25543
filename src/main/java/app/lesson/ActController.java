/*
 * Declares playback of a file path, looping or not, with stop and release as separate calls.
 */
package app.lesson;

/**
 * Plays the chat page's sound effects and keeps them from overlapping other audio.
 */
public interface ActController {

    void play(String path, boolean loop);

    void stop();

    void release();

    /**
     * Stops this player and the lesson audio buttons' shared player.
     */
    void stopOtherAudio();
}
