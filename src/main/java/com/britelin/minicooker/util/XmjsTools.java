/*
 * Collects static helpers used across the app: number and time formatting, wrappers that build and
 * show AlertDialogs and progress dialogs, array and string utilities, date arithmetic, byte
 * handling and the login flow. login posts the credentials. On status 0 it hands the returned user
 * to loginSuccessInit, which replaces the stored user, sends the formula sync broadcast, records
 * marker entries and reports to the caller's listener.
 */
package com.britelin.minicooker.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.britelin.minicooker.activity.spread_activity.manager.SpreadManager;
import com.britelin.minicooker.context.Constant;
import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.ext.view.ProgressDialogPlus;
import com.britelin.minicooker.listener.OnBackListener;
import com.britelin.minicooker.listener.OnDialogSelectedListener;
import com.britelin.minicooker.listener.OnLoginSucesslistener;
import com.britelin.minicooker.manager.FormationManager;
import com.britelin.minicooker.manager.UserInfoManager;
import com.britelin.minicooker.pojo.Formation;
import com.britelin.minicooker.pojo.UserInfo;
import com.britelin.minicooker.register.support.SyncHaveFormula;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/*
工具类
 */
public class XmjsTools {

    /**
     * Returns number2 divided by number1, not the other way round, e.g. (4, 1) gives 0.25; a zero
     * in either argument gives 0.0 instead of dividing.
     */
    public static double getPercentage(Integer number1, Integer number2) {
        if (number1 == 0 || number2 == 0) return 0.0d;
        return Double.parseDouble("" + number2) / Double.parseDouble("" + number1);
    }

    public static Integer roundHalfUp(double n) {
        // new BigDecimal(double) keeps the exact binary value, and HALF_UP rounds ties away from
        // zero, so 2.5 gives 3 and -2.5 gives -3.
        return new BigDecimal(n).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
    }

    public static Double ceil(double n) {
        return Math.ceil(n);
    }

    public static String timeToTimeString(int time) {
        // Splits time into minutes and seconds without zero padding: 45 gives "0:45", and 125
        // gives "2:5".
        if (time < 60) return "0:" + time;
        return time / 60 + ":" + time % 60;
    }

    public static String timeToTimeString(int time, String split, String hz) {
        // Below 60 the result is time plus hz. Whole minutes give only the minute part plus split,
        // e.g. 120 gives "2" + split. Otherwise 125 gives "2" + split + "5" + hz.
        if (time < 60) return time + hz;
        if (time % 60 == 0) return (time / 60 + split);
        return time / 60 + split + time % 60 + hz;
    }

    public static void messageShow(Context context, String title, String message) {

        // Builds a dialog without buttons, so the user can close it only by cancelling it.
        AlertDialog.Builder alterDiaglog = new AlertDialog.Builder(context);
        alterDiaglog.setTitle(title);//大标题
        alterDiaglog.setMessage(message);//提示消息
        alterDiaglog.show();
    }

    public static void messageShow(Context context, String title, String message, DialogInterface.OnCancelListener
            onCancelListener) {
        AlertDialog.Builder alterDiaglog = new AlertDialog.Builder(context);
        alterDiaglog.setTitle(title);//大标题
        alterDiaglog.setMessage(message);//提示消息
        // The listener fires when the user cancels the dialog, the only way to close it since it
        // has no buttons.
        alterDiaglog.setOnCancelListener(onCancelListener);
        alterDiaglog.show();
    }

