/*
 * Represents one key-value row of a settings table and names the keys the app stores there. The
 * public id, key and value fields are set directly or through the two-argument constructor. The
 * constant strings are the key texts used to find rows.
 */
package com.britelin.minicooker.pojo;

/**
 * 系统配置,键值对
 */
public class Formation {


    /**
     * Column names for id, key and value, which match the public fields of the same names.
     */
    public static final String tableName = "t_formation";


    public final static String fieldId = "id";
    public final static String fieldKey = "key";
    public final static String fieldValue = "value";

    /**
     * Each constant below is the text stored in the key column. A row is found by this string, so
     * if one is changed, rows saved under the old text no longer match.
     */
    public static final String FORMULA_CODE_KEY = "formula_code";
    public static final String DEFAULT_FORMULA_CODE_KEY = "default_formula_code";
    public static final String SYNC_FORMULA_ENTER_CODE_KEY = "sync_formula_enter_code_key";
    public static final String IS_SYNC_FORMULA = "IS_SYNC_FORMULA";
    public static final String MEMBER_INFO = "MEMBER_INFO";
    public static final String APP_DOWNLOAD_KEY = "app_download";
    public static final String APP_DOWNLOADING_KEY = "app_downloading";
    public static final String APP_INSTALLS_KEY = "app_installs";
    public static final String APP_UNIQUE_PSUEDO_ID = "app_unique_psuedo_id";
    public static final String APP_DOWNLOADING_VERSION = "app_downloading_version";
    public static final String INVITE_CONTENT = "invite_content";
    public static final String APP_STYLE = "app_style";


    public static final String FIRST_COME_IN = "FIRST_COME_IN";
    public static final String FIRST_COME_IN_SPREAD = "FIRST_COME_IN_SPREAD";
    public static final String PAY_WELCOME_VERSION = "pay_welcome_version";
    public static final String PAY_SERVER_WELCOME_VERSION = "pay_server_welcome_version";
    public static final String RELOAD_FORMULA_TYPE = "reload_formula_type";
    public static final String SYNC_SERVER_DATE = "sync_server_date";

    public static final String MEMBER_ACCOUNT = "MEMBER_ACCOUNT";
    public static final String VIP_INFO = "vip_info";
    public static final String VIP_ID = "vip_id";
    public static final String HISTORY_USERNAME = "history_username";
    public static final String INTENTION_INFO = "INTENTION_INFO";
    public static final String BILLINT_CODE_INFO = "BILLINT_CODE_INFO";
    public static final String INPUT_INVITE_CODE = "INPUT_INVITE_CODE";

    //下级缓存数据
    public static final String SPREAD_CHILDREN_INFO = "SPREAD_CHILDREN_INFO";
    /**
     * The stored key text differs from the constant's name here. For example, SPREAD_INSIDE_COUNT
     * stores SPREAD_MEMBER_COUNT, so compare against the string value, not the name.
     */
    public static final String SPREAD_INSIDE_COUNT = "SPREAD_MEMBER_COUNT";
    public static final String SPREAD_OUTSIDE_COUNT = "SPREAD_HAVE_PARSON_COUNT";
    public static final String MEMBER_LOG_CHILDREN_INFO = "MEMBER_LOG_CHILDREN_INFO";



    /**
     * id stays 0 until it is assigned, because neither constructor sets it.
     */
    public int id;
    public String key;
    public String value;

    public Formation(){}
    public Formation(String key,String value){
        this.key = key;
        this.value = value;
    }
}
