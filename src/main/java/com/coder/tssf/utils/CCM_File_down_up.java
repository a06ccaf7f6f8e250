/*
 * Blocking HTTP helper. Each public method builds a set of form fields or a URL and goes through
 * request. post URL-encodes the fields in UTF-8, request sends a GET or POST and reads the whole
 * body, and readBody decodes it as UTF-8. Every failure is logged and returned as null, so callers
 * must check for null before parsing.
 */
package com.coder.tssf.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 网络请求：GET/POST，返回服务器的原始文本，失败返回null
 */
public class CCM_File_down_up {
	/**
	 * In milliseconds, applied separately to connecting and to reading, so a slow response may
	 * take up to 15 s for each.
	 */
	private static final int TIMEOUT = 15000;

	/** GET请求（在调用者的线程中执行） */
	public String read_Json_NoThread(String url) {
		// Passing a null form makes request send a GET.
		return request(url, null);
	}

	/** 登录 */
	public String read_Json_Post_login(String url, String account, String password) {
		// Each public POST method passes names and values as parallel arrays that post pairs up by
		// index, so both arrays must keep the same order.
		return post(url, new String[] { "account", "password" },
				new String[] { account, password });
	}

	/** 注册：type 2手机 1邮箱 */
	public String read_Json_Post_register(String url, String account, String nickname,
			String password, String type, String code, String source) {
		return post(url, new String[] { "account", "nickname", "password", "type", "code", "source" },
				new String[] { account, nickname, password, type, code, source });
	}

	/** 获取手机验证码 */
	public String read_Json_Post_PhoneText(String url, String mobile, String type) {
		return post(url, new String[] { "mobile", "type" },
				new String[] { mobile, type });
	}

	/** 获取邮箱验证码 */
	public String read_Json_Post_EmailText(String url, String email, String type) {
		return post(url, new String[] { "email", "type" },
				new String[] { email, type });
	}

	/** 修改用户信息 */
	public String read_Json_Post_UserInfo(String url, String mid, String sex, String nickname,
			String signature, String oauth_token, String oauth_token_secret) {
		return post(url, new String[] { "mid", "sex", "nickname", "signature", "oauth_token", "oauth_token_secret" },
				new String[] { mid, sex, nickname, signature, oauth_token, oauth_token_secret });
	}

	/** 以application/x-www-form-urlencoded(UTF-8)方式提交表单，值为null的字段不提交 */
	private String post(String url, String[] names, String[] values) {
		// Example: names {account, password} with values {"a b", "x&y"} give
		// "account=a+b&password=x%26y".
		try {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < names.length; i++) {
				// If every value is null the body is empty but not null, so request still sends a
				// POST with length 0.
				if (values[i] == null) {
					continue; // 没有值的字段不提交
				}
				// The '&' goes in only between fields, so skipped null fields leave no stray
				// separators.
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(names[i], "UTF-8")).append('=')
						.append(URLEncoder.encode(values[i], "UTF-8"));
			}
			return request(url, sb.toString().getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 发送请求：form为null时GET，否则POST表单；返回服务器的原始文本，失败返回null */
	private String request(String url, byte[] form) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// A non-null form switches the request to POST. With a null form the default GET is
			// sent and no body is written.
			if (form != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				// Fixed-length streaming sends Content-Length from the byte count and does not
				// buffer the body.
				conn.setFixedLengthStreamingMode(form.length);
				OutputStream out = conn.getOutputStream();
				out.write(form);
				out.close();
			}
			// An error status makes getInputStream throw, so any non-2xx response also ends in
			// null.
			return readBody(conn.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				// Runs on success and on failure alike, so the connection is released either way.
				conn.disconnect();
			}
		}
	}

	/**
	 * Reads the stream to its end before decoding, so a multi-byte UTF-8 character split across
	 * two 4096-byte reads still decodes correctly.
	 */
	private String readBody(InputStream in) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		in.close();
		return new String(bos.toByteArray(), "UTF-8");
	}
}
