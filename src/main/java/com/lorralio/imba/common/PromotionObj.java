/*
 * Plain holder for a promotion's title, link URL and app title, with a getter and setter for each
 * and no checks on the values.
 */
package com.lorralio.imba.common;

public class PromotionObj {
	private String title;
	private String linkUrl;
	private String appTitle;

	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getLinkUrl() { return linkUrl; }
	public void setLinkUrl(String linkUrl) { this.linkUrl = linkUrl; }
	public String getAppTitle() { return appTitle; }
	public void setAppTitle(String appTitle) { this.appTitle = appTitle; }
}
