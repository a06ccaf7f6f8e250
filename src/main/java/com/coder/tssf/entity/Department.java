/*
 * Plain data holder for one entry: id, name, level, a child flag, and a list of string maps for
 * the entries under it. It has only getters and setters.
 */
package com.coder.tssf.entity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 院系（二级分类），list为其下的三级分类
 */
public class Department {
	private String id;
	private String name;
	private String level;
	/** "1"表示有下级分类，"0"表示没有 */
	private String ischild;
	/**
	 * The getter returns this same list, so changing the returned list changes this object.
	 */
	private ArrayList<HashMap<String, String>> list;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public String getIschild() {
		return ischild;
	}
	public void setIschild(String ischild) {
		this.ischild = ischild;
	}
	public ArrayList<HashMap<String, String>> getList() {
		return list;
	}
	public void setList(ArrayList<HashMap<String, String>> list) {
		this.list = list;
	}

}
