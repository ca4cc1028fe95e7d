/*
 * Formats epoch times and date strings with SimpleDateFormat, compares dates and counts days
 * between them, and does Triple DES in CBC mode with PKCS5 padding, wrapped in Base64. Encryption
 * runs desEncryptBytes and then Base64. Decryption runs Base64, then desDecryptBytes, then UTF-8
 * decoding. Both build the key from the key text bytes and use the same IV constant, so
 * desDecryptFromBase64 reverses desEncryptToBase64 when given the same key text. appSecretKey is
 * read from Pacaya when the class loads.
 */
package com.fenvilin.library.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.fenvilin.library.app.Pacaya;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class CryptoDateUtils {

	private static final String charsetName = "UTF-8";

	/**
	 * Must be exactly 8 bytes, the DESede block size; the same IV is used for every call.
	 */
	private static final String ivText = "01234567";

	/**
	 * Evaluated at class initialization, so Pacaya.getInstant() must already work before this
	 * class is first touched.
	 */
	public static final String appSecretKey = Pacaya.getInstant().getAppSecretKey();


	/**
	 * @param time 秒数
	 */
	public static String formatUnixTime(long time) {
		// Seconds are turned into milliseconds and formatted in the default time zone.
		Date date = new Date(time * 1000);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(date);
	}

	public static String formatMillisToDate(long millis) {
		Date date = new Date(millis);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date);
	}

	public static String formatUnixTimeMinutes(String seconds) {
		long millis = 0;
		// Null or empty input formats the epoch instant; non-numeric input throws
		// NumberFormatException.
		if (!TextUtils.isEmpty(seconds)) {
			millis = Long.parseLong(seconds) * 1000;
		}
		return formatWithPattern("yyyy-MM-dd HH:mm", millis);
	}

	public static String formatUnixTimeWithPattern(String seconds, String pattern) {
		long millis = 0;
		if (!TextUtils.isEmpty(seconds)) {
			millis = Long.parseLong(seconds) * 1000;
		}
		return formatWithPattern(pattern, millis);
	}


	/**
	 * Takes milliseconds, unlike the two methods above, which multiply seconds by 1000.
	 */
	public static String formatMillisString(String millisText) {
		long millis = 0;
		if (!TextUtils.isEmpty(millisText)) {
			millis = Long.parseLong(millisText);
		}
		return formatWithPattern("yyyy-MM-dd HH:mm", millis);
	}

	public static String formatWithPattern(String pattern, long time) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
		return sdf.format(new Date(time));
	}

	public static boolean isFirstDateAfter(String date1, String date2) {
		boolean isAfter = false;
		// The input must use dots as separators. Equal dates return false, so the result means
		// strictly later.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
		Date dt1 = null;
		Date dt2 = null;
		try {
			dt1 = sdf.parse(date1);
			dt2 = sdf.parse(date2);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (dt1.getTime() > dt2.getTime()) {
			isAfter = true;
		} else if (dt1.getTime() < dt2.getTime()) {
			isAfter = false;
		} else {
			isAfter = false;
		}
		return isAfter;
	}

	public static final String bytesToHex(byte[] data) {
		if (data == null)
			throw new IllegalArgumentException("Argument b ( byte array ) is null! ");
		String str = "";
		for (int i = 0; i < data.length; i++) {
			// & 0xff makes the byte unsigned, and single digits get a leading zero; the output
			// matches ByteUtils.bytesToHexString.
			String tmp = Integer.toHexString(data[i] & 0xff);
			if (tmp.length() == 1)
				str += "0" + tmp;
			else
				str += tmp;
		}
		return str.toUpperCase();
	}

	public static byte[] desEncryptBytes(String plainText, String keyText) throws Exception {
		IvParameterSpec iv = new IvParameterSpec(ivText.getBytes());
		// DESedeKeySpec uses the first 24 key bytes (platform default charset) and throws
		// InvalidKeyException when fewer are present.
		DESedeKeySpec keySpec = new DESedeKeySpec(keyText.getBytes());
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
		SecretKey key = keyFactory.generateSecret(keySpec);

		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key, iv);

		// PKCS5 padding rounds up to a multiple of 8 and always adds at least one byte: 5 bytes of
		// UTF-8 give 8, and 8 give 16.
		return cipher.doFinal(plainText.getBytes(charsetName));
	}

	public static String desEncryptToBase64(String text, String keyText) throws Exception {
		byte[] encryptedData = desEncryptBytes(text, keyText);
		return Base64.encodeToString(encryptedData, Base64.DEFAULT);
	}

	public static String encryptWithAppKey(String text) throws Exception {
		// Null or empty text returns "" without running the cipher.
		if (!TextUtils.isEmpty(text)) {
			return Base64.encodeToString(desEncryptBytes(text, appSecretKey), Base64.DEFAULT);
		}
		return "";
	}

	public static String encryptWithKeyToBase64(String plainText, String keyText) throws Exception {
		return Base64.encodeToString(desEncryptBytes(plainText, keyText), Base64.DEFAULT);
	}

	public static byte[] desDecryptBytes(byte[] encryptedData, String keyText) throws Exception {
		IvParameterSpec iv = new IvParameterSpec(ivText.getBytes());
		DESedeKeySpec keySpec = new DESedeKeySpec(keyText.getBytes());
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
		SecretKey key = keyFactory.generateSecret(keySpec);

		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key, iv);

		// A mismatched key, IV or corrupted input usually surfaces here as BadPaddingException.
		return cipher.doFinal(encryptedData);
	}

	public static String desDecryptFromBase64(String text, String keyText) throws Exception {
		byte[] encryptedData = Base64.decode(text, Base64.DEFAULT);
		byte[] data = desDecryptBytes(encryptedData, keyText);

		return new String(data, charsetName);
	}


	/**
	 * 计算两个日期之间相差的天数
	 *
	 * @param smdate 较小的时间
	 * @param bdate  较大的时间
	 * @return 相差天数
	 */
	public static int daysBetween(Date smdate, Date bdate) {
		// Adds 365 or 366 for each whole calendar year from year1 up to year2, then adds the
		// day-of-year difference; the time of day is ignored. Day 365 of a common year to day 1 of
		// the next gives 365 + (1 − 365) = 1.
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(smdate);

		//使用给定的 Date 设置此 Calendar 的时间
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(bdate);

		int day1 = cal1.get(Calendar.DAY_OF_YEAR);
		int day2 = cal2.get(Calendar.DAY_OF_YEAR);

		int year1 = cal1.get(Calendar.YEAR);
		int year2 = cal2.get(Calendar.YEAR);

		if (year1 != year2) {
			int days = 0;
			for (int year = year1; year < year2; year++) {
				// Gregorian rule: divisible by 4 but not by 100, or divisible by 400, so 2000
				// counts as a leap year and 1900 does not.
				if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
					days += 366;
				} else {
					days += 365;
				}
			}
			return days + (day2 - day1);
		} else {
			System.out.println("判断day2 - day1 : " + (day2 - day1));
			return day2 - day1;
		}
	}

	/**
	 * Parses yyyy-MM-dd, lets Calendar add the days with month and year carry, and formats back in
	 * the same pattern; a parse failure returns "".
	 */
	String addDaysToDate(String date, int days) {
		//注意转化为简单日期类
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String result = "";
		try {
			//因为如果不按此格式输入，后续结果多会非法
			//先解析指定时间的字符串
			Date date1 = format.parse(date);
			//Calendar 是把日历年月日分开，到时候需要用到
			Calendar calendar = Calendar.getInstance();
			//把时间放到日历中
			calendar.setTime(date1);
			// 把日期加 days 天
			calendar.add(Calendar.DATE, days);
			Date date2 = calendar.getTime();
			//再格式化为字符串
			result = format.format(date2);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}
}
