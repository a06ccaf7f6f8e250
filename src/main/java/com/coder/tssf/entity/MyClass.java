/*
 * Serializable holder for a class id and name, so instances can be put into an Intent as a
 * Serializable extra.
 */
package com.coder.tssf.entity;

import java.io.Serializable;

/**
 * 我加入的班级，通过Intent传递
 */
public class MyClass implements Serializable {
	/**
	 * A fixed value keeps serialised instances readable across builds for as long as the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String classId;
	private String className;

	public String getClassId() {
		return classId;
	}
	public void setClassId(String classId) {
		this.classId = classId;
	}
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}

}
