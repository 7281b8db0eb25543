/*
 * A Serializable lesson with its ordered acts. unitId is the only field with a setter, so it can
 * be filled in after the lesson is built.
 */
package com.liulishuo.block.cms.model;

import java.io.Serializable;
import java.util.List;

/**
 * Its audio and avatars come as a package that DownloadManager fetches by the lesson id.
 */
public class Lesson implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String unitId;
    private String title;
    private String description;
    private String coverUrl;
    private List<Act> acts;

    public String getId() {
        return id;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    /**
     * Returns the acts field itself, not a copy, so changes to the returned list change the
     * lesson.
     */
    public List<Act> getActList() {
        return acts;
    }
}
