/*
 * Tracks upload progress over a known byte length by splitting it into up to 100 steps. The caller
 * adds bytes and polls isNext to advance the steps, and isEnding jumps straight to the last step.
 */
package com.britelin.minicooker.activity.config_activity.pojo;

import com.britelin.minicooker.util.XmjsTime;

import java.text.NumberFormat;

public class ProgressBarInfo {

	public int errorCount = 0;

	private int max = 100;// 最大的输出进度条数
	private long length;// 数据总长度
	private double averageLength;// 每个输出进度条的数据长度

	private double sum;// 当前数据总和
	private int progress;// 输出进度条的进度（0<=progress<=max）

	public ProgressBarInfo(long fileLength) {
		length = fileLength;
		// Example: 1500 bytes gives 15 bytes per step, which is below 20, so the steps drop to 10
		// of 150 bytes each.
		averageLength = length / max;
		if (averageLength < 20) {
			max = max / 10;
			averageLength = length / max;
		}
		progress = 0;
	}

	public boolean isNext() {
		// Moves at most one step per call, so after a large add the caller must poll again to
		// catch up.
		if (sum >= averageLength * (progress + 1) && progress < max) {
			progress++;
			return true;
		}
		return false;
	}

	public void sumAdd(double add) {
		sum += add;
	}

	public void setSum(long sun) {
		sum = sun;
	}

	public void sumSub(double sub) {
		sum -= sub;
	}

	public double countSurplusTime(double time) {
		return (length - sum) * time;
	}

	public String surplusTimeToString(double time) {
		return XmjsTime.secondToTime((int) (countSurplusTime(time) / 1000)).toString();
	}

	public int getProgress() {
		return progress;
	}

	public String getPercentage() {
		NumberFormat numberFormat = NumberFormat.getInstance();
		numberFormat.setMaximumFractionDigits(2);// 小数位数
		// Example: progress 3 of max 10 gives "30%".
		return numberFormat.format((float) progress / (float) max * (float) 100) + "%";
	}

	public boolean isEnding() {
		if (sum >= length) {
			progress = max;
			return true;
		}
		return false;
	}

	public double getSum() {
		return sum;
	}

	public double getAverageLength() {
		return averageLength;
	}

	public void addErrorCount() {
		errorCount++;
	}
}
