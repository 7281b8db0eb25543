/*
 * A serializable record of one lesson sentence: its text, spoken and translated forms, IPA text,
 * speaker role, avatar file, and the lesson and act it belongs to with the act's type. Every
 * string field except translatedText starts empty rather than null.
 */
package com.liulishuo.block.cms.model;

import java.io.Serializable;

import app.lesson.StorageConfig;

public class Sentence implements Serializable {
    /**
     * A fixed value lets data serialized before a compatible field change still be read.
     */
    private static final long serialVersionUID = 1L;
    private String id = "";
    private String text = "";
    private String spokenText = "";
    private String translatedText;
    private String avatarFilename = "";
    private String ipaText = "";
    private String role = "";
    private String lessonId = "";
    private String actId = "";
    /**
     * Stays UnKnow until setActType runs.
     */
    private ActType actType = ActType.UnKnow;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSpokenText() {
        return spokenText;
    }

    public void setSpokenText(String spokenText) {
        this.spokenText = spokenText;
    }

    public String getTranslatedText() {
        return translatedText;
    }

    public void setTranslatedText(String translatedText) {
        this.translatedText = translatedText;
    }

    public String getAvatarFilename() {
        return avatarFilename;
    }

    public void setAvatarFilename(String avatarFilename) {
        this.avatarFilename = avatarFilename;
    }

    public String getIpaText() {
        return ipaText;
    }

    public void setIpaText(String ipaText) {
        this.ipaText = ipaText;
    }

    public String getLessonId() {
        return lessonId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public String getActId() {
        return actId;
    }

    public void setActId(String actId) {
        this.actId = actId;
    }

    /**
     * Not stored but built from the lesson directory, lessonId and id, so directory D, lesson L
     * and id S give D/L/S.mp3; changing either id changes the path.
     */
    public String getAudioFile() {
        return String.format("%s/%s/%s.mp3",
                StorageConfig.getInstance().getLessonDir(), lessonId, id);
    }

    public ActType getActType() {
        return actType;
    }

    public void setActType(ActType actType) {
        this.actType = actType;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
