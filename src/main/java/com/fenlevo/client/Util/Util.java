/*
 * Static helpers for login and lookups: an email format check, MD5 hex digests in 32- and
 * 16-character forms, checksums built from them, a timestamp string, and name-to-code maps that
 * are either fixed in code or read from the countries asset. No state is kept between calls, and
 * every map is built fresh on each call.
 */
package com.fenlevo.client.Util;

import android.annotation.SuppressLint;
import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class Util {

	/**
	 * 功能：用于判断输入邮件地址是否合格
	 * 
	 * @param email
	 *            输入的email地址
	 * @return 是否是正确地email地址
	 * @return <code>true</code> email合法
	 * @return <code>false</code> email非法
	 */
	public static boolean emailFormat(String email) {
		Pattern pattern = Pattern
				.compile("^[a-z0-9A-Z]([-|\\." + "]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-"
						+ "Z]+)?\\.)+[a-zA-Z]{2,}$");
		// Because the pattern is anchored with ^ and $, find() here succeeds only when the whole
		// string matches.
		return pattern.matcher(email).find();
	}

	/**
	 * 以UTF-8形式转化字符串，再生成16位MD5。
	 * 
	 * @param str
	 *            需加密字符串
	 * @return 16位MD5
	 */
	public static String get16MD5Str(String str) {

		// Keeps hex characters 8 through 23, the middle 16 of the 32-character digest.
		return get32MD5Str(str).substring(8, 24);
	}

	/**
	 * 以UTF-8形式转化字符串，再生成32位MD5。
	 * 
	 * @param str
	 *            需加密字符串
	 * @return 32位MD5
	 */
	public static String get32MD5Str(String str) {
		MessageDigest messageDigest = null;

		try {
			messageDigest = MessageDigest.getInstance("MD5");

			messageDigest.reset();

			messageDigest.update(str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		byte[] byteArray = messageDigest.digest();

		StringBuffer md5StrBuff = new StringBuffer();

		for (int i = 0; i < byteArray.length; i++) {
			// toHexString drops leading zeros, so byte 0x0a gives "a"; the padding turns it into
			// "0a", giving each byte two characters and the result 32 lowercase hex characters.
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
				md5StrBuff.append("0").append(
						Integer.toHexString(0xFF & byteArray[i]));
			} else {
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
			}
		}
		return md5StrBuff.toString();
	}

	/**
	 * @Title: getCheckSum
	 * @Description: 返回str 32位加密checksum
	 * @param str
	 */
	public static String getCheckSum(String str) {
		Log.d("getCheckSum str: " + str);
		String rtn = null;

		// Null input returns null instead of being hashed.
		if (str != null)
			rtn = get32MD5Str(str);

		return rtn;
	}

	/**
	 * @Title: getCheckSum
	 * @Description: 由用户名、密码MD5、操作及时间生成32位checksum
	 * @param act
	 * @param u_name
	 * @param md5_password
	 * @param checktime
	 */
	public static String getCheckSum(String act, String u_name,
			String md5_password, String checktime) {
		Log.d("u_name: " + u_name
				+ ", act: " + act + ", checkTime: " + checktime);
		String rtn = null;

		if (u_name != null && md5_password != null) {
			// The pieces are hashed in a fixed order: name, password hash, action, time. A null
			// act or checktime enters the text as the word "null".
			rtn = get32MD5Str(u_name + md5_password + act + checktime);
		}

		return rtn;
	}

	/**
	 * @Title: getCloudRoom
	 * @Description: 返回云环境信息
	 */
	public static Map getCloudRoom() {
		Map mmap = new HashMap();
		mmap.put("北京BGP六线机房", "G1");
		mmap.put("北京双线数据中心", "G2");
		mmap.put("香港数据中心", "G3");
		mmap.put("武汉电信数据中心", "G4");
		mmap.put("深圳电信数据中心", "G5");
		return mmap;
	}

	/**
	 * @Title: getCountries
	 * @Description: 获取国家信息
	 */
	public static Map getCountries(Context ctx) {
		Map mm = new HashMap();
		BufferedReader in;
		try {
			in = new BufferedReader(new InputStreamReader(ctx.getAssets().open(
					"countries"), "GBK"));

			try {
				String line;
				String name;
				String code;
				while ((line = in.readLine()) != null) {
					// The code is the text between the first and last double quote, and the name
					// is the text between the first '>' and the last '<'. For example, the line
					// "US">United States< gives code US and name United States.
					code = line.substring(line.indexOf("\"") + 1,
							line.lastIndexOf("\""));
					name = line.substring(line.indexOf(">") + 1,
							line.lastIndexOf("<"));
					// A name that appears again overwrites the earlier code.
					mm.put(name, code);
				}
			} catch ( IOException e) {
				e.printStackTrace();
			} finally {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// If opening or reading the asset fails, the method returns the entries read so far, which
		// may be none.
		return mm;
	}

	/**
	 * @Title: getNowTime
	 * @Description: 获取当前时间
	 */
	@SuppressLint("SimpleDateFormat") public static String getNowTime() {
		// Produces a 14-digit local time with no separators, running from year down to seconds.
		DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date();

		return dateFormat.format(date);
	}

	/**
	 * @Title: getRoom
	 * @Description: 返回产品列表环境信息
	 */
	public static Map getRoom() {
		// A new map is built on each call, so callers may change it without affecting other
		// callers.
		Map mmap = new HashMap();

		mmap.put("中国电信", "G001");
		mmap.put("双线或网", "G002");
		mmap.put("美国机房", "GUSA");
		mmap.put("香港机房", "GHK");

		return mmap;

	}

}
