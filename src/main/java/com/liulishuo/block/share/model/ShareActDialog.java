/*
 * Serializable data holder for one share-dialog record: an activity id, user name, avatar URL,
 * audio URL, quiz score with detail text, share image path, timestamp and free text. Every string
 * defaults to empty and the numbers to zero, so unset fields read as empty rather than null,
 * although the setters store null if given it.
 */
package com.liulishuo.block.share.model;

import java.io.Serializable;

public class ShareActDialog implements Serializable{
	/**
	 * A fixed serial version keeps earlier serialized instances readable while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String activityId="";
	private String userName="";
	private String avatarUrl="";
	private String audioUrl="";
	//分数
	private int quizScore = 0;
	private String shareImagePath="";
	private String scoreDetail="";
	private long timeStamp=0;
	private String text="";
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getAvatarUrl() {
		return avatarUrl;
	}
	public void setAvatarUrl(String avatar) {
		this.avatarUrl = avatar;
	}
	public String getAudioUrl() {
		return audioUrl;
	}
	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}
	public int getQuizScore() {
		return quizScore;
	}
	public void setQuizScore(int quizScore) {
		this.quizScore = quizScore;
	}
	public String getShareImagePath() {
		return shareImagePath;
	}
	public void setShareImagePath(String shareImagePath) {
		this.shareImagePath = shareImagePath;
	}
	
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getScoreDetail() {
		return scoreDetail;
	}
	public void setScoreDetail(String scoreDetail) {
		this.scoreDetail = scoreDetail;
	}
	public String getActivityId() {
		return activityId;
	}
	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}
	public long getTimeStamp() {
		return timeStamp;
	}
	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}
}
