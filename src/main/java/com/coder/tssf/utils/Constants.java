/*
 * Collects app-wide key strings, server addresses, on-device directories, handler message codes
 * and broadcast action strings in one static holder, along with a shared thread pool. The storage
 * paths are built from the external storage directory once, when the class is first loaded, and
 * the final ones stay fixed after that. Broadcast actions here pair with senders and receivers
 * elsewhere; for example, Counter sends TSSF_TIME_TO_COMPLETE when its countdown ends.
 */
package com.coder.tssf.utils;

import android.os.Build;
import android.os.Environment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Compile-time constant strings and ints are inlined into the code that uses them, so changing one
 * needs every user recompiled. The paths, flags and pool are set when the class initializes.
 */
public class Constants {

	public final static String IMEI_NUM = "imei_num";
	public final static String ClASSSTATE = "classState";
	/**
	 * DOMAIN_NAME and BASE_URL hold the same address. NEW_VERSION is built by appending a path and
	 * query to DOMAIN_NAME.
	 */
	public final static String DOMAIN_NAME = "https://courses.example/Mobile/Index/";
	public final static String BASE_URL = "https://courses.example/Mobile/Index/";
	public final static String HTTP_KEY = "changeme";
	public static final String OPEN_NOTIFICATION = "open_notificatio";
	public static final String OPEN_MOVE_NET = "open_move_net";
	public static final int CAMERA_REQUEST_CODE = 1;
	public final static String ACCOUNT = "account";
	public final static String Phone = "phone";
	public final static String MOTTO = "motto";
	/*********************** 版本更新 ************************/
	public final static String NEW_VERSION = DOMAIN_NAME
			+ "getVersionInfoAction?type=4";
	/** apk的路径名称 */
	public final static String APK_PATH = Environment
			.getExternalStorageDirectory().getPath() + "/yunketang/updateApk/";
	/** apk保存成功后命名 */
	public final static String SAVE_FILE_NAME = APK_PATH
			+ "TSSF_Formal_Edition.apk";

	/**
	 * The image names below carry no directory, so callers join them with a path such as
	 * HEAD_PIC_URL, which ends in a slash.
	 */
	public final static String UNAME = "uname";
	public final static String UID = "uid";
	public final static String UFACE = "uface";
	public final static String IMAGE_FILE_NAME = "original_drawing.jpg";
	/**
	 * Has no file extension, unlike IMAGE_FILE_NAME.
	 */
	public final static String IMAGE_FINAL_FILE_NAME = "thumbnail";
	/** 保存在SDCard上的头像的路径 */
	public static final String HEAD_PIC_URL = Environment
			.getExternalStorageDirectory().getPath() + "/yunketang/tssf_headbg/";
	/**
	 * Only the string value matters at run time. Renaming the constant leaves the value unchanged,
	 * but editing the value changes what every user compares against.
	 */
	public final static String REGISTER = "rigister";
	public final static String FINDPASSWORD = "findpassword";

	/** 拍照路径 */
	public static String POST_ORIGINAL_PHOTO = Environment
			.getExternalStorageDirectory().getPath()
			+ "/yunketang/tssf_post_img/";
	/** 图片的压缩目录 */
	public static String POST_PHOTO = Environment
			.getExternalStorageDirectory().getPath()
			+ "/yunketang/tssf_post_img/formats/";

	/**
	 * 存放录音文件路径
	 */
	public static String RECORD = Environment.getExternalStorageDirectory()
			.getPath() + "/yunketang/tssf_record";

	/**
	 * Both flags are computed once, from the running device's SDK level, at class load.
	 * API_LEVEL_11 uses strict greater-than against HONEYCOMB, while API_LEVEL_19 uses
	 * greater-or-equal against KITKAT.
	 */
	public static final boolean API_LEVEL_11 = Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB;
	public static final boolean API_LEVEL_19 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

	/** 播放框事件：播放视频 */
	public static final int EVENT_PLAY = 0;
	/** 播放框事件：切换播放框和列表更新课程内容 */
	public static final int SWITCH_PLAY = 3;
	/** 播放框事件：开始缓冲 */
	public static final int SHOW_BUFFER_PROGRESS = 6;
	/** 播放框事件：结束缓冲 */
	public static final int HIDE_BUFFER_PROGRESS = 7;
	/** 播放框事件：隐藏播放框 */
	public static final int TIMING_HIDE = 5;
	/** 播放框事件：刷新更新播放框关于课程目录的内容 */
	public static final int REFRESH_VIDEO_LIST = 8;
	/** 播放框事件：更新当前播放视频中的位置的视频 */
	public static final int UI_EVENT_UPDATE_CURRPOSITION = 4;
	/** 播放器事件：初始化目录 */
	public static final int INIT_CATALOGUE = 1;
	/** 播放器事件：网络获取数据并显示课程目录界面 */
	public static final int BUFFER_PREPARED = 2;
	/** 缓存数据键值 */
	public static String CACHE_FLAG = "woying_config";
	public static final String CURRENTPOSITION = "currentPosition";
	public static final String SELECTFLAG = "selectflag";
	public static final String OAUTH_TOKEN = "oauth_token";
	public static final String OAUTH_TOKEN_SECRET = "oauth_token_secret";

