/*
 * Static helpers for clock times as seconds of day, zero-padded and fixed-width numbers, comma
 * joining, and text extraction by regular expression or by delimiter.
 */
package com.britelin.minicooker.util2;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtil {

	public static DecimalFormat numberDf2w = new DecimalFormat("0.00");
	
	/**
	 * 时间转换
	 * @param time
	 * @param format
	 * @return
	 */
	public static Integer timeConvert(String time, String format){
		// A parse failure is only printed, and the result is then read from whatever the
		// formatter's calendar holds. Example: "01:02:03" with "HH:mm:ss" gives 3600 + 120 + 3 =
		// 3723.
		String s = time.trim();
		SimpleDateFormat f = new SimpleDateFormat(format);
		try {
			f.parse(s);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar c = f.getCalendar();
		return +c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
	}
	
	/**
	 * 时间转换
	 * @param second
	 * @return
	 */
	public static String timeConvert(Integer second){
		// The parts are joined without separators and hours are not padded, so 3723 becomes "1" +
		// "02" + "03" = "10203".
		int h = second / 3600;
		int m = (second % 3600) / 60;
		int s = second % 60;
		return h + save2w(m) + save2w(s);
	}
	
	/**
	 * 数字拼2位
	 * @param number
	 * @return
	 */
	public static String save2w(Integer number){
		return number > 9 ? number + "" : ("0"+ number);
	}
	
	/**
	 * 数字转换为固定长度文本
	 * @param number
	 * @return
	 */
	public static String numberToString(Integer number, int l){
		// Digits are written from the right and higher digits beyond the width are dropped, so
		// (12, 4) gives "0012" and (1234, 3) gives "234". Adding 48 maps 0 to 9 onto the ASCII
		// digit characters.
		byte[] cs = new byte[l];
		for (int i = l - 1; i > -1; i--) {
			cs[i] = (byte) ((number % 10) + 48);
			number = number / 10;
		}
		return new String(cs);
	}
	
	public static void main(String[] args) {
		System.out.println(numberToString(1, 5));
		System.out.println(numberToString(12, 4));
		System.out.println(numberToString(123, 4));
		System.out.println(numberToString(1234, 4));
	}
	
	/**
	 * 拼接2段文本
	 * @param mainContent
	 * @param text
	 * @return
	 */
	public static String appendText(String mainContent, String text){
		// A null or empty mainContent returns text unchanged, so the result never starts with a
		// comma.
		if(mainContent == null || mainContent.equals("")){
			return text;
		}
		return new StringBuffer(mainContent).append(",").append(text).toString();
	}
	
	/**
	 * 正则-提取数字
	 * @param text
	 * @return
	 */
	public static String findNumber(String text){
		// Returns only the first run of digits: "ab12cd34" gives "12", and text with no digit
		// gives null.
		Pattern p = Pattern.compile("\\d+");
		Matcher m = p.matcher(text);
		if(m.find()){
			return m.group();
		}
		return null;
	}
	
	/**
	 * 正则-提取非数字
	 * @param text
	 * @return
	 */
	public static String findNotNumber(String text){
		// Likewise returns only the first run of non-digits: "12ab34" gives "ab".
		Pattern p = Pattern.compile("[^0-9]+");
		Matcher m = p.matcher(text);
		if(m.find()){
			return m.group();
		}
		return null;
	}
	
	/**
	 * 根据符号截取字符串
	 * @param left
	 * @param right
	 * @param text
	 * @return
	 */
	public static String substring(String left, String right, String text){
		// Both delimiters are found by first occurrence and the start skips exactly one character,
		// so left is expected to be one character long. Example: "a[ b ]c" with "[" and "]" gives
		// "b". If right comes before left, substring throws.
		int start = text.indexOf(left);
		int end = text.indexOf(right);
		if(start > -1 && end > -1){
			return text.substring(start + 1, end).trim();
		}
		return null;
	}
	

	/**
	 * 左截取字符串
	 * @param left
	 * @param text
	 * @return
	 */
	public static String leftSubstring(String left, String text){
		int index = text.indexOf(left);
		if(index > -1){
			return text.substring(0, index).trim();
		}
		return null;
	}
	
	/**
	 * 右截取字符串
	 * @param right
	 * @param text
	 * @return
	 */
	public static String rightSubstring(String right, String text){
		int index = text.indexOf(right);
		if(index > -1){
			// As in substring, only one character after the match is skipped.
			return text.substring(index + 1, text.length()).trim();
		}
		return null;
	}
	
}
