/*
 * A plain bean holding one lesson's score, keyed by unit id and lesson id. It has no logic, so
 * keeping the best score is up to whoever sets it.
 */
package com.liulishuo.block.cms.model;

/**
 * The learner's best score in one lesson; a row of the UserLesson table.
 */
public class UserLesson {
    private String unitId;
    private String lessonId;
    private int score;

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getLessonId() {
        return lessonId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
