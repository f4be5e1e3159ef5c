/*
 * Stores the logged-in user in t_user_info and clears user-bound local data on logout.
 * getUserIsVip asks the server asynchronously, replaces the cached vip_info entry in
 * FormationManager with the reply, and then calls the listener. quit removes the user row, a fixed
 * set of FormationManager keys and the formulas found by findIdArrayByDefault(0), all inside one
 * transaction. deleteUseFormula runs only the formula part, and findUserInfo reads just the first
 * user row; SiteMessageManager skips its sync when that returns null.
 */
package com.britelin.minicooker.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSONObject;
import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.listener.GetUserVipListener;
import com.britelin.minicooker.listener.OkHttpResponseListener;
import com.britelin.minicooker.pojo.UserInfo;
import com.britelin.minicooker.util.AndroidTools;
import com.britelin.minicooker.util.DBUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class UserInfoManager {
    public DBHelper dbHelper;
    public UserInfoManager(DBHelper dbHelper) {
        this.dbHelper = dbHelper;
    }
    /**
     * Static, so code without a UserInfoManager can pass its own DBHelper. The user must have a
     * non-null id, and the request sends username, token and userId.
     */
    public static void getUserIsVip(UserInfo userInfo,GetUserVipListener getUserVipListener,DBHelper dbh)
    {
        Map<String, String> params = new HashMap<>();
        params.put("username",userInfo.getUsername());
        params.put("token",userInfo.getToken());
        params.put("userId", userInfo.getId().toString());
        AndroidTools.getDataAsync("https://api.example/app/client/getUserIsVip", new OkHttpResponseListener() {
            @Override
            public void onResponse(Call call, Response res) throws IOException {
                // The body is read once into a string, and JSONObject.parseObject turns it into
                // the object that is cached and passed on.
                String veryJson = res.body().string();
                JSONObject very = JSONObject.parseObject(veryJson);
                // cache the latest VIP state locally
                FormationManager formationManager = new FormationManager(dbh);
                // Deleting before inserting leaves vip_info holding just the latest reply.
                formationManager.deleteByKey("vip_info");
                formationManager.insert("vip_info",very.toJSONString());
                // The listener is optional; the cache is written either way.
                if(getUserVipListener!=null){
                    getUserVipListener.getUserVipListener(very);
                }
            }
        }, params);
    }
    public void getUserIsVip(UserInfo userInfo,GetUserVipListener getUserVipListener)
    {
        getUserIsVip(userInfo,getUserVipListener,dbHelper);
    }

    /**
     * getId() must not be null; insertOrThrow throws rather than returning -1 when the row cannot
     * be added.
     */
    public void insertUserInfo(UserInfo userInfo) {
        String cols[] = {"id","username","phone","nickname","token"};
        String vals[] = {userInfo.getId().toString(),userInfo.getUsername(),userInfo.getPhone(),userInfo.getNickname(),userInfo.getToken()};
        ContentValues contentValues = new ContentValues();
        for (int i = 0; i < cols.length; i++) {
            contentValues.put(cols[i], vals[i]);
        }
        dbHelper.getWritableDatabase().insertOrThrow("t_user_info", null, contentValues);
    }
    public void updatePhone(String username,String phone)
    {
        StringBuffer sql = new StringBuffer("update ");
        sql.append("t_user_info");
        sql.append(" set phone=?");
        sql.append(" where ");
        sql.append("username");
        sql.append("=?");
        // Bind values follow the order of the placeholders: phone, then username.
        dbHelper.getWritableDatabase().execSQL(sql.toString(), new Object[]{phone, username});
    }
    public void updateNickName(UserInfo userInfo)
    {
        StringBuffer sql = new StringBuffer("update ");
        sql.append("t_user_info");
        sql.append(" set nickname=?");
        sql.append(" where ");
        sql.append("username");
        sql.append("=?");
        dbHelper.getWritableDatabase().execSQL(sql.toString(), new Object[]{userInfo.getNickname(), userInfo.getUsername()});
    }
    /**
     * Removes every user row but leaves cached keys and formulas in place; quit clears those as
     * well.
     */
    public void deleteUserInfo()
    {
        String sql = "delete from t_user_info";
        dbHelper.getWritableDatabase().execSQL(sql);
    }
    public void quit()
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // endTransaction in finally always closes the transaction; if any step throws before
        // setTransactionSuccessful, all deletes are rolled back together.
        try {
            db.beginTransaction();
            String sql = "delete from t_user_info";
            db.execSQL(sql);
            FormationManager formationManager = new FormationManager(dbHelper);
            formationManager.deleteByKey("vip_info");
            formationManager.deleteByKey("invite_content");
            formationManager.deleteByKey("FIRST_COME_IN");
            formationManager.deleteByKey("INPUT_INVITE_CODE");
            formationManager.deleteByKey("FIRST_COME_IN_SPREAD");
            formationManager.deleteByKey("SPREAD_HAVE_PARSON_COUNT");
            formationManager.deleteByKey("SPREAD_MEMBER_COUNT");
            formationManager.deleteByKey("MEMBER_INFO");
            formationManager.deleteByKey("MEMBER_ACCOUNT");
            formationManager.deleteByKey("INTENTION_INFO");
            formationManager.deleteByKey("BILLINT_CODE_INFO");
            FormulaManager formulaManager = new FormulaManager();
            // Formula ids are looked up and deleted through the same db, so they share the
            // transaction.
            Integer[] number = formulaManager.findIdArrayByDefault(0,db);
            formulaManager.deleteFormulaList(db, number);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }
    public void deleteUseFormula()
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            FormulaManager formulaManager = new FormulaManager();
            Integer[] number = formulaManager.findIdArrayByDefault(0,db);
            formulaManager.deleteFormulaList(db, number);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
    public UserInfo findUserInfo()
    {
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery("select * from t_user_info", null);
        UserInfo userinfo = null;
        // Only the first row is read, and phone is set after construction because the constructor
        // takes only id, username, nickname and token. An empty table gives null.
        if (cursor.moveToFirst()) {
            int id =  cursor.getInt(cursor.getColumnIndex("id"));
            String username = cursor.getString(cursor.getColumnIndex("username"));
            String token = cursor.getString(cursor.getColumnIndex("token"));
            String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
            String phone = cursor.getString(cursor.getColumnIndex("phone"));
            userinfo = new UserInfo(id,username,nickname,token);
            userinfo.setPhone(phone);
            cursor.close();
            return userinfo;
        }
        cursor.close();
        return null;
    }
}