	/** 更新课程目录 */
	public static final int UPDATE_CLASS = 0x0;
	/** 课程目录的事件 */
	public static final int BUTTONONCLIC = 0x1;

	/** 图库选择图片请求码 */
	public static final int IMAGE_REQUEST_CODE = 0;
	/** 拍照请求码 */
	public static final int TAKE_PICTURE = 0;
	/** 图库选择图片 */
	public static final int ALBUM_PICTURE = 1;
	/**
	 * These are intent action strings, and a receiver must register for exactly this text.
	 * Spellings such as FINSH are therefore part of the match.
	 */
	public static final String TSSF_PAUSE = "android.intent.action.TSSF_PAUSE";
	public static final String TSSF_DOWNING = "android.intent.action.TSSF_DOWNING";
	public static final String TSSF_FINSH = "android.intent.action.TSSF_FINSH";
	public static final String TSSF_FAIL = "android.intent.action.TSSF_FAIL";
	/** 使用计时开始广播 */
	public static final String TSSF_TIME_TO_START = "android.intent.action.TSSF_TIME_TO_START";
	/** 使用计时结束广播 */
	public static final String TSSF_TIME_TO_COMPLETE = "android.intent.action.TSSF_TIME_TO_COMPLETE";
	/** 关闭登录弹出框 */
	public static final String TSSF_CLOSE_POP = "android.intent.action.TSSF_CLOSE_POP";
	public static final String TSSF_CLASS_NEW_MSG = "android.intent.action.TSSF_CLASS_NEW_MSG";
	public static final String NOTICENUM = "noticeNum";
	public static final String PUSHCLASS = "pushClass";
	public static final String PUSHQUESTION = "pushQuestion";
	public static final String PUSHANSWER = "pushAnswer";
	public static final String PUSHVOICE = "pushVoice";
	public static final String RECVMSGLIST = "recvMsgList";

	public static final String ISLOGIN = "is_login";
	public static final String SECONDSDCARD = "secondSdcard";
	public static final String USERINGTIME = "userTime";
	public static final String ISSTOPUSERINGTIME = "isStopUseringTime";
	public static final String REMIND = "is_remind";
	/**
	 * One cached pool is shared by every caller for the life of the process. It creates threads on
	 * demand, reuses idle ones and ends threads that stay idle for 60 seconds. The field is not
	 * final, so it can be replaced at run time.
	 */
	public static ExecutorService exec = Executors.newCachedThreadPool();
	public static final String GOLDNUMBER = "goldnumber";
	public static final String EMAIL = "email";
	public static final String SEX = "sex";
	public static final String QUSETION = "Question";
	public static final String CLOSE_LOGIN = "close_login";
	/** 下载服务的动作 */
	public static final String DOWN_SERVICE_FITER = "TSSF.download.service.action";
	/** 下载广播参数 */
	public static final String TSSF_DOWNLOAD_DOWNING = "android.intent.action.TSSF_DOWNLOAD_DOWNING";
	/**
	 * These download actions also match by exact string, including FINSH.
	 */
	public static final String TSSF_DOWNLOAD_FINSH = "android.intent.action.TSSF_DOWNLOAD_FINSH";
	public static final String TSSF_DOWNLOAD_PAUSE = "android.intent.action.TSSF_DOWNLOAD_PAUSE";
	public static final String TSSF_DOWNLOAD_REFRESH = "android.intent.action.TSSF_DOWNLOAD_REFRESH";
	public static final String TSSF_DOWNLOAD_FAIL = "android.intent.action.TSSF_DOWNLOAD_FAIL";
	public static final String DOWNLOAD_NUM = "download_num";
	/**
	 * Not final, so it can be reassigned. It starts with a slash and has no trailing one, so a
	 * file name joined after it needs a separator.
	 */
	public static String VIDEOS = "/tssf_videos";
	/** 广播接收类中的参数 */
	public final static String REFRESHBROADCAST = "com.coder.TSSF.activity.refreshdata";

}
