/*
 * Reads and writes the user's cached state in one private SharedPreferences file named by
 * Constants.CACHE_FLAG. Each setter commits at once, and each getter falls back to a default: 0
 * for the uid, "0" for the notice count, false for the class state, and "" for the other strings.
 * It also provides static helpers: a device id, manifest meta-data, and a toast. Instance helpers
 * check email format and whether an Intent can be resolved. clearUserInfo removes the login fields
 * together.
 */
package com.coder.tssf.utils;

import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 公共工具类：本地缓存(SharedPreferences)的读写以及一些常用方法
 */
public class PublicUtils {
	private Context context;
	private SharedPreferences sp;

	public PublicUtils(Context context) {
		this.context = context;
		// Each instance opens the same preferences file, so values written through one instance
		// can be read through another.
		sp = context.getSharedPreferences(Constants.CACHE_FLAG, Context.MODE_PRIVATE);
	}

	/** 用户id */
	public int getUid() {
		return sp.getInt(Constants.UID, 0);
	}

	public void setUid(int uid) {
		// commit writes to disk before it returns, and each setter ignores the boolean result.
		sp.edit().putInt(Constants.UID, uid).commit();
	}

	/** 用户昵称 */
	public String getUname() {
		return sp.getString(Constants.UNAME, "");
	}

	public void setUname(String uname) {
		sp.edit().putString(Constants.UNAME, uname).commit();
	}

	/** 用户头像 */
	public String getUface() {
		return sp.getString(Constants.UFACE, "");
	}

	public void setUface(String uface) {
		sp.edit().putString(Constants.UFACE, uface).commit();
	}

	/** 登录账号 */
	public String getAccount() {
		return sp.getString(Constants.ACCOUNT, "");
	}

	public void setAccount(String account) {
		sp.edit().putString(Constants.ACCOUNT, account).commit();
	}

	/** 手机号 */
	public String getPhone() {
		return sp.getString(Constants.Phone, "");
	}

	public void setPhone(String phone) {
		sp.edit().putString(Constants.Phone, phone).commit();
	}

	/** 个性签名 */
	public String getMotto() {
		return sp.getString(Constants.MOTTO, "");
	}

	public void setMotto(String motto) {
		sp.edit().putString(Constants.MOTTO, motto).commit();
	}

	/** 邮箱 */
	public String getEmail() {
		return sp.getString(Constants.EMAIL, "");
	}

	public void setEmail(String email) {
		sp.edit().putString(Constants.EMAIL, email).commit();
	}

	/** 性别 */
	public String getSex() {
		return sp.getString(Constants.SEX, "");
	}

	public void setSex(String sex) {
		sp.edit().putString(Constants.SEX, sex).commit();
	}

	public String getOauth_token() {
		return sp.getString(Constants.OAUTH_TOKEN, "");
	}

	public void setOauth_token(String oauth_token) {
		sp.edit().putString(Constants.OAUTH_TOKEN, oauth_token).commit();
	}

	public String getOauth_token_secret() {
		return sp.getString(Constants.OAUTH_TOKEN_SECRET, "");
	}

	public void setOauth_token_secret(String oauth_token_secret) {
		sp.edit().putString(Constants.OAUTH_TOKEN_SECRET, oauth_token_secret).commit();
	}

	/** 登录标记，为空表示未登录 */
	public String getIsLogin() {
		return sp.getString(Constants.ISLOGIN, "");
	}

	public void setIsLogin(String isLogin) {
		sp.edit().putString(Constants.ISLOGIN, isLogin).commit();
	}

	/** 班级状态是否改变 */
	public boolean getClassState() {
		return sp.getBoolean(Constants.ClASSSTATE, false);
	}

	public void setClassState(boolean classState) {
		sp.edit().putBoolean(Constants.ClASSSTATE, classState).commit();
	}

	/** 新通知数量 */
	public String getNoticeNum() {
		// Stored as a string, with "0" returned when nothing has been saved yet.
		return sp.getString(Constants.NOTICENUM, "0");
	}

	public void setNoticeNum(String noticeNum) {
		sp.edit().putString(Constants.NOTICENUM, noticeNum).commit();
	}

	/** 注册方式：2手机 1邮箱 */
	public String getRegister() {
		return sp.getString(Constants.REGISTER, "");
	}

	public void setRegister(String register) {
		sp.edit().putString(Constants.REGISTER, register).commit();
	}

	/** 剩余使用时间 */
	public void setUseringTime(long useringTime) {
		sp.edit().putLong(Constants.USERINGTIME, useringTime).commit();
	}

	/** 使用计时是否停止 */
	public void setIsStopUseringTime(boolean isStop) {
		sp.edit().putBoolean(Constants.ISSTOPUSERINGTIME, isStop).commit();
	}

	/** 本机的设备号 */
	public String getImeiNum() {
		// Uses this instance's context to call the static getIMEI.
		return getIMEI(context);
	}

	/**
	 * 获取设备号：优先ANDROID_ID，没有时使用保存在本地的随机UUID
	 */
	public static String getIMEI(Context context) {
		// ANDROID_ID is used when the system provides it. Otherwise a random id is made once,
		// saved under IMEI_NUM, and read back on later calls, so the id stays the same until app
		// data is cleared.
		String id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (TextUtils.isEmpty(id)) {
			SharedPreferences sp = context.getSharedPreferences(Constants.CACHE_FLAG, Context.MODE_PRIVATE);
			id = sp.getString(Constants.IMEI_NUM, "");
			if (TextUtils.isEmpty(id)) {
				// A random UUID is 36 characters with 4 dashes, so removing the dashes leaves 32
				// hex characters.
				id = UUID.randomUUID().toString().replace("-", "");
				sp.edit().putString(Constants.IMEI_NUM, id).commit();
			}
		}
		return id;
	}

	/**
	 * 读取AndroidManifest中application的meta-data，没有时返回null
	 */
	public static String getMetaValue(Context context, String metaKey) {
		String value = null;
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				// If the manifest has no value for metaKey, value stays null.
				value = ai.metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return value;
	}

	/** 邮箱格式验证 */
	public boolean isEmail(String email) {
		Pattern p = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
		return p.matcher(email).matches();
	}

	/** 判断是否有应用能响应此Intent */
	public boolean isIntentAvailable(Context context, Intent intent) {
		// Uses the context passed in as a parameter, not the stored field.
		List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(
				intent, PackageManager.MATCH_DEFAULT_ONLY);
		// Only default-category activities are counted, so the intent must be one that
		// startActivity could resolve.
		return list.size() > 0;
	}

	public static void showToast(Context context, String msg, int duration) {
		Toast.makeText(context, msg, duration).show();
	}

	/**
	 * 清除本地保存的登录信息（账号保留，方便再次登录）
	 */
	public void clearUserInfo() {
		// Removes every login field in one commit. ACCOUNT, REGISTER, the class state, the device
		// id and the use-time keys are kept.
		sp.edit().remove(Constants.UID).remove(Constants.UNAME)
				.remove(Constants.UFACE).remove(Constants.MOTTO)
				.remove(Constants.Phone).remove(Constants.EMAIL)
				.remove(Constants.SEX).remove(Constants.OAUTH_TOKEN)
				.remove(Constants.OAUTH_TOKEN_SECRET)
				.remove(Constants.ISLOGIN).remove(Constants.NOTICENUM)
				.commit();
	}
}
