/*
 * A Serializable unit of a course that holds its lessons and two titles. Every field has a setter,
 * so a unit can be built or patched locally. getLesson looks up one lesson by id.
 */
package com.liulishuo.block.cms.model;

import java.io.Serializable;
import java.util.List;

public class Unit implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String courseId;
    private String title;
    private String translatedTitle;
    private List<Lesson> lessons;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTranslatedTitle() {
        return translatedTitle;
    }

    public void setTranslatedTitle(String translatedTitle) {
        this.translatedTitle = translatedTitle;
    }

    public List<Lesson> getLessons() {
        return lessons;
    }

    public void setLessons(List<Lesson> lessons) {
        this.lessons = lessons;
    }

    /**
     * Null when no lesson has this id.
     */
    public Lesson getLesson(String lessonId) {
        // The first lesson whose id equals lessonId wins. lessons must be set and every lesson id
        // must be non-null, or this loop throws NullPointerException.
        for (Lesson lesson : lessons) {
            if (lesson.getId().equals(lessonId)) {
                return lesson;
            }
        }
        return null;
    }
}
