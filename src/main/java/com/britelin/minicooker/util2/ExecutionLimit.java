/*
 * Rate-limits calls through one shared counter that resets each time window.
 */
package com.britelin.minicooker.util2;

import com.britelin.minicooker.util.XmjsTime;

import java.util.Date;

/**
 * 限制一段时间内的最多执行次数
 * 
 */
public class ExecutionLimit {
	private static ExecutionLimit instance;

	private Date nowDate;
	private int speed;// 速度，指多长时间内
	private int number;// 执行次数
	private int sum;// 已经执行的次数

	/**
	 * 
	 * @param speed
	 *            ：速度 分钟
	 * @param number
	 *            ：该时间段内执行次数
	 */
	public static synchronized ExecutionLimit getInstance(int speed, int number) {
		// Only the first call's speed and number take effect. Later arguments are ignored until
		// destroy clears the instance.
		if (instance == null)
			instance = new ExecutionLimit(speed, number);

		return instance;
	}

	private ExecutionLimit(int speed, int number) {
		this.speed = speed;
		this.number = number;
	}

	/**
	 * speed 分钟内是否还可执行
	 * 
	 * @return 未超过执行次数时为 true
	 */
	public boolean execution() {
		// The window starts at the first call and restarts once the getMinute difference reaches
		// speed. With number 3, calls one to three return true and later ones false until the
		// restart.
		if (nowDate == null
				|| new XmjsTime(new Date()).getMinute()
						- new XmjsTime(nowDate).getMinute() >= speed) {
			sum = 0;
			nowDate = new Date();
		}

		sum++;
		return sum <= number;
	}

	public static synchronized void destroy() {
		instance = null;
	}
}
