/*
 * Downloads a new app APK in resumable pieces and offers to install it once complete. onCreate
 * sums the sizes of pieces already on disk, requests the remaining bytes with a Range header, and
 * enqueues the call with this dialog as callback. onResponse runs on OkHttp's background thread:
 * it writes the body into the next free piece file, then merges the pieces and prompts to install
 * when they add up to the recorded total. The total size and the install state live in
 * FormationManager records under "app_download", "app_downloading" and "app_installs", so an
 * unfinished download resumes on a later launch.
 */
package com.britelin.minicooker.window;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.britelin.minicooker.R;
import com.britelin.minicooker.activity.config_activity.help.ProgressBarInfo;
import com.britelin.minicooker.context.Constant;
import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.listener.OnDialogSelectedListener;
import com.britelin.minicooker.manager.FormationManager;
import com.britelin.minicooker.pojo.Formation;
import com.britelin.minicooker.util.AndroidTools;

import com.britelin.minicooker.util.XmjsTools;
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

public class DownloadDialog extends Dialog implements Callback {

    private Activity context;


    TextView sumTextView;
    TextView countTextView;
    ProgressBar progress_horizontal;
    FormationManager formationManager;
    ProgressBarInfo progressBarInfo;

    public DownloadDialog(Activity context) {
        super(context, R.style.LoginDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.CENTER); // 可以设置显示的位置
        setContentView(R.layout.dialog_download);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The dialog is four fifths of the display width.
        lp.width = AndroidTools.getDisplayWidthAndHeight(context)[0] * 4 / 5;
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(true);

        // 初始化UI组件
        progress_horizontal = findViewById(R.id.progress_horizontal);
        formationManager = new FormationManager(DBHelper.getInstance(context));
        sumTextView = findViewById(R.id.sum);
        countTextView = findViewById(R.id.count);

        Log.e("DownLoadNewVersionApp", "进入到APP下载的onReceive");
        String address = "https://updates.example/api/downloadNewVersionAppUpdate";
        OkHttpClient client;
        OkHttpClient.Builder builder = new OkHttpClient()
                .newBuilder()
                .connectTimeout(15, TimeUnit.SECONDS) //设置连接超时时间
                .readTimeout(15, TimeUnit.SECONDS) //设置读取超时时间
                .writeTimeout(15, TimeUnit.SECONDS);
        client = builder
                .build();
        Request.Builder requestBuilder = new Request.Builder();
        // Pieces are named by the APK path plus "temp0", "temp1" and so on, and their summed size
        // is the resume offset. With 4,000,000 bytes on disk the header asks for "bytes=4000000-";
        // with no pieces no header is sent.
        long downloadLength = getDownloadLength(Constant.RES_FILES_URL + "newVersionApp.apk");
        //设置断点续传开始的位置
        if (downloadLength > 0) {
            Log.e("RANGE","bytes=" + downloadLength + "-");
            requestBuilder.addHeader("RANGE","bytes=" + downloadLength + "-");
        }
        Request request = requestBuilder.url(address).get().build();
        client.newCall(request).enqueue(this);
    }

