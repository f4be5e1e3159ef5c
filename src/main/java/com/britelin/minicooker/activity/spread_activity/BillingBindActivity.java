/*
 * Screen for binding a payment code image and a payee name to the current member. Tapping the
 * image checks storage permission through EasyPermissions and then opens the gallery. A picked
 * image is copied to billingCode.jpg under Constant.RES_IMAGE_URL and displayed. Save reads the
 * member id from the MEMBER_INFO formation and uploads the file, the name and the id through
 * BillingBindManager, showing a progress dialog until the result arrives on the UI thread. Request
 * code 1 is for permissions and 2 is for the gallery pick. The file field is shared by initData,
 * onActivityResult and save.
 */
package com.britelin.minicooker.activity.spread_activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.britelin.minicooker.R;
import com.britelin.minicooker.activity.base.FilterLoginActivity;
import com.britelin.minicooker.activity.spread_activity.manager.BillingBindManager;
import com.britelin.minicooker.context.Constant;
import com.britelin.minicooker.listener.ActivityConstrains;
import com.britelin.minicooker.listener.OnBackMessageListener;
import com.britelin.minicooker.manager.FormationManager;
import com.britelin.minicooker.pojo.BillingCode;
import com.britelin.minicooker.pojo.Formation;
import com.britelin.minicooker.pojo.Member;
import com.britelin.minicooker.util.XmjsTools;
import com.britelin.minicooker.util2.getPhotoFromPhotoAlbum;

import java.io.File;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class BillingBindActivity extends FilterLoginActivity implements ActivityConstrains ,EasyPermissions.PermissionCallbacks {
    BillingBindActivity that;
    ImageView billingCodeImageView;
    Button saveButton;
    EditText billingNameEditText;
    /**
     * The local copy of the code image. initData points it at the saved path, so a copy saved
     * earlier can be uploaded without picking again.
     */
    File file;
    /**
     * Held so the upload callback can dismiss the dialog that the save click opened.
     */
    ProgressDialog progressDialog = null;

    /**
     * Storage permission that is checked before the gallery opens.
     */
    private String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    //图片存放名称
    String billingCodeImage = "billingCode.jpg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing_bind);
        findViews();
        setListeners();
        initData();
    }

    @Override
    public void findViews() {
        billingCodeImageView = findViewById(R.id.billingCodeImageView);
        saveButton = findViewById(R.id.saveButton);
        billingNameEditText = findViewById(R.id.billingNameEditText);
    }

    @Override
    public void setListeners() {
        //点击显示二维码
        billingCodeImageView.setOnClickListener(billingCodeImageViewListener);
        //保存
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //将控件中的内容生成对象
                //先获取用户信息
                Formation formation = FormationManager.getFormation("MEMBER_INFO", db);
                Member member = JSON.parseObject(formation.value, Member.class);
                BillingCode billingCode = new BillingCode();
                billingCode.setMemberId(member.getId());
                billingCode.setBillingName(billingNameEditText.getText().toString());
                // The image is checked before the name, so when both are missing only the
                // missing-image message appears.
                if (file != null && file.exists()) {
                    // Only an empty name is rejected. A name of spaces passes, because the text is
                    // not trimmed.
                    if (billingCode.getBillingName().equals("")) {
                        XmjsTools.messageShow(that, "没有录入收款人", "");
                        return;
                    }
                    progressDialog = XmjsTools.showProgressDialog(that, "上传", "", false);
                    // The listener reports success as a boolean. Dialog work is moved onto the UI
                    // thread inside it.
                    BillingBindManager.uploadBillingInfo(userInfo, file, billingCode, new OnBackMessageListener() {
                        @Override
                        public void listener(boolean bool, String message) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The dialog is dismissed before the result message so the two
                                    // do not overlap.
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    if (bool) {
                                        XmjsTools.messageShow(that, "保存收款码成功", "");
                                    } else {
                                        XmjsTools.messageShow(that, "保存失败！", "");
                                    }
                                }
                            });

                        }
                    }, db);
                } else {
                    XmjsTools.messageShow(that, "没有选择收款码", "");
                }
            }
        });
    }

    @Override
    public void initData() {
        that = this;
        //获取文件
        file = new File(Constant.RES_IMAGE_URL,billingCodeImage);
        if (file.exists()) {
            // decodeFile loads the saved copy and not the gallery original.
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            billingCodeImageView.setImageBitmap(bitmap);
        }
    }




    /**
     * Field initializer, so it runs during construction, before onCreate calls setListeners and
     * before onPermissionsGranted can reuse it.
     */
    View.OnClickListener billingCodeImageViewListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without permission, getPermission starts the request and returns false. The picker
            // then opens from onPermissionsGranted.
            if (getPermission()) {
                // Stores the clicked view, which is billingCodeImageView itself, so later updates
                // go to the view that was tapped.
                billingCodeImageView = (ImageView) v;   // 这里是ImageView的值
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_PICK);
                intent.setType("image/*");
                // Request code 2 is the one that onActivityResult handles.
                startActivityForResult(intent, 2);
            }
        }
    };

    /**
     * Copies the picked image over billingCode.jpg, replacing any earlier code, and returns the
     * destination that save will upload.
     */
    private File saveImage(String path) {
        File fromFile = new File(path);
        File toFile = new File(Constant.RES_IMAGE_URL, billingCodeImage);
        getPhotoFromPhotoAlbum.copyFile(fromFile, toFile);
        return toFile;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and cancelled picks leave the file and image untouched.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            //获取照片路径
            String path = getPhotoFromPhotoAlbum.getRealPathFromUri(this, data.getData());
            Log.e("path", path);
            // From here on, file refers to the copy and no longer to the gallery path.
            file = saveImage(path);
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            billingCodeImageView.setImageBitmap(bitmap);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Toast.makeText(this, "相关权限获取成功", Toast.LENGTH_SHORT).show();
        // Only request code 1, the storage request from getPermission, resumes the gallery pick.
        // Permission is now held, so the click opens the picker at once.
        if (requestCode == 1) {
            billingCodeImageViewListener.onClick(billingCodeImageView);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only shows a notice. The user has to tap the image again to retry.
        Toast.makeText(this, "请同意相关权限，否则功能无法使用", Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns true only when permission is already held. Otherwise it asks with request code 1 and
     * returns false, so the current click does nothing.
     */
    private boolean getPermission() {

        if (EasyPermissions.hasPermissions(this, permissions)) {
            return true;
        } else {
            EasyPermissions.requestPermissions(this, "需要获取您的相册、照相使用权限", 1, permissions);
        }
        return false;
    }

}
