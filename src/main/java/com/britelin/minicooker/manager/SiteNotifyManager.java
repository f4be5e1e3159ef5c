/*
 * Keeps a local SQLite table of site notices, t_site_notify, in step with the server. getDB falls
 * back to the helper's readable database on null, and DBUtil maps rows to SiteNotify using
 * property names that are identical to the column names. syncSiteNotify sends the stored ids as
 * notIds with no user attached, and stores each returned notice as unseen. The look column is the
 * seen flag that findUnreadCount counts and updateAllRead sets.
 */
package com.britelin.minicooker.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.pojo.SiteNotify;
import com.britelin.minicooker.util.AndroidTools;
import com.britelin.minicooker.util.DBUtil;
import com.britelin.minicooker.util.XmjsTime;
import com.britelin.minicooker.util2.GenericsUtil;

import java.util.HashMap;
import java.util.Map;

public class SiteNotifyManager {
    Context context;
    private SQLiteDatabase getDB(SQLiteDatabase db)
    {
        if(db==null) {
            db = DBHelper.getInstance(context).getReadableDatabase();
        }
        return db;
    }
    public SiteNotifyManager(Context context)
    {
        this.context = context;
    }
    public int findUnreadCount(SQLiteDatabase db)
    {
        db = getDB(db);
        int res =0;
        // Counts notices whose look flag is 0; the result stays 0 if no row comes back.
        Cursor cursor = db.rawQuery("select count(*) from t_site_notify where look=0",null);
        if (cursor.moveToFirst())
        {
            res = cursor.getInt(0);
        }
        cursor.close();
        return res;
    }
    public SiteNotify findById(int id)
    {
        SQLiteDatabase db = getDB(null);
        // Both arrays are identical because the table columns use the camelCase property names.
        String cols[] = {"id","title","content","createDate","lostDate","look","target","buttonText"};
        String cols2[] = {"id","title","content","createDate","lostDate","look","target","buttonText"};
        Map map = DBUtil.resultMap(cols, cols2);
        Cursor cursor = db.rawQuery("select * from t_site_notify where id="+id,null);
        if(cursor.moveToFirst()){
            SiteNotify siteNotify = (SiteNotify) DBUtil.packing2(SiteNotify.class,cursor,map);
            cursor.close();
            return siteNotify;
        }
        cursor.close();
        return null;
    }
    /**
     * Sets look to 1 on every row matching where; a null where updates every row in the table.
     */
    public void updateAllRead(SQLiteDatabase db,String where)
    {
        db = getDB(db);
        ContentValues contentValues = new ContentValues();
        contentValues.put("look",1);
        db.update("t_site_notify", contentValues,where,null);
    }
    /**
     * where is appended right after the table name with no keyword added, so the caller includes
     * it, as in where look=0. orderBy follows order by, and limit and offset are added only when
     * both are given.
     */
    public SiteNotify[] array(SQLiteDatabase db,Integer limit,Integer offset,String where,String orderBy)
    {
        db = getDB(db);
        String cols[] = {"id","title","content","createDate","lostDate","look","target","buttonText"};
        String cols2[] = {"id","title","content","createDate","lostDate","look","target","buttonText"};
        Map map = DBUtil.resultMap(cols, cols2);
        StringBuilder sql = new StringBuilder(100);
        sql.append("select * from t_site_notify ");
        if (where!=null) {
            sql.append(where);
        }
        if(orderBy!=null)
        {
            sql.append(" order by ");
            sql.append(orderBy);
        }
        if(limit!=null&&offset!=null){
            sql.append(" limit ");
            sql.append(limit);
            sql.append(" offset ");
            sql.append(offset);
        }
        // Logs each built query at error level.
        Log.e("sql:",sql.toString());
        Cursor cursor = db.rawQuery(sql.toString(),null);
        // Sized from the row count, so an empty result gives an empty array.
        SiteNotify[] notifies = new SiteNotify[cursor.getCount()];
        int i=0;
        while (cursor.moveToNext()) {
            SiteNotify siteNotify = (SiteNotify) DBUtil.packing2(SiteNotify.class,cursor,map);
            notifies[i] = siteNotify;
            i++;
        }
        cursor.close();
        return notifies;
    }
    public void insert(SQLiteDatabase db,SiteNotify siteNotify)
    {
        db = getDB(db);
        String cols[] = {"id","title","content","createDate","lostDate","look","target","buttonText"};
        // look is turned into an int by DBUtil.booleanToInt and stored as its string; getId() must
        // not be null.
        String vals[] = {siteNotify.getId().toString(),siteNotify.getTitle(),siteNotify.getContent(),siteNotify.getCreateDate(),siteNotify.getLostDate(), DBUtil.booleanToInt(siteNotify.isLook())+"",siteNotify.getTarget(),siteNotify.getButtonText()};
        ContentValues contentValues = new ContentValues();
        for (int i = 0; i < cols.length; i++) {
            contentValues.put(cols[i], vals[i]);
        }
        db.insertOrThrow("t_site_notify", null, contentValues);
    }
    public void syncSiteNotify(SQLiteDatabase db) {
        // Reads every stored notice only to collect the ids sent as notIds.
        SiteNotify[] siteNotifies = array(db, null,null,null,null);
        String notIds = new GenericsUtil<>(SiteNotify.class).findListIds(siteNotifies, "id", false);
        Map<String, String> params = new HashMap<>();
        params.put("notIds", notIds);
        String json = AndroidTools.httpPost("https://api.example/app/site/notify", params);
        if (json != null) {
            JSONArray jsonArray = JSONArray.parseArray(json);
            for (int i = 0; jsonArray != null && i < jsonArray.size(); i++) {
                SiteNotify siteNotify = new SiteNotify();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                siteNotify.setId(jsonObject.getInteger("id"));
                siteNotify.setContent(jsonObject.getString("content"));
                // Every fetched notice starts unseen, whatever the server sent.
                siteNotify.setLook(false);
                siteNotify.setTitle(jsonObject.getString("title"));
                // Both dates are reduced to a month-and-day string, so the year and time are
                // dropped.
                siteNotify.setCreateDate(new XmjsTime(jsonObject.getDate("createDate")).toDateString("MM月dd日"));
                siteNotify.setLostDate(new XmjsTime(jsonObject.getDate("lostDate")).toDateString("MM月dd日"));
                siteNotify.setButtonText(jsonObject.getString("buttonText"));
                siteNotify.setTarget(jsonObject.getString("target"));

                // insertOrThrow propagates, so a failing item stops the rest of the array from
                // being stored.
                insert(db,siteNotify);
            }

        }
    }
}
