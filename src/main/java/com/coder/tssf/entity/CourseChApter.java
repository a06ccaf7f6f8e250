/*
 * Holds one course chapter group for a flat list, where position 0 stands for the group itself and
 * positions 1 onward stand for its child entries, each a string-to-string map. getItemCount and
 * getItem work as a pair over that numbering. The other fields are plain values set through the
 * constructor or the setters.
 */
package com.coder.tssf.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 课程章节：组本身占第0个位置，其后依次为组内各个子项
 * */
public class CourseChApter implements Serializable {
	/** 组名 */
	private String name;
	/** 组内子项集合 */
	private ArrayList<HashMap<String, String>> list;
	private int randid;
	private String free;
	private String per_complete;
	private String finish;
	private String number;

	public CourseChApter() {
		super();
	}

	public CourseChApter(String name, ArrayList<HashMap<String, String>> list,
			int randid, String free, String per_complete, String finish,
			String number) {
		super();
		this.name = name;
		// Keeps the caller's list itself rather than a copy, so later changes to that list show
		// through getItem and getItemCount.
		this.list = list;
		this.randid = randid;
		this.free = free;

		this.per_complete = per_complete;
		this.finish = finish;
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<HashMap<String, String>> getList() {
		return list;
	}

	public void setList(ArrayList<HashMap<String, String>> list) {
		this.list = list;
	}

	public int getRandid() {
		return randid;
	}

	public void setRandid(int randid) {
		this.randid = randid;
	}

	public String getFree() {
		return free;
	}

	public void setFree(String free) {
		this.free = free;
	}

	public String getPer_complete() {
		return per_complete;
	}

	public void setPer_complete(String per_complete) {
		this.per_complete = per_complete;
	}

	public String getFinish() {
		return finish;
	}

	public void setFinish(String finish) {
		this.finish = finish;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	/**
	 * @function 根据位置索引得到组对象（位置0）或组内的子项
	 * @param pPosition
	 * @return
	 */
	public Object getItem(int pPosition) {
		// With three children, position 2 returns list.get(1), and position 0 returns this
		// chapter.
		return (pPosition == 0) ? this : list.get(pPosition - 1);
	}

	public int getItemCount() {
		// Adds one for the group slot, so three children give a count of 4.
		return list.size() + 1;
	}
}
