/*
 * Builds the home screen: a grid of category buttons that open Main2Activity with the tapped
 * button's tag, and a banner slider filled asynchronously from images named by the server.
 * onCreate runs findViews, setListeners, initData and init in that order, so the database, the
 * managers and the consent dialog exist before MainActivityInit is built with them. onStart then
 * shows either the first-run consent dialog or the MainActivityInit flow. init starts a
 * once-a-minute heartbeat timer, which onDestroy cancels, and drives the update flow, where stored
 * rows under app_download, app_downloading and app_installs decide whether to offer, show or
 * install a new version.
 */
package com.britelin.minicooker;

import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.britelin.minicooker.activity.base.IncludeActivity;
import com.britelin.minicooker.activity.red_packet.RedPacketActivityPage;
import com.britelin.minicooker.activity.red_packet.manager.RedPacketManager;
import com.britelin.minicooker.activity.red_packet.manager.RedPacketManagerImpl;
import com.britelin.minicooker.activity.spread_activity.SpreadActivity;
import com.britelin.minicooker.context.Constant;
import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.context.ImagePathClient;
import com.britelin.minicooker.ext.view.MyButton;
import com.britelin.minicooker.ext.view.MySliderView;
import com.britelin.minicooker.listener.ActivityConstrains;
import com.britelin.minicooker.listener.OnDialogSelectedListener;
import com.britelin.minicooker.manager.FormationManager;
import com.britelin.minicooker.pojo.Formation;
import com.britelin.minicooker.pojo.UserInfo;
import com.britelin.minicooker.register.DownLoadNewVersionAppReceiver;
import com.britelin.minicooker.service.UserFormulaFilter;
import com.britelin.minicooker.util.AndroidTools;
import com.britelin.minicooker.util.XmjsTools;
import com.britelin.minicooker.util2.ImageUtil;
import com.britelin.minicooker.window.DownloadDialog;
import com.britelin.minicooker.window.ServicesAndPrivacyDialog;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 主窗口
 */
public class MainActivity extends IncludeActivity implements ActivityConstrains {

    /**
     * Paired by index with imageIds, since setListeners reads both arrays with the same index, so
     * the two arrays must keep the same length and order; MainActivityInit highlights the first id
     * and treats the rest as assist views.
     */
    public Integer[] ids = {R.id.lysc, R.id.qtsc,R.id.jdl,R.id.crl, R.id.qdl,
            R.id.schx, R.id.zs, R.id.qt , R.id.bdcx ,R.id.regional
    };
    public Integer[] imageIds = {
            R.drawable.index_6,R.drawable.index_8,R.drawable.index_9,R.drawable.index_5,R.drawable.index_1,
            R.drawable.index_2,R.drawable.index_3,R.drawable.index_7,R.drawable.index_10,R.drawable.index_4
    };

    /**
     * sqlite数据库操作类
     */
    SQLiteDatabase db;
    FormationManager formationManager;
    RedPacketManager redPacketManager;
    /**
     * Lets lambdas and anonymous classes reach this activity; it is assigned at the start of
     * initData, so it is null before then.
     */
    MainActivity that;

    SliderLayout sliderLayout;
    // 按下时的背景图片
    Bitmap downBitmap;

    /**
     * Read from the launching intent in initData with false as the default, passed on to
     * Main2Activity, and checked by MainActivityInit.exec to choose the guide overlay.
     */
    public Boolean isBeginnerModel;

    ServicesAndPrivacyDialog servicesAndPrivacyDialog;
    MainActivityInit mainActivityInit;

    UserInfo userInfo;
    /**
     * Incremented on every addBannersImage call, before the image loads, so it also counts banners
     * whose download never completes.
     */
    int bannerCount;


    /**
     * 开始程序
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);
        findViews();
        setListeners();
        initData();
        init();
        // Created last because it needs that and db, which initData assigns; the consent callback
        // built in initData also calls mainActivityInit.exec and relies on this field being set
        // before the user answers.
        mainActivityInit = new MainActivityInit(that,db);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // After the consent dialog is declined, finish() has been called, so neither the dialog
        // nor the normal flow runs again.
        if(isFinishing()){
            return;
        }

        // FIRST_COME_IN is written only when the user accepts the consent dialog, so every start
        // shows the dialog until then.
        if(!FormationManager.exist("FIRST_COME_IN",db)){
            // 首次进入显示框
            servicesAndPrivacyDialog.show();
        }else{
            // 正常的门面业务
            mainActivityInit.exec();
        }

        // 获取最新的用户信息
        userInfo = getUserInfo(this);
    }



    /**
     * 公共初始化
     */
    public void init(){
        // 隔一段时间心跳上报数据
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    // Runs on the Timer's own thread and sends the stored device id over UDP; an
                    // IOException is only printed, so the next tick simply tries again.
                    AndroidTools.sendMessageUDP(MainActivityInit.createUniquePsuedoID(that));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        // The first beat comes after 1000 ms, then one every 60000 ms, until onDestroy cancels the
        // timer.
        timer.schedule(timerTask, 1000, 60000);

        /**
         * 下载apk文件
         */
        if(!Constant.AFTER_DOWNLOAD)
            downloadNewVersionApp();

        // 开启过滤配方的服务
        new UserFormulaFilter(this);
    }

