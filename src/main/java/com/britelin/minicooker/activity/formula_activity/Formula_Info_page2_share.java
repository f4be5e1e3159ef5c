/*
 * Lets the user take photos with the camera and share them to WeChat. goCamera creates a new JPEG
 * file in external storage and hands the camera its URI (a FileProvider URI on API 24 and up).
 * onActivityResult then records the path in photoPathList and adds a 200×200 thumbnail to the
 * grid. The camera file, URI and path list are saved to the instance state so a recreated activity
 * can rebuild its thumbnails. The share button opens a two-choice dialog and passes the whole path
 * list to WXShare.send with 0 or 1.
 */
package com.britelin.minicooker.activity.formula_activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.britelin.minicooker.R;
import com.britelin.minicooker.listener.OnDialogSelectedListener;
import com.britelin.minicooker.util.XmjsTools;
import com.britelin.minicooker.wxapi.WXShare;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class Formula_Info_page2_share extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    private File cameraSavePath;//拍照照片路径
    private Uri uri;//图片路径

    /**
     * Both permissions must already be granted before the camera is opened.
     */
    private String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    GridLayout gridLayout;
    List<String> photoPathList;
    WXShare wxShare;
    Button share_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formula__info_page2_share);

        photoPathList = new ArrayList<>();
        gridLayout = findViewById(R.id.imageGroup);
        // A page made anew, e.g. while the camera was in front, takes back its photo fields.
        if (savedInstanceState != null) {
            cameraSavePath = (File) savedInstanceState.getSerializable("cameraSavePath");
            uri = savedInstanceState.getParcelable("uri");
            // loadImage appends to photoPathList and the grid, so the list and the thumbnails are
            // rebuilt together from the saved paths.
            for (String photoPath : savedInstanceState.getStringArrayList("photoPathList")) {
                loadImage(photoPath);
            }
        }
        Button goCamera = findViewById(R.id.goCamera);
        goCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getPermission()) {
                    goCamera();
                }
            }
        });

        share_submit = findViewById(R.id.share_submit);
        share_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareWechat();
            }
        });
        wxShare = new WXShare(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("cameraSavePath", cameraSavePath);
        outState.putParcelable("uri", uri);
        // putStringArrayList requires an ArrayList, so the list is copied into one.
        outState.putStringArrayList("photoPathList", new ArrayList<>(photoPathList));
    }

    private void shareWechat() {
        XmjsTools.showAlterDialog(this, "分享到微信", "让朋友看看你的厨艺！", "分享给好友", "分享到朋友圈", new OnDialogSelectedListener() {
            @Override
            public void selectedListener(boolean status) {
                if (status) {
                    // Status true sends with 0 and false sends with 1, and both send every photo
                    // taken so far.
                    wxShare.send(0, photoPathList);
                } else {
                    wxShare.send(1, photoPathList);
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the startActivityForResult call in goCamera.
        if (requestCode == 1 && resultCode == RESULT_OK) {//拍照回传

            // 7.0及以上直接使用保存文件的路径，否则使用uri的路径
            String photoPath;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // On API 24 and up, uri is a FileProvider content URI whose path is not a file
                // path, so the saved File is used instead.
                photoPath = String.valueOf(cameraSavePath);
            } else {
                photoPath = uri.getEncodedPath();
            }
            Log.d("拍照返回图片路径:", photoPath);
            loadImage(photoPath);

        } else if (requestCode == 2 && resultCode == RESULT_OK) {//相册回传
            String photoPath = uri.getEncodedPath();
            loadImage(photoPath);
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    private void loadImage(String photoPath) {
        ImageView imageView = new ImageView(this);
        // Each thumbnail is 200×200 pixels, and it is added to the grid before Glide fills it.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(200, 200);
        imageView.setLayoutParams(layoutParams);
        gridLayout.addView(imageView);
        photoPathList.add(photoPath);

        Glide.with(this)
                .load(photoPath)
                .into(imageView);
    }

    private void goCamera() {
        // The file is named from the current milliseconds, so each shot writes a new file instead
        // of overwriting the last one.
        cameraSavePath = new File(Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + ".jpg");
        //将file路径转换成带有contenprovider的路径
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // This authority must match a FileProvider declared for the app, or getUriForFile
            // throws IllegalArgumentException.
            uri = FileProvider.getUriForFile(this, "com.britelin.minicooker.fileprovider", cameraSavePath);
            // Lets the camera app read the content URI it was handed.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(cameraSavePath);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, 1);
    }

    /**
     * Returns true only when both permissions are already held. Otherwise it starts the request
     * and returns false, so the user must tap the camera button again after granting.
     */
    private boolean getPermission() {
        //检查该权限是否已经获取
        if (EasyPermissions.hasPermissions(this, permissions)) {
            Toast.makeText(this, "已经申请相关权限", Toast.LENGTH_SHORT).show();
            return true;
        } else {
            //申请权限
            EasyPermissions.requestPermissions(this, "需要获取您的相册、照相使用权限", 1, permissions);
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        //把申请权限的回调交由EasyPermissions处理
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Toast.makeText(this, "相关权限获取成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

        Toast.makeText(this, "请同意相关权限，否则功能无法使用", Toast.LENGTH_SHORT).show();
    }
}
