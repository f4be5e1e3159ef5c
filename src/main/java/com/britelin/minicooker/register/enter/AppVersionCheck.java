/*
 * Asks the server for its app version and, when that version is above 14, records download
 * bookkeeping in the key-value Formation table. The constructor either posts asynchronously with
 * this object as the OkHttp callback, leaving parsing to onResponse, or posts synchronously and
 * parses in place. Both paths call createDownload. It either inserts fresh app_download and
 * app_downloading_version rows or hands off to deleteDownInfo, which drops records stored for a
 * different version.
 */
package com.britelin.minicooker.register.enter;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.manager.FormationManager;
import com.britelin.minicooker.pojo.Formation;
import com.britelin.minicooker.register.DownLoadNewVersionAppReceiver;
import com.britelin.minicooker.util.AndroidTools;
import com.britelin.minicooker.util.LogUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class AppVersionCheck implements Callback {
    private Context context;
    /**
     * Read from the reply's errorVersion array; the synchronous path reads it only when the
     * version is above 14.
     */
    public Integer[] errorVersions;//有漏洞的版本

    FormationManager formationManager;

    public AppVersionCheck(Context context, boolean async) {
        this.context = context;
        Map<String, String> map = new HashMap<String, String>();
        // False parses the reply before the constructor returns; true returns at once, and the
        // work happens later in onResponse.
        if (async) {
            AndroidTools.getDataAsync("https://www.cooker-server.example/api/getAppVersion2", this, map);
        } else {
            String result2 = AndroidTools.httpPost("https://www.cooker-server.example/api/getAppVersion2", map);
            JSONObject jsonObject2 = JSONObject.parseObject(result2);
            // A reply that parses to null ends the check with nothing recorded.
            if (jsonObject2 == null) {
                return;
            }
            // getIntValue gives 0 when the key is missing, so such a reply counts as not newer.
            final Integer version = jsonObject2.getIntValue("version");
            // Example: version 15 calls createDownload("15"); 14 or below is only logged.
            if (version > 14) {
                createDownload(version + "");
                errorVersions = jsonObject2.getObject("errorVersion", Integer[].class);
            } else {
                Log.e("当前版本号14", "服务器的版本号是:" + version);
            }
        }

    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e("AppVersionCheck", e.getMessage());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Non-success status codes are logged and nothing is recorded.
        if (response.isSuccessful()) {
            String result = response.body().string();
            JSONObject jsonObject = JSONObject.parseObject(result);
            final Integer version = jsonObject.getIntValue("version");
            errorVersions = jsonObject.getObject("errorVersion", Integer[].class);
            if (version > 14) {
                createDownload(version + "");
            } else {
                Log.e("AppVersionCheckReceiver", "服务器的版本号是:" + version);
            }
        } else {
            Log.e("AppVersionCheckReceiver", "错误代码:" + response.code());
        }
    }

    /**
     * If neither an app_download row nor an app_installs row exists, it inserts app_download "0"
     * plus the version. If either row exists, deleteDownInfo checks the stored version instead.
     */
    private void createDownload(String version) {
        formationManager = new FormationManager(DBHelper.getInstance(context));
        List<Formation> formationList1 = formationManager.findFormationListByKey("app_download");
        if (formationList1.size() == 0) {
            List<Formation> formationList2 = formationManager.findFormationListByKey("app_installs");
            if (formationList2.size() == 0) {//新版本未下载
                Formation bean = new Formation();
                bean.key = "app_download";
                bean.value = "0";
                formationManager.insert(bean);

                Formation bean2 = new Formation();
                bean2.key = "app_downloading_version";
                bean2.value = version;
                formationManager.insert(bean2);
            } else {//删除下载信息
                deleteDownInfo(version);
            }
        } else {//检查下载信息是否正确
            deleteDownInfo(version);
        }
    }

    /**
     * Needs formationManager set by createDownload. Example: stored "15" against server "16"
     * deletes the three keys and the temporary download; stored "16" only logs. With no stored
     * version it does nothing.
     */
    public void deleteDownInfo(String version) {
        Formation formation = formationManager.getFormation("app_downloading_version");
        if (formation == null) {
            return;
        }
        // Both strings must be integer text, since Integer.valueOf throws otherwise; the numeric
        // compare treats "015" and "15" as equal.
        if (!Integer.valueOf(formation.value).equals(Integer.valueOf(version))) {
            formationManager.deleteByKey("app_downloading_version");
            formationManager.deleteByKey("app_download");
            formationManager.deleteByKey("app_installs");
            DownLoadNewVersionAppReceiver.deleteDownloadTemp();
            LogUtil.w(context, "下载版本已过时，已删除");
        } else {
            LogUtil.w(context, "下载版本正常");
        }
    }
}
