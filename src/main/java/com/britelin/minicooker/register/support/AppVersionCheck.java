/*
 * Compares the server's app version with Constant.APP_VERSION when the object is constructed. It
 * posts the request, parses the JSON reply, and returns early when the reply cannot be parsed or
 * the version is not newer. For a newer version it prepares the formation records that
 * DownLoadNewVersionAppReceiver reads, then reads "errorVersion".
 */
package com.britelin.minicooker.register.support;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.britelin.minicooker.context.Constant;
import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.manager.FormationManager;
import com.britelin.minicooker.pojo.Formation;
import com.britelin.minicooker.register.DownLoadNewVersionAppReceiver;
import com.britelin.minicooker.util.AndroidTools;
import com.britelin.minicooker.util.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppVersionCheck {
    /**
     * Stays null whenever the constructor returns early.
     */
    public Integer[] errorVersions;

    private Context context;

    FormationManager formationManager;

    public AppVersionCheck(Context context) {
        this.context = context;
        Map<String,String> map=new HashMap<>();
        String result=AndroidTools.httpPost("https://www.cooker-service.example/api/getAppVersion2",map);
        JSONObject jsonObject=JSONObject.parseObject(result);
        if(jsonObject==null){
            return;
        }
        Integer version=jsonObject.getIntValue("version");
        // For example, a server version equal to or lower than the local one ends the check here.
        if(version<=Constant.APP_VERSION){
            //服务器版本不高于当前版本23时不更新
            Log.e("当前版本号23","服务器的版本号是:"+version);
            return;
        }
        // The download records are prepared before errorVersions is read.
        createDownload(version+"");
        errorVersions=jsonObject.getObject("errorVersion",Integer[].class);
    }

    /**
     * If neither "app_download" nor "app_installs" exists, a new download is set up with total "0"
     * (unknown) and the target version. Otherwise deleteDownInfo checks whether the stored
     * progress belongs to this version.
     */
    private void createDownload(String version) {
        formationManager=new FormationManager(DBHelper.getInstance(context));
        List<Formation> formationList=formationManager.findFormationListByKey("app_download");
        if(formationList.size()==0){
            List<Formation> formationList2=formationManager.findFormationListByKey("app_installs");
            if(formationList2.size()==0){
                Formation formation=new Formation();
                formation.key="app_download";
                formation.value="0";
                formationManager.insert(formation);

                Formation formation2=new Formation();
                formation2.key="app_downloading_version";
                formation2.value=version;
                formationManager.insert(formation2);

            }else {
                deleteDownInfo(version);
            }
        }else {
            deleteDownInfo(version);
        }
    }

    /**
     * Depends on formationManager, which createDownload sets. For example, a stored version of 24
     * against a server version of 25 clears all three records and every downloaded file, so the
     * next check starts again. If no version record exists, nothing is changed.
     */
    public void deleteDownInfo(String version){
        Formation formation=formationManager.getFormation("app_downloading_version");
        if(formation==null){
            return;
        }
        Integer formationVersion=Integer.valueOf(formation.value);
        if(!formationVersion.equals(Integer.valueOf(version))){
            formationManager.deleteByKey("app_downloading_version");
            formationManager.deleteByKey("app_download");
            formationManager.deleteByKey("app_installs");
            DownLoadNewVersionAppReceiver.deleteDownloadTemp();
            LogUtil.w(context,"下载版本已过时，已删除");
        }else {
            LogUtil.w(context,"下载版本正常");
        }
    }

}
