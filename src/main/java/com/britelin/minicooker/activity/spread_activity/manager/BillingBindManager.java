/*
 * Uploads a billing picture for the logged-in user and caches the server's reply in the local
 * formation store. The picture is decoded and written back to the same path before any upload, so
 * the file on disk is replaced even when the user is missing. On a successful reply, the reply
 * text becomes the single BILLINT_CODE_INFO entry in the given database. Every outcome that
 * reaches the listener carries a flag and a user-facing message.
 */
package com.britelin.minicooker.activity.spread_activity.manager;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import com.britelin.minicooker.listener.OnBackMessageListener;
import com.britelin.minicooker.manager.FormationManager;
import com.britelin.minicooker.pojo.BillingCode;
import com.britelin.minicooker.pojo.UserInfo;
import com.britelin.minicooker.util.ClientUploadUtils;
import com.britelin.minicooker.util2.ImageUtil;
import com.britelin.minicooker.util2.getPhotoFromPhotoAlbum;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class BillingBindManager {

    public static void uploadBillingInfo(UserInfo userInfo, File file, BillingCode billingCode, OnBackMessageListener onBackListener, SQLiteDatabase db){
        // The path is read before the file is deleted so the same location can be written again
        // with the re-encoded bitmap.
        String path=file.getAbsolutePath();

        // re-encode the picture and overwrite the original file before uploading
        Bitmap bit = ImageUtil.getDecordeImage(path);

        file.delete();
        file = new File(path);
        getPhotoFromPhotoAlbum.saveBitmapFile(bit,file);
        Map<String, String> map = new HashMap<>();
        // Runs after the file was already rewritten, so a null user still leaves the re-encoded
        // picture on disk; the listener then gets false with a "user info wrong, log in again"
        // message.
        if(userInfo!=null){
            map.put("username",userInfo.getUsername());
            map.put("token",userInfo.getToken());
            // getMemberId() must be non-null here, or toString() throws before the upload starts.
            map.put("memberId", billingCode.getMemberId().toString());
            map.put("billingName",billingCode.getBillingName());
            try {

                // The form fields travel with the rewritten file; the listener hears back only
                // through the callback below.
                ClientUploadUtils.upload("https://www.server.example/api/client/billingInfoUpload", file, map, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        onBackListener.listener(false, "网络失败！");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            String res = response.body().string();
                            // A body of two or more characters counts as saved; a one-character
                            // body such as "0", or an empty one, is reported as a system error.
                            if (res.length() > 1) {
                                // Delete before insert keeps at most one BILLINT_CODE_INFO entry.
                                FormationManager.deleteByKey("BILLINT_CODE_INFO", db);
                                FormationManager.insert("BILLINT_CODE_INFO", res, db);
                                onBackListener.listener(true, "保存成功！");

                            } else {
                                onBackListener.listener(false, "系统错误");
                            }
                        } else {
                            onBackListener.listener(false, "系统错误");
                        }
                    }
                });
            } catch (Exception e){
                e.printStackTrace();
            }
        } else {
            onBackListener.listener(false,"用户信息错误！请重新登录！");
        }
    }

}
