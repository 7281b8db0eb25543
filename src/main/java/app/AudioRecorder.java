/*
 * A base class for microphone capture: start() sets the volatile recording flag and spawns a
 * worker thread that runs record(). record() calls onStart, pulls PCM buffers into onBuffer until
 * stop() clears the flag, then calls onStop. Progress and completion are posted to a main-thread
 * Handler, so listener callbacks never run on the worker. A static lock serialises record() across
 * all instances, so a second start waits until the first recording has released the microphone.
 * sampleCount only ever grows, so it adds up across repeated recordings of the same instance.
 */
package app;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Records 16 kHz mono 16-bit PCM on a worker thread from start() to stop(), handing each buffer
 * to onBuffer. The listener hears about it on the main thread: progress after each buffer, and
 * completion once onStop has run. One recording runs at a time.
 */
public abstract class AudioRecorder {

    public interface RecordListener {
        /**
         * @param elapse seconds recorded so far
         */
        void onProgress(float elapse);

        void onComplete();
    }

    protected static final int SAMPLE_RATE = 16000;
    private static final String TAG = "AudioRecorder";
    private static final Object LOCK = new Object();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RecordListener listener;
    /**
     * Volatile because stop() writes it on the caller's thread while the worker loop reads it;
     * without it the loop might never see the change.
     */
    private volatile boolean recording;
    /**
     * Total samples handed to onBuffer; one sample is one 16-bit mono frame, so dividing by
     * SAMPLE_RATE gives seconds.
     */
    private long sampleCount;

    public void setRecordListener(RecordListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Set before the thread starts, so record()'s loop sees true on its first check.
        recording = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                record();
            }
        }, TAG).start();
    }

    /**
     * Ends the recording; onComplete follows once the last buffer is handled.
     */
    public void stop() {
        recording = false;
    }

    /**
     * Recorded length in milliseconds.
     */
    public long getDuration() {
        // Integer milliseconds, truncated: 24000 samples give 24000 * 1000 / 16000 = 1500 ms.
        return sampleCount * 1000 / SAMPLE_RATE;
    }

    /**
     * Called on the worker thread before the first buffer.
     */
    protected abstract void onStart() throws Exception;

    protected abstract void onBuffer(short[] buffer, int size) throws Exception;

    /**
     * Called on the worker thread after the last buffer.
     */
    protected abstract void onStop() throws Exception;

    private void record() {
        // 100 ms buffers, or more if the device needs more.
        int bytes = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 5);
        // Two bytes per 16-bit sample: the 3200-byte floor gives 1600 shorts, which is 100 ms at
        // 16 kHz.
        short[] buffer = new short[bytes / 2];
        // Holding the class-wide lock from construction to release keeps two recorders from
        // opening the microphone at once; the completion post below sits outside it.
        synchronized (LOCK) {
            AudioRecord audio = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bytes);
            try {
                // onStart runs before capture begins, so subclass setup is ready for the first
                // buffer; if it throws, the catch logs it and the finally releases the AudioRecord
                // without recording.
                onStart();
                audio.startRecording();
                while (recording) {
                    int n = audio.read(buffer, 0, buffer.length);
                    // read returns 0 or a negative error code when it got nothing; such reads are
                    // skipped and the loop retries while recording is still true.
                    if (n > 0) {
                        onBuffer(buffer, n);
                        sampleCount += n;
                        // Copied into a final local so the posted runnable reports the time at
                        // this buffer, not a later value.
                        final float elapse = (float) sampleCount / SAMPLE_RATE;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onProgress(elapse);
                                }
                            }
                        });
                    }
                }
                audio.stop();
                onStop();
            } catch (Exception e) {
                Log.e(TAG, "recording failed", e);
            } finally {
                audio.release();
            }
        }
        // Posted whether or not recording failed, so a listener always gets onComplete after
        // start.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete();
                }
            }
        });
    }
}
