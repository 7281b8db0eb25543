/*
 * Serializable description of one share: an image path or URL, common text, Wechat text and title,
 * QQ Zone content, a link URL, an audio URL, a site value and a ShareType. It travels in Intent
 * extras to the edit page, which rewrites commonShareText in place. Strings default to empty and
 * the type to SHARE_OTHER, so unset fields are never null unless a setter stores null.
 */
package com.liulishuo.block.share.model;

import java.io.Serializable;

public class ShareContent implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * The edit page treats a value starting with http as a remote image, any other non-empty value
	 * as a local file path, and an empty value as no image.
	 */
	private String imagePath="";
	private String commonShareText = "";
	private String wechatShareText="";
	private String shareUrl="";
	private String audioUrl="";
	private String weixinTitle="";
	private String qqZoneContent="";
	private String site="";
	private ShareType shareContentType=ShareType.SHARE_OTHER;
	
	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public String getCommonShareText() {
		return commonShareText;
	}
	public void setCommonShareText(String shareText) {
		this.commonShareText = shareText;
	}
	public String getWechatShareText() {
		return wechatShareText;
	}
	public void setWechatShareText(String wechatShareText) {
		this.wechatShareText = wechatShareText;
	}
	public String getShareUrl() {
		return shareUrl;
	}
	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}
	public String getAudioUrl() {
		return audioUrl;
	}
	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}
	public String getWeixinTitle() {
		return weixinTitle;
	}
	public void setWeixinTitle(String weixinTitle) {
		this.weixinTitle = weixinTitle;
	}
	public String getQqZoneContent() {
		return qqZoneContent;
	}
	public void setQqZoneContent(String qqZoneContent) {
		this.qqZoneContent = qqZoneContent;
	}
	public ShareType getShareContentType() {
		return shareContentType;
	}
	public void setShareContentType(ShareType shareContentType) {
		this.shareContentType = shareContentType;
	}
	public String getSite() {
		return site;
	}
	public void setSite(String site) {
		this.site = site;
	}
	
}
