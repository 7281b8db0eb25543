/*
 * A Serializable record of one dialog act's result. It ties the result to its course, unit, lesson
 * and act ids and to the recorded audio. Most fields can only be written here; only activityId,
 * playedAt and score can be read back. The score is stored exactly as set, with no computation in
 * this class.
 */
package com.liulishuo.block.cms.model;

import java.io.Serializable;

/**
 * The result of one dialog act: its average sentence score and when it was played.
 */
public class UserActDialog implements Serializable {
    private static final long serialVersionUID = 1L;
    private String unitId;
    private String courseId;
    private String lessonId;
    private String activityId;
    private String audioUrl;
    private long playedAt;
    private int score;

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public long getPlayedAt() {
        return playedAt;
    }

    public void setPlayedAt(long playedAt) {
        this.playedAt = playedAt;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