    /**
     * Called on OkHttp's background thread, so hiding the dialog and showing the message are
     * posted to the UI thread.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        //网络失败，关闭下载框并提示；下载记录保留，下次启动时续传
        context.runOnUiThread(() -> {
            hide();
            XmjsTools.messageShow(context, "网络连接失败", "请重试！");
        });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // An unsuccessful status leaves the dialog open with no message and writes nothing.
        if(!response.isSuccessful()){
            return;
        }

        // The stored value must parse as a long, with 0 meaning no total is recorded yet. A
        // resumed request answers with only the remaining bytes, so the full size is taken from
        // the first response and kept for later runs.
        long contentLength = Long.valueOf(formationManager.getFormation("app_download").value);
        if(contentLength == 0){
            //获取总文件大小
            contentLength = response.body().contentLength();
            long finalContentLength = contentLength;
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Integer division already drops the fraction, so 5,500,000 bytes shows as
                    // "5.0M".
                    sumTextView.setText(Math.floor(finalContentLength / 1024 / 1024) + "M");
                }
            });
            formationManager.update("app_download", (contentLength + ""));
        }
        progressBarInfo = new ProgressBarInfo(contentLength);

        //获取文件流
        InputStream inputStream = response.body().byteStream();
        // Each response body goes into a new piece rather than being appended to an old one. The
        // total is then recounted from disk, which includes any partial piece left by a failed
        // write.
        saveFileLocal(inputStream, Constant.RES_FILES_URL + "newVersionApp.apk");
        long downloadLength = getDownloadLength(Constant.RES_FILES_URL + "newVersionApp.apk");
        Log.e("已下载：", downloadLength + "byte");
        Log.e("总长度：", contentLength + "byte");
        // Example: with a total of 10,000,000, a 4,000,000 byte piece from an earlier run plus
        // 6,000,000 written now reaches the total and triggers the merge. A smaller sum does
        // nothing here and leaves the pieces for the next resume. A larger sum discards the
        // records and the pieces so the next run starts over.
        if(downloadLength == contentLength){
            //将下载的数据合成一个文件
            List<String> fileList = findTempFiles(Constant.RES_FILES_URL + "newVersionApp.apk");
            MergeFiles.mergeFiles(fileList, Constant.RES_FILES_URL + "newVersionApp.apk");
            downloadToInstalls();
        }else if(downloadLength > contentLength){
            formationManager.deleteByKey("app_download");
            formationManager.deleteByKey("app_downloading");
            //下载的长度大于总长度，删除记录
            deleteDownloadTemp();
        }
    }

    /**
     *文件下载完成
     */
    private void downloadToInstalls(){
        // The download records are cleared before the install marker is inserted. The marker is
        // then read back, and the prompt appears only if it was stored.
        formationManager.deleteByKey("app_download");
        formationManager.deleteByKey("app_downloading");
        Formation bean = new Formation();
        bean.key = "app_installs";
        bean.value = "app_installs";
        formationManager.insert(bean);
        List list = formationManager.findFormationListByKey("app_installs");
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hide();
                if(list.size() > 0){
                    XmjsTools.showAlterDialog(
                            context, "安装提醒",
                            "新版本已经下载完毕！",
                            "现在安装", "以后再说",
                            new OnDialogSelectedListener() {
                                @Override
                                public void selectedListener(boolean status) {
                                    installsNewVersionApp(status);
                                }
                            });
                }
            }
        });
    }

    /**
     * True clears all three records and launches the installer. False only sets
     * Constant.AFTER_DOWNLOAD and keeps "app_installs" for later.
     */
    public void installsNewVersionApp(boolean status){
        if(status){
            Log.e("进入安装", "开始安装");
            formationManager.deleteByKey("app_download");
            formationManager.deleteByKey("app_downloading");
            formationManager.deleteByKey("app_installs");
            install(new File(Constant.RES_FILES_URL, "newVersionApp.apk"));
        }else{
            Constant.AFTER_DOWNLOAD = true;
        }
    }

    /**
     * 安装app
     * @param file apk文件
     */
    public void install(File file){
        Intent intent = new Intent("android." + "intent.action.VIEW");//要启动新的Activity，就在Intent上使用addFlags（Intent.FLAG_ACTIVITY_NEW_TASK），然后传递 Context.startActivity()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From Android 7.0 a file URI passed to another app is rejected, so a FileProvider content
        // URI with a read grant is used instead. The authority string must match the provider
        // declared for the app.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(context, "com.britelin.minicooker.fileprovider", file);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");//setDataAndType方法同时设置了数据类型和数据
        }else{
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }

    /**
     * Requires progressBarInfo to be set first, as onResponse does. Reads 1 KB at a time, and
     * refreshes the progress bar and the downloaded megabytes only when progressBarInfo reports
     * isNext.
     */
    private void saveFileLocal(InputStream inputStream, String pathname){
        File targetFile = createTempFile(pathname);
        if(!targetFile.getParentFile().exists()){
            targetFile.getParentFile().mkdirs();
        }
        OutputStream outputStream = null;
        try {
            targetFile.createNewFile();
            outputStream = new FileOutputStream(targetFile);
            byte[] b = new byte[1024];
            int byteCount;
            while ((byteCount = inputStream.read(b)) != -1) {
                outputStream.write(b, 0, byteCount);
                progressBarInfo.sumAdd(byteCount);
                if(progressBarInfo.isNext()){
                    progress_horizontal.setProgress(progressBarInfo.getProgress());
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Here the division is in floating point, so 1,572,864 bytes shows as
                            // "1.0M".
                            countTextView.setText(Math.floor(progressBarInfo.getSum() / 1024.0 / 1024.0) + "M");
                        }
                    });
                }
            }
            outputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取已下载文件长度
     * @param filename 文件名路径
     * @return
     */
    private long getDownloadLength(String filename){
        // With no pieces on disk the result is 0.
        List<String> fileNames = findTempFiles(filename);
        long downloadLength = 0;
        for (String path: fileNames) {
            downloadLength += new File(path).length();
        }
        return downloadLength;
    }

    /**
     * 生成一个合适的下载文件名
     * @param pathname 路径名称
     * @return
     */
    private File createTempFile(String pathname){
        // Returns the first missing index, so with temp0 and temp1 present the next piece is
        // temp2.
        int i = 0;
        while (true){
            File file = new File(pathname + "temp" + i);
            if(!file.exists()){
                return file;
            }
            i++;
        }
    }

    /**
     * 删除下载的文件
     */
    public static void deleteDownloadTemp(){
        // Static, so it can be called without a dialog. It removes the merged APK and then the
        // pieces from temp0 up to the first missing index.
        String pathname = Constant.RES_FILES_URL + "newVersionApp.apk";
        File mFile = new File(pathname);
        if (mFile.exists()) {
            mFile.delete();
        }
        int i = 0;
        while (true){
            File file = new File(pathname + "temp" + i);
            if(!file.exists()){
                break;
            }
            file.delete();
            i++;
        }
    }

    /**
     * Stops at the first missing index, so pieces must be numbered without gaps. createTempFile
     * keeps that true by always taking the lowest free index.
     */
    private List<String> findTempFiles(String pathname){
        List<String> files = new ArrayList<>();
        int i = 0;
        while (true){
            File file = new File(pathname + "temp" + i);
            if(!file.exists()){
                break;
            }
            files.add(pathname + "temp" + i);
            i++;
        }
        return files;
    }
}
