/*
 * Keeps a local SQLite table of site messages, t_site_message, filled from the server and read
 * back for display. Every method that takes a database falls back through getDB to the helper's
 * readable database when given null. Reads turn rows into SiteMessage objects through DBUtil,
 * using a map from property names to column names. syncSiteMessage sends the ids already stored,
 * plus the stored user's username, and inserts each item returned. updateRead flags a row as read
 * and reports it over UDP, while syncShootMessage returns fetched items at once and inserts them
 * on separate threads.
 */
package com.britelin.minicooker.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.pojo.SiteMessage;
import com.britelin.minicooker.pojo.UserInfo;
import com.britelin.minicooker.util.AndroidTools;
import com.britelin.minicooker.util.DBUtil;
import com.britelin.minicooker.util.XmjsTime;
import com.britelin.minicooker.util2.GenericsUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SiteMessageManager {
    /**
     * Only used to reach the DBHelper singleton when a caller passes no database.
     */
    Context context;
    /**
     * Returns the caller's database unchanged or, for null, the readable database from DBHelper;
     * insert and updateRead write through whatever this returns.
     */
    private SQLiteDatabase getDB(SQLiteDatabase db)
    {
        if(db==null) {
            db = DBHelper.getInstance(context).getReadableDatabase();
        }
        return db;
    }
    public SiteMessageManager(Context context)
    {
        this.context = context;
    }
    /**
     * Counts rows with is_read=0; if the count query yields no row the result stays 0.
     */
    public int findUnreadCount(SQLiteDatabase db)
    {
        db = getDB(db);
        int res =0;
        Cursor cursor = db.rawQuery("select count(*) from t_site_message where is_read=0",null);
        if (cursor.moveToFirst())
        {
            res = cursor.getInt(0);
        }
        cursor.close();
        return res;
    }
    public SiteMessage findById(int id)
    {
        SQLiteDatabase db = getDB(null);
        // Property names and column names are paired by position, so the two arrays must keep the
        // same length and order; createDate pairs with create_date and isRead with is_read.
        String cols[] = {"id","username","title","content","createDate","isRead"};
        String cols2[] = {"id","username","title","content","create_date","is_read"};
        Map map = DBUtil.resultMap(cols, cols2);
        Cursor cursor = db.rawQuery("select * from t_site_message where id="+id,null);
        // Only the first matching row is used; null comes back when no row has this id.
        if(cursor.moveToFirst()){
            SiteMessage siteMessage = (SiteMessage) DBUtil.packing2(SiteMessage.class,cursor,map);
            cursor.close();
            return siteMessage;
        }
        cursor.close();
        return null;
    }
    /**
     * Sets is_read to 1 for the row with this id, then sends a message_read packet carrying the
     * id; the packet goes out even when no row matched.
     */
    public void updateRead(SQLiteDatabase db,Integer id)
    {
        db = getDB(db);
        ContentValues contentValues = new ContentValues();
        contentValues.put("is_read",1);
        db.update("t_site_message", contentValues,"id="+id,null);
        // report the read state over UDP in the background
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type","message_read");
        jsonObject.put("id",id);
        // The send runs on a new thread so the UDP call does not block the caller; an IOException
        // is only printed, and the local update is kept.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AndroidTools.sendMessageUDP(jsonObject.toJSONString());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * Builds the query from optional parts: orderBy is appended as given, and limit and offset
     * only when both are non-null. For example limit 10, offset 20 and orderBy "id desc" give
     * select * from t_site_message order by id desc limit 10 offset 20. All nulls return every
     * row.
     */
    public SiteMessage[] array(SQLiteDatabase db,Integer limit,Integer offset,String orderBy)
    {
        db = getDB(db);
        String cols[] = {"id","username","title","content","createDate","isRead"};
        String cols2[] = {"id","username","title","content","create_date","is_read"};
        Map map = DBUtil.resultMap(cols, cols2);
        StringBuilder sql = new StringBuilder("select * from t_site_message ");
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
        Cursor cursor = db.rawQuery(sql.toString(),null);
        // The array is sized from the cursor's row count, so each row fills one slot and an empty
        // table gives an empty array, not null.
        SiteMessage[] notifies = new SiteMessage[cursor.getCount()];
        int i=0;
        while (cursor.moveToNext()) {
            SiteMessage siteMessage = (SiteMessage) DBUtil.packing2(SiteMessage.class,cursor,map);
            notifies[i] = siteMessage;
            i++;
        }
        cursor.close();
        return notifies;
    }
    /**
     * Stores all six columns as strings under the database column names; getId() must not be null.
     * insertOrThrow throws an SQLException when the row cannot be inserted instead of returning
     * -1.
     */
    public void insert(SQLiteDatabase db,SiteMessage siteMessage)
    {
        db = getDB(db);
        String cols[] = {"id","username","title","content","create_date","is_read"};
        String vals[] = {siteMessage.getId().toString(),siteMessage.getUsername(),siteMessage.getTitle(),siteMessage.getContent(),siteMessage.getCreateDate(),siteMessage.getIsRead()+""};
        ContentValues contentValues = new ContentValues();
        for (int i = 0; i < cols.length; i++) {
            contentValues.put(cols[i], vals[i]);
        }
        db.insertOrThrow("t_site_message", null, contentValues);
    }
    /**
     * Does nothing when no user is stored. Otherwise every stored message is read so its id can go
     * out as notIds, and each item in the returned JSON array is stored.
     */
    public void syncSiteMessage(SQLiteDatabase db) {
        UserInfoManager userInfoManager = new UserInfoManager(DBHelper.getInstance(context));
        UserInfo userInfo = userInfoManager.findUserInfo();
        if(userInfo==null) return;
        SiteMessage[] siteMessages = array(db, null,null,null);
        String notIds = new GenericsUtil<>(SiteMessage.class).findListIds(siteMessages, "id", false);
        Map<String, String> params = new HashMap<>();
        params.put("notIds", notIds);
        params.put("username",userInfo.getUsername());
        String json = AndroidTools.httpPost("https://api.example/app/site/message", params);
        // A null reply leaves the table unchanged, and a null parse result stops the loop at once.
        if (json != null) {
            JSONArray jsonArray = JSONArray.parseArray(json);
            for (int i = 0; jsonArray != null && i < jsonArray.size(); i++) {
                SiteMessage siteMessage = new SiteMessage();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                siteMessage.setId(jsonObject.getInteger("id"));
                siteMessage.setUsername(jsonObject.getString("username"));
                siteMessage.setTitle(jsonObject.getString("title"));
                siteMessage.setContent(jsonObject.getString("content"));
                // The server date is reduced to a yyyy-MM-dd string, so any time of day is
                // dropped.
                siteMessage.setCreateDate(new XmjsTime(jsonObject.getDate("createDate")).toDateString("yyyy-MM-dd"));
                siteMessage.setIsRead(jsonObject.getInteger("isRead"));
                // insertOrThrow propagates, so one failing item stops the items after it from
                // being stored.
                insert(db,siteMessage);
            }
        }
    }
    /**
     * Fetches the messages for the given username without sending known ids. Each item is inserted
     * on its own thread unless its id is stored, and the list is returned at once. A caller can read the list
     * before the rows are in the table.
     */
    public List<SiteMessage> syncShootMessage(SQLiteDatabase db,String username)
    {
        Map<String, String> params = new HashMap<>();
        params.put("username",username);
        String json = AndroidTools.httpPost("https://api.example/app/site/shootMessage", params);
        List<SiteMessage> siteMessageList = new ArrayList<>();
        if (json != null) {
            JSONArray jsonArray = JSONArray.parseArray(json);
            for (int i = 0; jsonArray != null && i < jsonArray.size(); i++) {
                SiteMessage siteMessage = new SiteMessage();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                siteMessage.setId(jsonObject.getInteger("id"));
                siteMessage.setUsername(jsonObject.getString("username"));
                siteMessage.setTitle(jsonObject.getString("title"));
                siteMessage.setContent(jsonObject.getString("content"));
                siteMessage.setCreateDate(new XmjsTime(jsonObject.getDate("createDate")).toDateString("yyyy-MM-dd"));
                siteMessage.setIsRead(jsonObject.getInteger("isRead"));
                // Each item is stored from its own thread; the returned list does not wait for
                // these threads.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getDB(db);
                        // findById always opens the helper's database rather than db, and the row
                        // is inserted only when that lookup finds no row with this id.
                        if(findById(siteMessage.getId())==null)
                            insert(db,siteMessage);
                    }
                }).start();

                // Every parsed item is added, whether or not it was already stored.
                siteMessageList.add(siteMessage);
            }
        }
        return siteMessageList;
    }
}
