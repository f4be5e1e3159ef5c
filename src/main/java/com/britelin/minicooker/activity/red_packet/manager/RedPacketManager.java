package com.britelin.minicooker.activity.red_packet.manager;

import com.britelin.minicooker.listener.OnResultJsonArrayListener;
import com.britelin.minicooker.listener.OnResultJsonListener;
import com.britelin.minicooker.pojo.UserInfo;
import com.britelin.minicooker.window.redPacket.SuccessCallBack;

/**
 * Server calls for red-packet activities and records, plus the polling delay. The value written by
 * sleepChange is the one getSleep returns. Record pages are numbered from 1.
 */
public interface RedPacketManager {


    /**
     * 获取正在下雨的红包活动
     *
     * @param success 服务器‘查询正在下雨的红包活动’回调
     */
    void getAliveRedPacketActivity(UserInfo userInfo, SuccessCallBack success);

    /**
     * 根据时间调整等待时间
     * @param startDate 红包雨开始时间
     * @param nowDate   当前时间
     */
    void sleepChange(long startDate, long nowDate);

    /**
     * 获取等待时间
     */
    Integer getSleep();

    /**
     * 发送‘开启红包’请求
     *
     * @param userInfo 用户登录信息
     * @param activityId 红包雨活动id
     * @param success 执行成功回调
     */
    void sendOpenRedPacket(UserInfo userInfo, Integer activityId,OnResultJsonListener success);

    /**
     * 获取红包领取记录
     * @param userInfo 用户登录信息
     * @param success 执行成功回调
     */
    void getRedPacketRecord(UserInfo userInfo,OnResultJsonArrayListener success,Integer pageNo);
}
