/*
 * Fulfils the red packet manager contract through asynchronous HTTP calls and a stored polling
 * interval. Every request sends the user's name, token and id, plus the activity id or page
 * number, then parses the JSON body and branches on resultCode. Code 1 passes the data to the
 * callback as a success, code 3 reports failure, and any other code calls nothing. sleepChange
 * stores the next wait under the key redPacketSleep, and getSleep reads it back, falling back to
 * 60 seconds. A null userInfo sends no request and never calls the callback.
 */
package com.britelin.minicooker.activity.red_packet.manager;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.minicooker.activity.red_packet.pojo.RedPacketActivity;
import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.listener.OnResultJsonArrayListener;
import com.britelin.minicooker.listener.OnResultJsonListener;
import com.britelin.minicooker.manager.FormationManager;
import com.britelin.minicooker.pojo.Formation;
import com.britelin.minicooker.pojo.UserInfo;
import com.britelin.minicooker.util.AndroidTools;
import com.britelin.minicooker.window.redPacket.SuccessCallBack;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class RedPacketManagerImpl implements RedPacketManager {

    /**
     * Holds key-value settings in the app database; here it keeps only the redPacketSleep
     * interval.
     */
    FormationManager formationManager;

    public RedPacketManagerImpl(DBHelper dbHelper) {
        formationManager = new FormationManager(dbHelper);
    }

    /**
     * 获取正在投放的红包雨活动
     *
     * @param success 服务器‘查询正在下雨的红包活动’回调
     */
    @Override
    public void getAliveRedPacketActivity(UserInfo userInfo, SuccessCallBack success) {
        if (userInfo == null) {
            return;
        }
        Map<String, String> param = new HashMap<>();
        param.put("username", userInfo.getUsername());
        param.put("token", userInfo.getToken());
        param.put("userId", userInfo.getId().toString());

        String url = "https://www.app-server.example/api/client/getAliveRedPacketActivity";

        AndroidTools.getDataAsync(url, (call, response) -> {
            // The body can be read only once, so it is read as a string and then parsed.
            String resultString = response.body().string();
            JSONObject jsonObject = JSON.parseObject(resultString);
            // Codes other than 1 and 3 match no case, so the caller is never called back for them.
            switch (jsonObject.getInteger("resultCode")) {
                case 1:
                    // success
                    RedPacketActivity redPacketActivity = jsonObject.getObject("data", RedPacketActivity.class);
                    // The whole answer goes along as the third argument so the caller can read
                    // extra fields such as nowDate.
                    success.success(true, redPacketActivity, jsonObject);
                    break;
                case 3:// fail
                    success.success(false, null, null);
                    break;
            }
        }, param);
    }

    private void initSleep() {
        formationManager.deleteByKey("redPacketSleep");
        formationManager.insert("redPacketSleep", "60000");
    }

    /**
     * 根据红包雨活动开始时间与当前时间的差值调整下一次查询的等待时间：
     * 差值超过2小时等待1小时，超过2分钟等待1分钟，否则等待1秒
     *
     * @param startDate 红包雨活动的开始时间
     * @param nowDate   当前时间
     */
    @Override
    public void sleepChange(long startDate, long nowDate) {
        int minuteSleep = 60000;
        int hourSleep = 3600000;
        int sleep;
        // A start time that has already passed gives the shortest wait, 1 second.
        if (startDate < nowDate) {
            sleep = 1000;
        } else {
            long timeClock = startDate - nowDate;
            // Both bounds are strict: a start 3 hours ahead waits 3600000 ms, exactly 2 hours or
            // 30 minutes ahead waits 60000 ms, and 90 seconds ahead waits 1000 ms.
            if (timeClock > 2 * 60 * 60 * 1000) {
                sleep = hourSleep;
            } else {
                if (timeClock > 2 * 60 * 1000) {
                    sleep = minuteSleep;
                } else {
                    sleep = 1000;
                }
            }

        }
        Log.w("RedPacketManagerImpl", "当前速率为:" + (sleep/1000) + "秒");
        // The old value is deleted before the new one is inserted, so the key holds only the
        // latest wait.
        formationManager.deleteByKey("redPacketSleep");
        formationManager.insert("redPacketSleep", sleep + "");

    }

    /**
     * 获取下一次获取当前存活红包雨活动请求的等待时间
     */
    @Override
    public Integer getSleep() {
        Formation formation = formationManager.getFormation("redPacketSleep");
        if (formation != null) {
            // The stored value is the decimal string that sleepChange wrote, parsed back into
            // milliseconds.
            return Integer.valueOf(formation.value);
        } else {
            // With no stored value, polling waits one minute.
            return 60*1000;
        }
    }

    @Override
    public void sendOpenRedPacket(UserInfo userInfo, Integer activityId,OnResultJsonListener success) {
        if(userInfo!=null) {
            Map<String, String> param = new HashMap<>();
            param.put("username", userInfo.getUsername());
            param.put("token", userInfo.getToken());
            param.put("userId", userInfo.getId().toString());
            param.put("activityId", activityId.toString());
            String url = "https://www.app-server.example/api/client/openRedPacket";
            AndroidTools.getDataAsync(url, (r, response) -> {
                String resultString = response.body().string();
                JSONObject jsonObject = JSON.parseObject(resultString);
                switch (jsonObject.getInteger("resultCode")) {
                    case 1:
                        // The data object is handed on as raw JSON; turning it into fields is up
                        // to the caller.
                        JSONObject redPacket = jsonObject.getJSONObject("data");
                        success.listener(true, redPacket);
                        break;
                    case 3:
                        success.listener(false, null);
                        break;
                }
            }, param);
        }
    }

    @Override
    public void getRedPacketRecord(UserInfo userInfo, OnResultJsonArrayListener success, Integer pageNo) {
        if (userInfo != null) {
            Map<String, String> param = new HashMap<>();
            param.put("username", userInfo.getUsername());
            param.put("token", userInfo.getToken());
            param.put("userId", userInfo.getId().toString());
            // The server takes the page number under the name current.
            param.put("current", pageNo.toString());
            String url = "https://www.app-server.example/api/client/redPacketRecord";
            // A failed call or an error answer reports failure, so the list ends its refresh.
            AndroidTools.getDataAsync(url, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    success.listener(false, null);
                }

                @Override
                public void onResponse(Call r, Response response) throws IOException {
                    // A non-2xx status reports failure at once, without reading or parsing the
                    // body.
                    if (!response.isSuccessful()) {
                        success.listener(false, null);
                        return;
                    }
                    String resultString = response.body().string();
                    JSONObject jsonObject = JSON.parseObject(resultString);
                    switch (jsonObject.getInteger("resultCode")) {
                        case 1:
                            // The page's records go to the caller as a raw JSON array, which may
                            // be empty.
                            JSONArray redPacketArr = jsonObject.getJSONArray("data");
                            success.listener(true, redPacketArr);
                            break;
                        case 3:
                            success.listener(false, null);
                            break;
                    }
                }
            }, param);
        }
    }


}
