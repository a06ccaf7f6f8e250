/*
 * Plain data holder for one topic. It has an id, title, counts, creation time, author details,
 * image URLs, audio details and class name. Every field, the counts and time included, is kept as
 * a string, and there are only getters and setters.
 */
package com.coder.tssf.entity;

import java.util.ArrayList;

/**
 * 班级话题
 */
public class Gambit {
	private String gid;
	private String gtitle;
	/**
	 * Kept as a string, like gpostNum, so it must be parsed before any arithmetic.
	 */
	private String ghitNum;
	private String gpostNum;
	/**
	 * Kept as text and used without any conversion here.
	 */
	private String gcreatedTime;
	private String guserId;
	private String guserName;
	private String guserFace;
	private String guserGender;
	/** 话题图片地址 */
	private ArrayList<String> gimgList;
	private String gaudioId;
	private String gaudioDuration;
	private String gaudioUrl;
	private String gclassName;

	public String getGid() {
		return gid;
	}
	public void setGid(String gid) {
		this.gid = gid;
	}
	public String getGtitle() {
		return gtitle;
	}
	public void setGtitle(String gtitle) {
		this.gtitle = gtitle;
	}
	public String getGhitNum() {
		return ghitNum;
	}
	public void setGhitNum(String ghitNum) {
		this.ghitNum = ghitNum;
	}
	public String getGpostNum() {
		return gpostNum;
	}
	public void setGpostNum(String gpostNum) {
		this.gpostNum = gpostNum;
	}
	public String getGcreatedTime() {
		return gcreatedTime;
	}
	public void setGcreatedTime(String gcreatedTime) {
		this.gcreatedTime = gcreatedTime;
	}
	public String getGuserId() {
		return guserId;
	}
	public void setGuserId(String guserId) {
		this.guserId = guserId;
	}
	public String getGuserName() {
		return guserName;
	}
	public void setGuserName(String guserName) {
		this.guserName = guserName;
	}
	public String getGuserFace() {
		return guserFace;
	}
	public void setGuserFace(String guserFace) {
		this.guserFace = guserFace;
	}
	public String getGuserGender() {
		return guserGender;
	}
	public void setGuserGender(String guserGender) {
		this.guserGender = guserGender;
	}
	public ArrayList<String> getGimgList() {
		// Returns the stored list itself, so changes made through it change this topic.
		return gimgList;
	}
	public void setGimgList(ArrayList<String> gimgList) {
		this.gimgList = gimgList;
	}
	public String getGaudioId() {
		return gaudioId;
	}
	public void setGaudioId(String gaudioId) {
		this.gaudioId = gaudioId;
	}
	public String getGaudioDuration() {
		return gaudioDuration;
	}
	public void setGaudioDuration(String gaudioDuration) {
		this.gaudioDuration = gaudioDuration;
	}
	public String getGaudioUrl() {
		return gaudioUrl;
	}
	public void setGaudioUrl(String gaudioUrl) {
		this.gaudioUrl = gaudioUrl;
	}
	public String getGclassName() {
		return gclassName;
	}
	public void setGclassName(String gclassName) {
		this.gclassName = gclassName;
	}

}
