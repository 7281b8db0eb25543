/*
 * Fills AudioRecorder's worker-thread hooks. onStart starts scoring and opens the MP3 file and
 * encoder. onBuffer feeds each PCM buffer to both the scorer and the encoder. onStop flushes and
 * closes the file, ends scoring and parses the report. The native encoder library is loaded when
 * the class is first initialised.
 */
package app;

import com.liulishuo.block.cms.model.Sentence;
import com.liulishuo.block.cms.modelhelper.SentenceHelper;
import com.velrono.garage.android.lame.Encoder;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;

import app.lesson.EngzoScorerEx;

/**
 * Records one reading of a sentence: the speech is scored by EngzoScorerEx and saved as MP3 at
 * the record path. The score getters are read after onComplete.
 */
public class SentenceRecorder extends AudioRecorder {

    static {
        System.loadLibrary("lame_jni");
    }

    private final Sentence sentence;
    private final String filePath;
    /**
     * Replaced in onStart; its length is the word count that getWordScores passes to
     * SentenceHelper.
     */
    private String[] words = new String[0];
    // Empty until the scorer reports; the SentenceHelper readers then give 0.
    private JSONObject report = new JSONObject();
    private Encoder encoder;
    private FileOutputStream output;
    // 7200 bytes hold a flush; onBuffer grows it for larger buffers.
    private byte[] mp3Buffer = new byte[7200];

    public SentenceRecorder(Sentence sentence, String recordPath) {
        this.sentence = sentence;
        this.filePath = recordPath;
    }

    @Override
    protected void onStart() throws Exception {
        // Scoring starts before any audio is fed, and the returned array is kept for
        // getWordScores.
        words = EngzoScorerEx.getInstance().scoreSentence(sentence, null);
        new File(filePath).getParentFile().mkdirs();
        output = new FileOutputStream(filePath);
        encoder = new Encoder.EncoderBuilder(SAMPLE_RATE, 1, SAMPLE_RATE, 32).build();
    }

    @Override
    protected void onBuffer(short[] buffer, int size) throws Exception {
        EngzoScorerEx.getInstance().processRaw(buffer, size);
        // LAME's worst case for size samples
        if (mp3Buffer.length < size * 5 / 4 + 7200) {
            // For a 1600-sample buffer the bound is 1600 * 5 / 4 + 7200 = 9200 bytes, so the array
            // grows once and is then reused.
            mp3Buffer = new byte[size * 5 / 4 + 7200];
        }
        // Writes exactly as many bytes as encodePcm reports.
        output.write(mp3Buffer, 0, encoder.encodePcm(buffer, buffer, size, mp3Buffer));
    }

    @Override
    protected void onStop() throws Exception {
        // Flushed before closing, so the frames still held in the encoder reach the file.
        output.write(mp3Buffer, 0, encoder.flushTo(mp3Buffer));
        output.close();
        encoder.close();
        EngzoScorerEx.getInstance().endScorer();
        // Set only once the scorer has ended; if a step above throws, the report keeps its
        // previous value.
        report = new JSONObject(EngzoScorerEx.getInstance().getReport());
    }

    public int getScore() {
        return SentenceHelper.overallScore(report);
    }

    public int[] getWordScores() {
        return SentenceHelper.wordScores(report, words.length);
    }

    /**
     * The scorer's report: overall, and each word with its scores.
     */
    public JSONObject getDetailedScore() {
        return report;
    }

    public String getFilePath() {
        return filePath;
    }
}
