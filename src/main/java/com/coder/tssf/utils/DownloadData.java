/*
 * Keeps two static, process-wide lists that any caller can read or change: one of group maps, and
 * one of lists of child maps.
 */
package com.coder.tssf.utils;

import java.util.ArrayList;
import java.util.HashMap;

public class DownloadData {
	//	所有的课程目录
	public static ArrayList<HashMap<String, String>> groupList = new ArrayList<HashMap<String, String>>();
	//	所有的课程视频
	public static ArrayList<ArrayList<HashMap<String, String>>> childList = new ArrayList<ArrayList<HashMap<String,String>>>();
}