    //    封装 AlterDialog，消息只能固定两个按钮
    public static void showAlterDialog(
            Context context, String title, String message, String leftText,
            String rightText, OnDialogSelectedListener listener
    ) {
        AlertDialog.Builder alterDiaglog = new AlertDialog.Builder(context);
        alterDiaglog.setTitle(title);//大标题
        alterDiaglog.setMessage(message);//提示消息
        // The negative (left) button reports true to the listener and the positive (right) button
        // reports false.
        alterDiaglog.setNegativeButton(leftText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                boolean leftOrRight = true;
                listener.selectedListener(leftOrRight);
            }
        });
        alterDiaglog.setPositiveButton(rightText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                boolean leftOrRight = false;
                listener.selectedListener(leftOrRight);
            }
        });
        //显示
        alterDiaglog.show();
    }

    //    封装 AlterDialog，最多三个按钮
    public static void showAlterDialog(
            Context context, String title, String message, String[] buttonArray,
            OnDialogSelectedListener listener
    ) {
        AlertDialog.Builder alterDiaglog = new AlertDialog.Builder(context);
        alterDiaglog.setTitle(title);//大标题
        alterDiaglog.setMessage(message);//提示消息
        // Each entry is added only when it exists and is non-null, mapped by index: 0 negative, 1
        // positive, 2 neutral. The listener receives that index, and entries past index 2 are
        // ignored.
        if (buttonArray.length >= 1 && buttonArray[0] != null) {
            alterDiaglog.setNegativeButton(buttonArray[0], new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.selectedListener(0);
                }
            });
        }

        if (buttonArray.length >= 2 && buttonArray[1] != null) {
            alterDiaglog.setPositiveButton(buttonArray[1], new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.selectedListener(1);
                }
            });
        }
        if (buttonArray.length >= 3 && buttonArray[2] != null) {
            alterDiaglog.setNeutralButton(buttonArray[2], new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.selectedListener(2);
                }
            });
        }
        alterDiaglog.show();

    }

    /**
     * 登录，成功后初始化本地用户信息
     *
     * @param username
     * @param password
     */

    public static void login(Context context, final String username, final String password
            , final String nickname, final String loginSource, Map<String, String> extData,
                             final OnLoginSucesslistener back) {
        // The fixed fields go in first, so an extData key with the same name replaces them, e.g. a
        // version entry in extData overrides APP_VERSION.
        Map<String, String> map = new HashMap<>();
        map.put("username", username);
        map.put("password", password);
        map.put("loginSource", loginSource);
        map.put("nickname", nickname);
        map.put("version", String.valueOf(Constant.APP_VERSION));
        if (extData != null) for (String key : extData.keySet()) {
            map.put(key, extData.get(key));
        }


        AndroidTools.getDataAsync("https://www.cooker-service.example/app/user/login", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure reports status 1 with a timeout message and no token.
                back.onBack(username, null, 1, "网络超时 ！ 登录失败！");

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text = response.body().string();
                JSONObject jsonObject = JSONObject.parseObject(text);
                // Status 0 means success; any other status is passed straight to the listener
                // together with the server's message.
                Integer status = jsonObject.getInteger("status");


                String tokenNo = null;
                // This local username shadows the parameter, so on a non-zero status the listener
                // receives null for both username and token.
                String username = null;

                if (status == 0) {
                    tokenNo = jsonObject.getJSONObject("token").getString("tokenNo");
                    JSONObject user = jsonObject.getJSONObject("user");
                    Integer id = user.getInteger("id");
                    username = user.getString("userName");
                    String nickName = user.getString("nickName");
                    String phone = user.getString("phone");
                    // On success the listener is called from loginSuccessInit, not here.
                    loginSuccessInit(context, id, username, nickName, tokenNo, phone, back);

                } else {
                    back.onBack(username, tokenNo, status, jsonObject.getString("message"));
                }
            }
        }, map);


    }

    public static void loginSuccessInit(Context context, Integer id, String username,
                                        String nickName, String tokenNo, String phone, final OnLoginSucesslistener back) {
        DBHelper dbHelper = DBHelper.getInstance(context);
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        FormationManager formationManager = new FormationManager(dbHelper);
        UserInfoManager userInfoManager = new UserInfoManager(dbHelper);
//        登录成功，删除存在的用户 插入当前的用户
        userInfoManager.deleteUserInfo();
        UserInfo userInfo = new UserInfo(id, username, nickName, tokenNo);
        userInfo.setPhone(phone);
        userInfoManager.insertUserInfo(userInfo);
        // The explicit component routes the broadcast to the FormulaSyncReceiver class by name.
        Intent i = new Intent("com.britelin.minicooker.register" +
                ".FormulaSyncReceiver.SYNC_FORMULA");
        i.setComponent(new ComponentName("com.britelin.minicooker",
                "com.britelin.minicooker.register.FormulaSyncReceiver"));
        context.sendBroadcast(i);
        Log.e("发送广播", "发送广播");
        // When the invite status sync reports success, an INPUT_INVITE_CODE marker entry is
        // written through the same database handle.
        SpreadManager.syncInputInviteStatus(userInfo, new OnBackListener() {
            @Override
            public void listener(boolean success) {
                if (success) {
                    FormationManager.insert(new Formation("INPUT_INVITE_CODE", "INPUT_INVITE_CODE"), db);
                }

            }
        }, db);
        // The listener runs before FIRST_COME_IN and history_username are written, so code inside
        // it that reads those entries right away may not see the new values yet.
        back.onBack(username, tokenNo, 0, "登录成功");
        formationManager.insert("FIRST_COME_IN", "FIRST_COME_IN");
        formationManager.insert("history_username", username);
    }

    public static boolean isSyncing() {
        // Any non-zero sync state counts as syncing.
        return SyncHaveFormula.getSyncing() != 0;
    }

    public static String arrayToString(String[] array, String regex) {
        // Joins the values without quotes, as for numeric values.
        return arrayToString(array, regex, true);
    }

    public static String[] trim(String[] array) {
        // The first pass counts non-null entries to size the result, and the second copies them in
        // order, e.g. {"a", null, "b"} gives {"a", "b"}.
        int index = 0;
        for (int i = 0; i < array.length; i++) {
            if (array[i] != null)
                index++;
        }
        String[] resArray = new String[index];
        index = 0;
        for (int i = 0; i < array.length; i++) {
            if (array[i] != null) {
                resArray[index] = array[i];
                index++;
            }
        }
        return resArray;
    }

    //    isNumber 是数字或者字符串
    public static String arrayToString(String[] array, String regex, boolean isNumber) {
        // A null or empty array yields null, not an empty string.
        if (array == null || array.length == 0)
            return null;
        if (array.length == 1) {
            return isNumber ? array[0] : "'" + array[0] + "'";
        }
        // With isNumber false each value is wrapped in single quotes: {"a","b"} joined with ","
        // gives 'a','b'; with true it gives a,b.
        StringBuffer sb = new StringBuffer(isNumber ? array[0] : "'" + array[0] + "'");
        for (int i = 1; i < array.length; i++) {
            sb.append(regex);
            if (isNumber)
                sb.append(array[i]);
            else {
                sb.append("'").append(array[i]).append("'");
            }
        }
        return sb.toString();

    }

    public static String[] split(String text, String regex) {
        // regex is a regular expression, so separators such as "." or "|" must be escaped.
        String[] codeArray = text.split(regex);
        String[] tempArray = new String[codeArray.length];
        int index = 0;
        if (text == null || text.equals("") || codeArray.length == 0) {
            return new String[0];
        }
        for (int i = 0; i < codeArray.length; i++) {
            // Pieces that are blank after trimming are dropped, but kept pieces are not trimmed:
            // "a, ,  b" split on "," gives {"a", "  b"}.
            if (!codeArray[i].trim().equals("")) {
                tempArray[index] = codeArray[i];
                index++;
            }
        }
        String[] resArray = new String[index];
        for (int i = 0; i < index; i++) {
            resArray[i] = tempArray[i];
        }
        return resArray;
    }

    public static Integer[] arrayAddOne(Integer[] ids, Integer newId) {
        // Copies ids into an array one element longer and puts newId last; ids must not be null.
        Integer[] newIds = new Integer[ids.length + 1];
        for (int i = 0; i < ids.length; i++) {
            newIds[i] = ids[i];
        }
        newIds[ids.length] = newId;
        return newIds;
    }


    public static String[] arrayAddOne(String[] ss, String s) {
        return arrayAddOne(ss, s, false);
    }

    public static String[] arrayAddOne(String[] ss, String s, boolean front) {
        String[] newSs = new String[ss.length + 1];
        // With front true the old entries start at index 1 and s goes to index 0, so {"a","b"}
        // plus "c" gives {"c","a","b"}; otherwise s is appended at the end.
        int j = front ? 1 : 0;
        for (int i = 0; i < ss.length; i++) {
            newSs[j] = ss[i];
            j++;
        }
        newSs[front ? 0 : newSs.length - 1] = s;
        return newSs;
    }


    public static ProgressDialog showProgressDialog(Activity context, String title, String message) {
        // Defaults autoOutTime to true and, through the next overload, max to 20; both are passed
        // to ProgressDialogPlus, which is returned shown.
        ProgressDialog progressDialog = showProgressDialog(context, title, message, true);
        progressDialog.show();
        return progressDialog;
    }

    public static ProgressDialog showProgressDialog(Activity context, String title, String message, boolean autoOutTime) {
        ProgressDialog progressDialog = showProgressDialog(context, title, message, autoOutTime, 20);
        progressDialog.show();
        return progressDialog;
    }

    public static ProgressDialog showProgressDialog(Activity context, String title, String message, boolean autoOutTime, Integer max) {
        ProgressDialogPlus progressDialog = new ProgressDialogPlus(context, title, message, autoOutTime, max);
        progressDialog.show();
        return progressDialog;
    }


    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: at density
        // 1.5, 15dp gives 22.5 + 0.5 = 23.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in the other direction: 23px at density 1.5 gives 15.33 + 0.5, cast to 15.
        return (int) (pxValue / scale + 0.5f);
    }


    public static String[] stringSpilt(String s, int len) {
        int length = s.length();
        double n = Double.valueOf(length) / Double.valueOf(len);
        // The chunk count is rounded up so a shorter tail gets its own piece: "abcdefg" with len 3
        // gives "abc", "def", "g"; an empty string gives an empty array.
        int count = (int) Math.ceil(n);
        String[] ss = new String[count];
        for (int i = 0; i < count; i++) {
            if (length < (i + 1) * len) {
                ss[i] = s.substring(i * len, length);
            } else {
                ss[i] = s.substring(i * len, (i + 1) * len);
            }
        }
        return ss;
    }

    public static Date plusDay(Date date, int day, int m) {
        // Days are added before minutes; negative values move the date backward, and zero amounts
        // are skipped.
        Calendar ca = Calendar.getInstance();
        //设置为传入的日期
        ca.setTime(date);
        //增加指定的天数和分钟数
        if (day != 0)
            ca.add(Calendar.DATE, day);
        if (m != 0)
            ca.add(Calendar.MINUTE, m);
        return ca.getTime();
    }

    //    param1 - param2
    public static long dateSub(Date d1, Date d2) {
        // Milliseconds from d2 to d1, positive when d1 is later.
        return d1.getTime() - d2.getTime();
    }

    //数组后移一个，指定一个尾巴
    public static void moveSet(byte[] bytes, int b) {
        int l = bytes.length;
        int i;
        // Shifts every byte one place toward the start, dropping bytes[0], then writes b at the
        // end: {1,2,3} with 9 gives {2,3,9}. The array must not be empty.
        for (i = 0; i < l - 1; i++) {
            bytes[i] = bytes[i + 1];
        }
        bytes[i] = (byte) b;
    }

    //byte[] --> int  必须是 2个字节无负数
    public static int high8PlusLow8(int n1, int n2) {
        // n1 supplies the high byte and n2 the low byte, each masked to 8 bits so sign-extended
        // bytes still work: (0x12, 0x34) gives 0x1234 = 4660, and (-1, -1) gives 65535.
        return (((n1 << 8) & 0xff00) + (n2 & 0xff));
    }


}
