/*
 * Holds app-wide constants: server base URLs built from one host name, local storage paths under
 * the device data directory, preference keys, the database name and schema version, and a few
 * mutable static flags.
 */
package com.britelin.minicooker.context;

import android.app.Activity;
import android.os.Environment;

import com.britelin.minicooker.R;

public class Constant {

    public static final String servicesIp = "www.cooker-server.example";
    /**
     * The HTTPS base that DBHelper and ImagePathClient append their endpoints to.
     */
    public static final String SERVER_URL = "https://" + servicesIp + "/app/";
    public static final String SERVER_URL_HTTP = "http://" + servicesIp + "/app/";
    public static final String SERVER_URL_IMAGE = "http://" + servicesIp + "/app/imagesDir/";

    public static final String RES_IMAGE_URL = Environment.getDataDirectory() + "/data/com.britelin.minicooker/image/";
    public static final String RES_FILES_URL = Environment.getDataDirectory() + "/data/com.britelin.minicooker/files/";
    public static final String OK_HTTP_CACHE = Environment.getDataDirectory() + "/data/com.britelin.minicooker/ok_cache/";

    public static final String TOKEN_KEY = "token";
    public static final String USERNAME_KEY = "username";
    public static final String NO_IMAGE = "noimage.jpg_150x150.jpg";
    //用于升级的app名
    public static final String NEW_VERSIONAPP_NAME = "newVersionApp.apk";
    public static final String DATABASE_NAME = "xmjs.db";
    /**
     * DBHelper passes this to SQLiteOpenHelper; raising it makes onUpgrade run each step from the
     * stored version up to this one.
     */
    public static final int DB_VERSION_CODE = 9;// 数据库的版本
    public static final int LifeMusic = R.raw.jy;//音乐
    public static final boolean logData = false;//是否在进行调试
    public static boolean AFTER_DOWNLOAD = false;//是否进入了下载界面
    /**
     * Because this is null, DBHelper.onCreate skips the download report.
     */
    public static final String LOCATION = null;//不为null时建库时上报下载信息
    //==================================================================================
    //版本号
    public final static int APP_VERSION = 23;//应用的版本号

    /**
     * ImagePathClient uses this as the Context for DBHelper.getInstance, so it must be set before
     * the first DBHelper is created through that path.
     */
    public static Activity RIGHT_NOW_ACTIVITY;
}