    /**
     * Rounds the category image with radius 100 and sets it as both the stored normal drawable and
     * the current background; the pressed-state bitmap is decoded and rounded only once, cached in
     * downBitmap, and then wrapped in a new BitmapDrawable for each button.
     */
    private void reImage(MyButton v,int resourceId) {
        Resources res=getResources();//得到resources
        Bitmap bmp=BitmapFactory.decodeResource(res,resourceId);//通过资源id获得图标并转化为bitmap类型
        bmp= AndroidTools.getRoundBitmap(bmp,100);
        BitmapDrawable bp=new BitmapDrawable(res,bmp);//创建drawable,将resources,bitmap放入其中
        v.setBGDrawable(bp);
        v.setBackground(v.getBGDrawable());

        if(downBitmap==null){
            downBitmap=BitmapFactory.decodeResource(res,R.drawable.downbg);//通过资源id获得图标并转化为bitmap类型
            downBitmap= AndroidTools.getRoundBitmap(downBitmap,100);
        }
        BitmapDrawable bpDown=new BitmapDrawable(res,downBitmap);//创建drawable,将resources,bitmap放入其中
        v.setDownDrawable(bpDown);
    }

    /**
     * As a field initializer it exists before onCreate, so init can schedule on it.
     */
    private final Timer timer = new Timer();

    /**
     * 活动被销毁时，执行
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this cancel the timer thread would keep sending heartbeats after the activity is
        // gone.
        timer.cancel();
    }

    /**
     * 服务检查更新
     */
    public void downloadNewVersionApp(){
        // An app_download row means an update is known: if app_downloading also exists, the
        // download was already accepted and the progress dialog opens directly; otherwise the user
        // is asked first. The app_installs check is independent, so a single call can show both
        // dialogs.
        List<Formation> appDownloadList = formationManager.findFormationListByKey("app_download");
        if(appDownloadList.size()>0){
            List<Formation> appDownloadingList = formationManager.findFormationListByKey("app_downloading");
            if(appDownloadingList.size()>0){
                downloadNewVersionApp(true);
            }else{
                startDownloadDialog();
            }
        }

        List<Formation> appInstallsList = formationManager.findFormationListByKey("app_installs");
        if(appInstallsList.size()>0){
            XmjsTools.showAlterDialog(this, "安装提醒", "新版本已经下载完毕！", "现在安装", "以后再说"
                    , new OnDialogSelectedListener() {
                        @Override
                        public void selectedListener(boolean status) {
                            installsNewVersionApp(status);
                        }
                    });
        }
    }

    /**
     * The response body becomes the dialog message. Choosing background download stores
     * app_downloading, so later starts skip this prompt, clears the temporary download and opens
     * the progress dialog. Choosing later sets the static AFTER_DOWNLOAD flag, which makes init
     * skip the update check while it stays set.
     */
    private void startDownloadDialog(){
        // 获取app更新信息
        String url = "https://www.recipe-app.example/service/getAppUpdateInfo";
        AndroidTools.getDataAsync(url, (call, response) -> {
            /**
             * 此时的代码执行在子线程，修改UI的操作，请跳回到UI线程。
             */
            final String data=response.body().string();

            runOnUiThread(() -> XmjsTools.showAlterDialog(that, "当前有新版本", data,
                    new String[]{"后台下载", "以后再说"}, new OnDialogSelectedListener() {
                        @Override
                        public void selectedListener(int which) {
                            if(which==0) {
                                formationManager.insert("app_downloading", "");
                                DownLoadNewVersionAppReceiver.deleteDownloadTemp();
                                downloadNewVersionApp(true);
                            }else if(which ==1){
                                Constant.AFTER_DOWNLOAD = true;
                            }
                        }
                    }));
        }, null);
    }

    /**
     * On accept, all three update keys are removed before the installer starts, so a later start
     * does not prompt again; on decline the AFTER_DOWNLOAD flag suppresses the check instead.
     */
    public void installsNewVersionApp(boolean status){
        if(status){
            Log.e("进入安装","开始安装");

            FormationManager formationManager = new FormationManager(DBHelper.getInstance(this));
            formationManager.deleteByKey("app_download");
            formationManager.deleteByKey("app_downloading");
            formationManager.deleteByKey("app_installs");
            File apkFile = new File(Constant.RES_FILES_URL, "newVersionApp.apk");
            install(apkFile);
        }else{
            Constant.AFTER_DOWNLOAD = true;
        }
    }

    public void install(File apkFile){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API 24 a file Uri cannot be handed to another app, so the APK is shared through
        // FileProvider with a temporary read grant; older versions use the plain file Uri.
        // NEW_TASK lets the installer start in its own task.
        if(Build.VERSION.SDK_INT >= 24){//判读版本是否在7.0以上
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);// 给目标文件临时授权
            Uri contentUri = FileProvider.getUriForFile(this, "com.britelin.minicooker.fileprovider", apkFile);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        }else{
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        startActivity(intent);
    }

