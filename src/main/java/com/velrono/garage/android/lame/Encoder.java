/*
 * Drives a native MP3 encoder through an int handle. EncoderBuilder collects the input sample
 * rate, output channels, output sample rate and bitrate. build hands these, together with quality
 * and the tag strings, to the private constructor, whose native init call returns the handle.
 * encodePcm, flushTo, frameCount and close each pass that handle to the matching native method and
 * return its result unchanged.
 */
package com.velrono.garage.android.lame;

public class Encoder {
    /**
     * Set once from init and never reassigned, so it still holds the same value after close.
     */
    private final int handle;

    public int frameCount() {
        return getFrameNum(this.handle);
    }

    private Encoder(Encoder.EncoderBuilder params) {
        this.handle = init(params.inSampleRate, params.outChannels, params.outSampleRate, params.outBitrate, params.quality, params.title, params.artist, params.album, params.year, params.comment);
    }

    /**
     * n is forwarded as the sample count for the two PCM arrays, and the returned int comes
     * straight from the native encode.
     */
    public int encodePcm(short[] pcm_l_buffer, short[] pcm_r_buffer, int n, byte[] mp3_buffer_out) {
        return encode(this.handle, pcm_l_buffer, pcm_r_buffer, n, mp3_buffer_out);
    }

    public int flushTo(byte[] mp3_buffer_out) {
        return flush(this.handle, mp3_buffer_out);
    }

    public void close() {
        close(this.handle);
    }

    private static native int init(int inSampleRate, int outChannels, int outSampleRate, int outBitrate, int quality, String title, String artist, String album, String year, String comment);

    private static native void close(int handle);

    private static native int encode(int handle, short[] leftBuffer, short[] rightBuffer, int sampleCount, byte[] mp3Buffer);

    private static native int flush(int handle, byte[] mp3Buffer);

    public static native int getFrameNum(int handle);

    public static class EncoderBuilder {
        private final int inSampleRate;
        private final int outChannels;
        private final int outSampleRate;
        private final int outBitrate;
        /**
         * Defaults that build passes on: quality 7 and null for each tag string.
         */
        private int quality = 7;
        private String title = null;
        private String artist = null;
        private String album = null;
        private String year = null;
        private String comment = null;

        public EncoderBuilder(int inSampleRate, int outChannels, int outSampleRate, int outBitrate) {
            this.inSampleRate = inSampleRate;
            this.outChannels = outChannels;
            this.outSampleRate = outSampleRate;
            this.outBitrate = outBitrate;
        }

        public Encoder build() {
            return new Encoder(this);
        }
    }
}
