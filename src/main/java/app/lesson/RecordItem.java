/*
 * State of one recorded attempt of a sentence: where it is recorded, whether it is recording or
 * finished, its score and its word-scored HTML. Its audio is offered for playback only once it is
 * finished and the file exists.
 */
package app.lesson;

import com.liulishuo.block.cms.model.Sentence;

import java.io.File;

/**
 * One recording attempt of a sentence, shown as a chat row. Each attempt records to its own
 * file under the lesson's directory.
 */
public class RecordItem {

    private final Sentence sentence;
    private final String recordPath;
    /**
     * -1 means not scored yet.
     */
    private int score = -1;
    private boolean showScore;
    private boolean finished;
    private boolean recording;
    private String detailedScore;

    public RecordItem(Sentence sentence) {
        this.sentence = sentence;
        // The path is fixed on construction, in the form
        // lessonDir/lessonId/rec_sentenceId_millis.mp3, so a new attempt never overwrites an
        // earlier one.
        recordPath = StorageConfig.getInstance().getLessonDir() + File.separator
                + sentence.getLessonId() + File.separator
                + "rec_" + sentence.getId() + "_" + System.currentTimeMillis() + ".mp3";
    }

    public Sentence getSentence() {
        return sentence;
    }

    public String getRecordPath() {
        return recordPath;
    }

    /**
     * Negative until a score is set.
     */
    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    /**
     * Reports the showScore flag, not whether a score was set.
     */
    public boolean isScored() {
        return showScore;
    }

    public void setShowScore(boolean showScore) {
        this.showScore = showScore;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    /**
     * The sentence as HTML, its words coloured by their scores.
     */
    public String getDetailedScore() {
        return detailedScore;
    }

    public void setDetailedScore(String detailedScore) {
        this.detailedScore = detailedScore;
    }

    public boolean hasAudio() {
        // The file check also covers a recording that was marked finished but never written or was
        // deleted since.
        return finished && new File(recordPath).exists();
    }

    /**
     * The recording to play back, or null before it is finished.
     */
    public String getAudioFile() {
        return hasAudio() ? recordPath : null;
    }

    /**
     * The row pulses while its recording runs.
     */
    public boolean isFeedbackNeeded() {
        return recording;
    }
}
