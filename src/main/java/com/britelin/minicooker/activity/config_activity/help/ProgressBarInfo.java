/*
 * Tracks bytes sent against a total and turns them into at most max progress steps: 100, or 10
 * when a step would be under 20 bytes. Callers add bytes with sumAdd and then call isNext; each
 * true result is one step to show. countSurplusTime and surplusTimeToString estimate the time left
 * from a per-byte cost.
 */
package com.britelin.minicooker.activity.config_activity.help;

import com.britelin.minicooker.util.XmjsTime;

import java.text.NumberFormat;

/**
 * 蓝牙同步进度条进度计算
 */
public class ProgressBarInfo {
    public int errorCount = 0;
    /**
     * 计算蓝牙发送同步文件时 进度条的数据 算法：当前已经发送了多少字节的数据 / 总字节 * 100
     * sum 是所传输的字节数量
     * length 是字节总数
     */
    private double sum;
    private long length;
    /**
     * 分的段数（非进度 ） 百分制
     */
    private int max = 100;
    /**
     * 单个的平均长度
     */
    private double averageLength;
    /**
     * 当前 进度 “第xxx次进度”
     */
    private int progress;


    public boolean isNext() {
        // 在这里判断 是否满足的判断条件
        if (sum >= averageLength * (progress + 1) && progress < max) {
            ++progress;
            return true;
        }
        return false;
    }

    /**
     * @param length 字节总数
     */
    public ProgressBarInfo(long length) {
        this.length = length;
        // Long division: a length of 1500 gives 15, which is under 20, so max becomes 10 and each
        // step becomes 150 bytes. Lengths under 10 give a step of 0, and then every isNext call
        // succeeds until max is reached.
        averageLength = (this.length / max);
        // 平均长度少于20个字节时，分段数减为 max / 10
        if (averageLength < 20) {
            this.max = max / 10;
            averageLength = this.length / max;
        }
        // 初始进度
        progress = 0;
    }

    public void sumAdd(double sumAdd) {
        sum += sumAdd;
    }

    public void setSum(long sum) {
        this.sum = sum;
    }

    public void sumSub(double sub) {
        sum -= sub;
    }

    /**
     * sleep is the cost per byte, so 1000 bytes left at 2 ms each gives 2000.
     */
    public double countSurplusTime(double sleep) {
        // 总长度 减去已经完成 乘以 每发送一个字节所要耗费的时间
        return (length - sum) * sleep;
    }

    public String surplusTimeToString(double sleep) {
        double surplusTime = countSurplusTime(sleep);
        // ms 转 s
        surplusTime = surplusTime / 1000;
        return XmjsTime.secondToTime((int) surplusTime).toString();
    }

    public int getProgress() {
        return progress;
    }

    /**
     * 当前百分比
     */
    public String getPercentage() {
        //创建一个数值格式化对象
        NumberFormat numberFormat = NumberFormat.getInstance();
        //设置精确到小数点后2位  最多是小数点后2位
        numberFormat.setMaximumFractionDigits(2);
        // The percentage is taken from steps, not bytes, with at most two decimals, e.g. step 3 of
        // 10 shows 30%.
        return numberFormat.format(((float) progress / (float) max) * 100) + "%";
    }

    public boolean isEnding() {
        // Once sum reaches length, progress jumps straight to max, whatever step isNext had
        // reached.
        if (sum >= length) {
            this.progress = max;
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
        ++errorCount;
    }
}
