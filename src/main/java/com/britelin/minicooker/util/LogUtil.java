/*
 * Writes short log lines either to the Android log or to the t_log table, and reads the newest
 * stored lines back as "time|text" strings. Database access goes through the shared DBHelper
 * instance.
 */
package com.britelin.minicooker.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.pojo.LogInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LogUtil {
    /**
     * Records only hours, minutes and seconds, e.g. 14:05:09; no calendar date is kept with an
     * entry.
     */
    static SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");

    public static void insertLog(Context context, LogInfo logInfo) {
        DBHelper dh = DBHelper.getInstance(context);
        SQLiteDatabase sqLiteDatabase = dh.getWritableDatabase();
        // Values are bound as parameters, so text containing quotes is stored as written.
        Object[] values = {logInfo.getDate(), logInfo.getText()};
        String sql = "insert into t_log (Date, text) values (?, ?)";
        sqLiteDatabase.execSQL(sql, values);
    }

    public static void w(Context context, String text) {
        // Goes only to the Android log with an empty tag; nothing is stored in t_log, and the
        // context is unused.
        Log.e("", text);
    }


    /**
     * Stamps the entry with the current time of day and stores it through insertLog.
     */
    public static void w2(Context context, String text) {
        LogInfo logInfo = new LogInfo();
        logInfo.setDate(sdf.format(new Date()));
        logInfo.setText(text);
        insertLog(context, logInfo);

    }

    public static List<String> findLog(Context context, int count) {
        DBHelper dh = DBHelper.getInstance(context);
        SQLiteDatabase sqLiteDatabase = dh.getReadableDatabase();
        List<String> list = new ArrayList<>();
        // Ordering by id descending returns the newest rows first, at most count of them; SQLite
        // treats a negative limit as no limit.
        String sql = "select * from t_log order by id desc limit " + count;

        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        while (cursor.moveToNext()) {

            Integer id = cursor.getInt(cursor.getColumnIndex("id"));
            String date = cursor.getString(cursor.getColumnIndex("Date"));
            String text = cursor.getString(cursor.getColumnIndex("text"));

            // Each row becomes a string such as "14:05:09|sync done".
            list.add(date + "|" + text);
        }
        return list;
    }


}