    /**
     * 显示下载新版本的对话框
     * @param status
     */
    public void downloadNewVersionApp(boolean status){
        // false does nothing; both callers in this class pass true.
        if(status)//有新版本
        {
            DownloadDialog downloadDialog = new DownloadDialog(this);
            downloadDialog.show();
        }

    }

    /**
     * 寻找所有的ui组件
     */
    @Override
    public void findViews() {
        sliderLayout =findViewById(R.id.sliderLayout);
    }

    /**
     * 设置组件的监听器
     */
    @Override
    public void setListeners() {

        // Each button takes its image from imageIds at the same index and gets a click handler
        // that forwards its tag as the type extra, adding isRegional only for the two regional
        // labels. The tag must be set in the layout because toString is called on it, and
        // isBeginnerModel is read at click time.
        for (int i = 0; i < ids.length; i++) {
            MyButton v = findViewById(ids[i]);
            reImage(v,imageIds[i]);

            findViewById(ids[i]).setOnClickListener((View view) -> {
                Intent intent = new Intent(MainActivity.this, Main2Activity.class);
                if("八大菜系".equals(view.getTag().toString()) || "地方风味".equals(view.getTag().toString())) {
                    intent.putExtra("isRegional" , true);
                }
                intent.putExtra("type" ,view.getTag().toString());
                intent.putExtra("isBeginnerModel", isBeginnerModel);
                startActivity(intent);
            });
        }
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        // Assigned first because the lambdas below and MainActivityInit depend on it.
        that = this;
        DBHelper dbHelper = DBHelper.getInstance(this);
        // 初始化基本的数据库
         db = dbHelper.getWritableDatabase();
         isBeginnerModel = getIntent().getBooleanExtra("isBeginnerModel",false);
         formationManager = new FormationManager(dbHelper);
         // Accepting stores FIRST_COME_IN, so onStart skips the dialog on later starts, and runs
         // the normal flow at once; declining finishes the activity.
         servicesAndPrivacyDialog = new ServicesAndPrivacyDialog(this, success -> {
             if(success){
                 FormationManager.insert(new Formation("FIRST_COME_IN","FIRST_COME_IN"),db);
                 mainActivityInit.exec();
             }else{
                 finish();
             }
         });

         redPacketManager = new RedPacketManagerImpl(dbHelper);
         userInfo = getUserInfo(this);
         // Depends on redPacketManager and userInfo, which are assigned just above.
         loadTopImage();
    }

    /**
     * Two independent async requests can each add one banner, so the slider ends with zero, one or
     * two slides in either order. The index-top banner opens SpreadActivity; the red-packet banner
     * opens RedPacketActivityPage and also starts auto-cycling.
     */
    public void loadTopImage(){
        // 从服务端获取图片
        ImagePathClient.getImageName("indexTop",(status, imageName)->{
            if(status){
                runOnUiThread(()-> addBannersImage(imageName,"indexTop",v->{
                    Intent intent = new Intent(that, SpreadActivity.class);
                    startActivity(intent);
                }));
            }
        });

        // 读取红包活动
        redPacketManager.getAliveRedPacketActivity(userInfo,(status, activity,json)->{
            try {
                // Waits one second on the callback thread before the status check, so a failed
                // request also takes that second.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if(!status){
                return;
            }
            runOnUiThread(()->{
                addBannersImage(activity.getImage(),"redPacketBanners",v->{
                    Intent intent = new Intent(that, RedPacketActivityPage.class);
                    startActivity(intent);
                });
                sliderLayout.startAutoCycle();
            });
        });
    }

    /**
     * Loads the image with Glide, saves it as id plus .jpg under RES_IMAGE_URL, so each banner id
     * overwrites its previous file, and shows the saved file in a new slider view. The cast
     * expects Glide to deliver a BitmapDrawable. The slider is hidden while the slide is added and
     * then shown again.
     */
    private void addBannersImage(String serverImageName, String id, BaseSliderView.OnSliderClickListener onSliderClickListener){
        bannerCount ++;

        Glide.with(getApplicationContext())
                .load("https://www.recipe-app.example/service/imagesDir/" + serverImageName)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {

                        BaseSliderView sliderView = new MySliderView(that);
                        BitmapDrawable bitmapDrawable = (BitmapDrawable) resource;
                        File file = ImageUtil.saveBitmapFile(bitmapDrawable.getBitmap(),new File(Constant.RES_IMAGE_URL,id +".jpg"));
                        sliderView.image(file);
                        sliderView.setOnSliderClickListener(onSliderClickListener);
                        sliderLayout.setVisibility(View.INVISIBLE);  //将画面设置为不可见
                        sliderLayout.addSlider(sliderView);
                        sliderLayout.setVisibility(View.VISIBLE);  //将画面设置为可见
                    }
                });
    }

}
