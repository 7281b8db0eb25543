/*
 * A Serializable record of one spoken sentence: the recording's path and duration, the overall
 * score, the per-word scores and the Sentence it answers. The scorer report is kept as text and
 * rebuilt on every read.
 */
package com.liulishuo.block.cms.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * The learner's recording of one sentence and its score. The scorer report is kept as JSON text,
 * because JSONObject is not Serializable.
 */
public class UserSentence implements Serializable {
    private static final long serialVersionUID = 1L;
    private String actId;
    private String lessonId;
    private String userAudioFile;
    private String detailedScore;
    private long duration;
    private int score;
    private int[] wordScores;
    private Sentence sentence;

    public void setActId(String actId) {
        this.actId = actId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public String getUserAudioFile() {
        return userAudioFile;
    }

    public void setUserAudioFile(String userAudioFile) {
        this.userAudioFile = userAudioFile;
    }

    /**
     * The scorer report, or null when none was stored.
     */
    public JSONObject getDetailedScore() {
        // Parses the stored text on each call, so every caller gets its own JSONObject. Text that
        // fails to parse gives null, the same as when nothing was stored.
        try {
            return detailedScore == null ? null : new JSONObject(detailedScore);
        } catch (JSONException e) {
            return null;
        }
    }

    public void setDetailedScore(JSONObject detailedScore) {
        // toString stores the report's JSON text, which getDetailedScore parses back later.
        // Passing null clears the stored report.
        this.detailedScore = detailedScore == null ? null : detailedScore.toString();
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    /**
     * The array is stored as given, so later changes the caller makes to it show up here.
     */
    public void setWordScores(int[] wordScores) {
        this.wordScores = wordScores;
    }

    public void setSentence(Sentence sentence) {
        this.sentence = sentence;
    }

    /**
     * setSentence must be called first; with no sentence set, this throws NullPointerException.
     */
    public String getTranslatedText() {
        return sentence.getTranslatedText();
    }
}
