/*
 * Downloads a new app package in resumable segments each time this broadcast arrives. onReceive
 * adds up the bytes already saved in numbered temp files and asks the server to resume from that
 * offset. onResponse writes the body into the next free temp file and compares the combined length
 * with the expected total stored under the "app_download" record. When the two lengths match, the
 * parts are merged and the record is replaced by an "app_installs" marker. When the combined
 * length is larger than the total, the records and files are cleared. The formationManager field
 * is set in onReceive and read by the asynchronous callback, so onReceive must run first.
 */
package com.britelin.minicooker.register;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.britelin.minicooker.context.Constant;
import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.manager.FormationManager;
import com.britelin.minicooker.pojo.Formation;

import com.britelin.minicooker.util2.MergeFiles;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownLoadNewVersionAppReceiver extends BroadcastReceiver implements Callback {

    public static String ACTION = "com.britelin.minicooker.register.DownLoadNewVersionAppReceiver.DOWNLOAD_NEW_VERSION_APP";
    FormationManager formationManager;
    public void onReceive(Context context, Intent intent) {
        // Built fresh on every broadcast because the callback that runs later depends on this
        // instance.
        formationManager=new FormationManager(DBHelper.getInstance(context));
        Log.e("DownLoadNewVersionApp","进入到APP下载的onReceive");
        String url="https://www.cooker-service.example/api/downloadNewVersionAppUpdate";
        OkHttpClient.Builder httpBuilder = new OkHttpClient()
                .newBuilder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS);
        OkHttpClient httpClient=httpBuilder.build();
        Request.Builder requestBuilder=new Request.Builder();
        // For example, if temp0 holds 700 bytes and temp1 holds 300, this returns 1000 and the
        // header sent is "bytes=1000-".
        long downLength=getDownloadLength(Constant.RES_FILES_URL+"newVersionApp.apk");
        //已有分段文件时，从断点处继续下载
        if(downLength>0){
            Log.e("RANGE","bytes="+downLength+"-");
            requestBuilder.addHeader("RANGE","bytes="+downLength+"-");
        }
        Request request=requestBuilder.url(url).get().build();
        // The call is queued asynchronously, so onReceive returns before any data arrives, and the
        // results are delivered to onResponse or onFailure.
        httpClient.newCall(request).enqueue(this);
    }

    /**
     * Failures are ignored, so any segments already saved stay on disk and the next broadcast
     * resumes after them.
     */
    @Override
    public void onFailure(Call call, IOException e) {

    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // A non-2xx status leaves both the records and the temp files untouched.
        if(!response.isSuccessful()){
            return;
        }


        long fileSum;
        // AppVersionCheck creates this record with the value "0" when a newer version is found;
        // without the record, the body is never read.
        Formation formation=formationManager.getFormation("app_download");
        //无下载记录（已下载完毕或未检查到新版本），不保存
        if(formation==null){
            return;
        }
        String value=formation.value;
        fileSum=Long.valueOf(value);
        // A stored value of 0 means no total is known yet, so the length reported by this first
        // response is saved as the expected total.
        if(fileSum==0){
            fileSum=response.body().contentLength();
            formationManager.update("app_download",""+fileSum);
        }

        InputStream in=response.body().byteStream();
        // Each response becomes a separate segment, and the lengths are summed again over every
        // segment after the write.
        saveFileLocal(in,Constant.RES_FILES_URL+"newVersionApp.apk");
        long downLength=getDownloadLength(Constant.RES_FILES_URL+"newVersionApp.apk");
        Log.e("已下载：",downLength+"byte");
        Log.e("总长度：",fileSum+"byte");
        // For example, with a stored total of 1000 and segments of 700 and 300, the lengths match
        // and the parts are merged. At 1200 bytes the download is discarded, and at 900 nothing
        // happens until the next broadcast.
        if(downLength==fileSum){
            //文件已经下载完毕，合并分段下载的文件，记录new App下载完毕状态
            List<String> nameList=findTempFiles(Constant.RES_FILES_URL+"newVersionApp.apk");
            MergeFiles.mergeFiles(nameList,Constant.RES_FILES_URL+"newVersionApp.apk");
            downloadToInstalls();
        }else if(downLength>fileSum){
            //已下载长度超过总长度，清除下载记录和临时文件
            formationManager.deleteByKey("app_download");
            formationManager.deleteByKey("app_downloading");
            deleteDownloadTemp();
        }
    }

    /**
     * Swaps the download records for the "app_installs" marker. AppVersionCheck checks for that
     * marker and then stops creating a new download record.
     */
    private void downloadToInstalls(){
        formationManager.deleteByKey("app_download");
        formationManager.deleteByKey("app_downloading");
        Formation formation=new Formation();
        formation.key="app_installs";
        formation.value="app_installs";
        formationManager.insert(formation);
    }

    /**
     * Copies the stream in 1 KB chunks into a new segment file. Exceptions are only printed, so a
     * partly written segment stays on disk and still counts toward the downloaded length.
     */
    private void saveFileLocal(InputStream in, String filePath) {
        File toFile=createTempFile(filePath);
        if(!toFile.getParentFile().exists()){
            //文件所在目录不存在，创建
            toFile.getParentFile().mkdirs();
        }
        OutputStream out=null;
        try{
            toFile.createNewFile();
            out=new FileOutputStream(toFile);
            byte[] b=new byte[1024];
            int len;
            while ((len=in.read(b))!=-1){
                out.write(b,0,len);
            }
            out.flush();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            try{
                if(out!=null){
                    out.close();
                }
            }catch (IOException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns 0 when no segment exists, which is why onReceive then omits the Range header.
     */
    private long getDownloadLength(String filePath) {
        List<String> names=findTempFiles(filePath);
        long length=0;
        for (String name : names) {
            length+=new File(name).length();
        }
        return length;
    }

    //创建临时文件名称，用于断点续传分段下载目的地
    private File createTempFile(String filePath) {
        // Returns the first index with no file. Because every scan starts at 0 and stops at the
        // first gap, segments must stay contiguous to be counted.
        int partNo=0;
        while (true){
            File temp=new File(filePath+"temp"+partNo);
            if(!temp.exists()){
                return temp;
            }
            partNo++;
        }
    }

    //删除已下载的APK及所有断点续传临时文件
    public static void deleteDownloadTemp(){
        String filePath=Constant.RES_FILES_URL+"newVersionApp.apk";
        File mFile=new File(filePath);
        if(mFile.exists()){
            mFile.delete();
        }
        int partNo=0;
        while (true){
            File temp=new File(filePath+"temp"+partNo);
            if(!temp.exists()){
                return;
            }
            temp.delete();
            partNo++;
        }
    }

    //查询所有的断点续传的多个临时文件的名称
    private List<String> findTempFiles(String filePath) {
        List<String > nameList=new ArrayList<>();
        int partNo=0;
        while (true){
            File temp=new File(filePath+"temp"+partNo);
            if(!temp.exists()){
                return nameList;
            }
            // Names are added in index order, which is the order the segments are passed to the
            // merge.
            nameList.add(filePath+"temp"+partNo);
            partNo++;
        }
    }
}
