/*
 * Carries one reply as plain string fields, read and written through getters and setters, plus a
 * list of string maps. Nothing is checked or derived.
 */
package com.coder.tssf.entity;

import java.util.ArrayList;
import java.util.HashMap;

public class ReplayMsg {
	private String replay_answer_id;
	private String replay_ctime;
	private String replay_userface;
	private String replay_username;
	/**
	 * The getter and setter hand over the same list object, so callers share it with this holder.
	 */
	private ArrayList<HashMap<String, String>> arrayList;

	public String getReplay_answer_id() {
		return replay_answer_id;
	}
	public void setReplay_answer_id(String replay_answer_id) {
		this.replay_answer_id = replay_answer_id;
	}
	public String getReplay_ctime() {
		return replay_ctime;
	}
	public void setReplay_ctime(String replay_ctime) {
		this.replay_ctime = replay_ctime;
	}
	public String getReplay_username() {
		return replay_username;
	}
	public void setReplay_username(String replay_username) {
		this.replay_username = replay_username;
	}
	public String getReplay_userface() {
		return replay_userface;
	}
	public void setReplay_userface(String replay_userface) {
		this.replay_userface = replay_userface;
	}
	public ArrayList<HashMap<String,String>> getArrayList() {
		return arrayList;
	}
	public void setArrayList(ArrayList<HashMap<String,String>> arrayList) {
		this.arrayList = arrayList;
	}
	

}
