/*
 * Drives the comment form on a formula detail page by loading the stored comment for the current
 * formula into a radio group and text box, checking edits, saving them locally and posting them to
 * the server. When no local comment exists and a user is logged in, it fetches one from the
 * server, stores it and runs setComment again to show it. Each submit first writes a pending
 * marker through FormationManager under comment_submit_server_code with the formula code as value.
 * The static load(Context) later resends every comment that still has a marker. On API 23 and up,
 * a scroll listener moves the children of timeModelLayout into topLayout once that section scrolls
 * up past the app bar, and moves them back when it scrolls down.
 */
package com.britelin.minicooker.activity.formula_activity;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.britelin.minicooker.R;
import com.britelin.minicooker.activity.base.IncludeActivity;
import com.britelin.minicooker.activity.userinfo_activity.MainLoginActivity;
import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.ext.view.MyScrollView;
import com.britelin.minicooker.listener.OkHttpResponseListener;
import com.britelin.minicooker.listener.OnDialogSelectedListener;
import com.britelin.minicooker.manager.CommentManager;
import com.britelin.minicooker.manager.FormationManager;
import com.britelin.minicooker.pojo.Comment;
import com.britelin.minicooker.pojo.Formation;
import com.britelin.minicooker.pojo.UserInfo;
import com.britelin.minicooker.util.AndroidTools;
import com.britelin.minicooker.util.CheckUtil;
import com.britelin.minicooker.util.XmjsTools;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class Formula_Info_page2_comment implements View.OnClickListener {
    /**
     * The host page, whose userinfo, formula, theme colour fields and views are read by every
     * method here.
     */
    Formula_Info_page2 mFormula_page;
    RadioGroup comment_level;
    EditText comment_content;
    Button comment_submit;
    Button comment_share;
    SQLiteDatabase db;
    CommentManager commentManager;
    /**
     * The comment being edited. It is replaced on each setComment call, either by the stored row
     * or by a fresh Comment carrying only the formula code.
     */
    Comment comment;
    /**
     * Whether the children currently sit in topLayout. While this is true the scroll threshold is
     * 200 larger, so the bar does not flicker near the edge.
     */
    private boolean isShowTopLayout = false;
    LinearLayout timeModelLayout;
    LinearLayout topLayout;

    /**
     * Runs only with a logged-in user. A network failure or a body of "0" leaves the database and
     * the form unchanged.
     */
    private void sync_server_comment() {
        if (mFormula_page.userinfo != null) {
            Map<String, String> map = new HashMap<>();
            map.put("username", mFormula_page.userinfo.getUsername());
            map.put("token", mFormula_page.userinfo.getToken());
            map.put("formulaCode", mFormula_page.formula.getCode());

            AndroidTools.getDataAsync("https://www.cookbook.example/app/client/comment_sync", new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        // This runs on the OkHttp callback thread, which is why setComment posts
                        // its view updates through runOnUiThread.
                        String res = response.body().string();

                        if (!res.equals("0")) {
                            JSONObject jsonObject = JSON.parseObject(res);
                            Comment bean = jsonObject.getObject("bean", Comment.class);
                            commentManager.insert(bean);
                            // Reloads from the database so the row just inserted is what the form
                            // shows.
                            setComment();
                        }
                    }
                }
            }, map);
        }
    }

    /**
     * Views must be looked up before setComment runs, because its UI runnable writes into
     * comment_level and comment_content.
     */
    public Formula_Info_page2_comment(Formula_Info_page2 formula_page, SQLiteDatabase db) {
        mFormula_page = formula_page;
        this.db = db;
        commentManager = new CommentManager(db);
        comment_level = formula_page.findViewById(R.id.comment_level);
        comment_content = formula_page.findViewById(R.id.comment_content);
        comment_submit = formula_page.findViewById(R.id.comment_submit);
        comment_share = formula_page.findViewById(R.id.comment_share);
        comment_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(formula_page, Formula_Info_page2_share.class);
                formula_page.startActivity(i);
            }
        });

        comment_submit.setOnClickListener(this);
        // A value of 0 means the page has no theme colour, so the layout defaults stay. The same
        // holds for the button colour and background below.
        if (formula_page.defaultTextColor != 0) {
            for (int i = 0; i < comment_level.getChildCount(); i++) {
                RadioButton radioButton = (RadioButton) comment_level.getChildAt(i);
                radioButton.setTextColor(formula_page.defaultTextColor);
                radioButton.setHintTextColor(formula_page.defaultTextColor);
            }
            comment_content.setTextColor(formula_page.defaultTextColor);
            TextView comment_tip_textView = formula_page.findViewById(R.id.comment_tip_textView);
            comment_tip_textView.setTextColor(formula_page.defaultTextColor);
        }
        if (formula_page.defaultButtonTextColor != 0) {
            comment_submit.setTextColor(formula_page.defaultButtonTextColor);
            comment_share.setTextColor(formula_page.defaultButtonTextColor);
        }
        if (formula_page.defaultButtonRes != 0) {
            comment_submit.setBackgroundResource(formula_page.defaultButtonRes);
            comment_share.setBackgroundResource(formula_page.defaultButtonRes);
        }


        // Fills the form now, or starts a server sync if nothing is stored for this formula.
        setComment();

        //监听滑动
        //当header布局顶部与屏幕顶部接触时
        timeModelLayout = formula_page.findViewById(R.id.timeModelLayout);
        MyScrollView scrollView = formula_page.findViewById(R.id.bodyLayout);
        topLayout = formula_page.findViewById(R.id.topLayout);

        //判断SDK版本，设置setOnScrollChangeListener监听器
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    int[] location = new int[2];
                    timeModelLayout.getLocationInWindow(location);

                    // location[1] is the window y of timeModelLayout's top. For example, if
                    // appBarLayoutWh[1] is 150, the bar shows when y drops below 150, and once
                    // shown it hides only when y reaches 350 or more.
                    if (location[1] < (mFormula_page.appBarLayoutWh[1] + (isShowTopLayout ? 200 : 0))) {
                        showTopLayout(true, topLayout, timeModelLayout);
                    } else {
                        showTopLayout(false, topLayout, timeModelLayout);
                    }

                }
            });
        }
    }

    /**
     * Acts only when the state changes, so repeated scroll events in the same state do not move
     * the views again.
     */
    private void showTopLayout(boolean isShowTopLayout, LinearLayout topLayout, LinearLayout timeModelLayout) {
        if (isShowTopLayout != this.isShowTopLayout) {
            this.isShowTopLayout = isShowTopLayout;
            if (this.isShowTopLayout) {
                Log.e("显示", "显示");
                layoutChildMoveTo(timeModelLayout, topLayout);
                topLayout.setVisibility(View.VISIBLE);
            } else {
                layoutChildMoveTo(topLayout, timeModelLayout);
                topLayout.setVisibility(View.GONE);
                Log.e("隐藏", "隐藏");
            }
        }
    }

    /**
     * Children are copied into an array before removeAllViews, because a view that still has a
     * parent cannot be added elsewhere. Indexing while removing would also skip views. Their order
     * is kept.
     */
    private void layoutChildMoveTo(ViewGroup fromLayout, ViewGroup toLayout) {
        View[] views = new View[fromLayout.getChildCount()];
        for (int i = 0; i < fromLayout.getChildCount(); i++) {
            views[i] = fromLayout.getChildAt(i);
        }
        fromLayout.removeAllViews();
        for (View v : views) {
            toLayout.addView(v);
        }
    }

    /**
     * Key for pending server submissions in FormationManager. Each marker's value is a formula
     * code.
     */
    public static String comment_submit_server_code = "comment_submit_server_code";

    private void setComment() {
        comment = commentManager.findCommentByFormulaCode(mFormula_page.formula.getCode());
        if (comment == null) {
            comment = new Comment();
            comment.setFormulaCode(mFormula_page.formula.getCode());
            // A new Comment is kept for editing. The sync may later call setComment again from its
            // callback.
            sync_server_comment();
        } else {
            TextView textView = mFormula_page.findViewById(R.id.lastEditDate);
            // Posted to the UI thread because setComment is also reached from OkHttp callbacks.
            mFormula_page.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < comment_level.getChildCount(); i++) {
                        // Each radio button's tag holds its level as a number string. For example,
                        // tag "4" is checked when the stored level is 4.
                        String val = comment_level.getChildAt(i).getTag().toString();
                        if (Integer.valueOf(val) == comment.getLevel()) {
                            ((RadioButton) comment_level.getChildAt(i)).setChecked(true);
                        }
                    }
                    comment_content.setText(comment.getContent());
                    textView.setText(comment.getLastEditDate() + "（最后更新）");
                }
            });
        }
    }

    /**
     * Answer to the login dialog: true opens MainLoginActivity, and false shows the submit-success
     * message.
     */
    OnDialogSelectedListener onDialogSelectedListener = new OnDialogSelectedListener() {
        @Override
        public void selectedListener(boolean status) {
            if (status) {
                Intent i = new Intent(mFormula_page, MainLoginActivity.class);
                mFormula_page.startActivity(i);
            } else {
                XmjsTools.messageShow(mFormula_page, "提交评论成功！", "");
            }
        }
    };

    @Override
    public void onClick(View v) {
        // RadioGroup returns -1 when no button is checked.
        int radioButtonId = comment_level.getCheckedRadioButtonId();
        if (radioButtonId == -1) {
            XmjsTools.messageShow(mFormula_page, "请选择评价等级！" + radioButtonId, "");
            return;
        }
        String content = comment_content.getText().toString();
        // Rejects text that fails CheckUtil.notNull or is shorter than 7 characters. For example,
        // a 6-character review stops here and nothing is saved.
        if (!CheckUtil.notNull(content) || content.length() < 7) {
            XmjsTools.messageShow(mFormula_page, "请至少填写5字以上评语！" + content, "");
            return;
        }
        // More than 520 characters is refused, with nothing saved.
        if (content.length() > 520) {
            XmjsTools.messageShow(mFormula_page, "超过字数限制！" + content, "");
            return;
        }

        // The level stored is the checked button's tag parsed as an int.
        RadioButton radioButton = mFormula_page.findViewById(radioButtonId);
        comment.setLevel(Integer.valueOf(radioButton.getTag().toString()));
        comment.setContent(content);
        commentSubmit(comment);
    }

    /**
     * The int returned by the local save is sent to the server as isUpdate. setComment then
     * reloads the saved row right away, without waiting for the server's answer.
     */
    public void commentSubmit(Comment comment) {
        int result = commentManager.save(comment);
        submit_server(result);
        setComment();
    }

    /**
     * 提交失败，需要登录
     */
    private void login() {
        // Both dialog buttons report to onDialogSelectedListener.
        XmjsTools.showAlterDialog(mFormula_page, "提交意见让我们改进？", "请先登录！", "现在登录", "不想", onDialogSelectedListener);
    }

    /**
     * The pending marker is written before any request. It is removed only when the server answers
     * with a successful status and something other than "0", so failed or logged-out submits stay
     * queued for load(). A "0" answer leads to the login prompt.
     */
    private void submit_server(int isUpdate) {
        FormationManager formationManager = new FormationManager(DBHelper.getInstance(mFormula_page));
        formationManager.insert(new Formation(comment_submit_server_code, comment.getFormulaCode()));
        // Without a user, no request is made and the marker just written stays for load().
        Map map = new HashMap<String, String>();
        if (mFormula_page.userinfo != null) {
            map.put("username", mFormula_page.userinfo.getUsername());
            map.put("token", mFormula_page.userinfo.getToken());
            map.put("isUpdate", "" + isUpdate);
            map.put("content", comment.getContent());
            map.put("createDate", comment.getCreateDate());
            map.put("formulaCode", comment.getFormulaCode());
            map.put("level", "" + comment.getLevel());
            map.put("lastEditDate", comment.getLastEditDate());
            AndroidTools.getDataAsync("https://www.cookbook.example/app/client/comment_submit", new OkHttpResponseListener() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String res = response.body().string();
                    if (!response.isSuccessful()) {
                        return;
                    }
                    if (!res.equals("0")) {
                        // Uses the manager captured from the enclosing call, from the OkHttp
                        // thread, so only this formula's marker is removed.
                        formationManager.deleteByKey(comment_submit_server_code, comment.getFormulaCode());
                        mFormula_page.runOnUiThread(() -> XmjsTools.messageShow(mFormula_page, "提交评论成功！", ""));
                    } else {
                        mFormula_page.runOnUiThread(() -> login());
                    }
                }
            }, map);
        } else {
            login();
        }
    }

    /**
     * Needs only a Context, so it can run outside this page. Every marker's value is used as a
     * formula code to load the stored comment, which is then resent with isUpdate fixed at 1.
     */
    public static void load(Context context) {
        FormationManager formationManager = new FormationManager(DBHelper.getInstance(context));
        List<Formation> list = formationManager.findFormationListByKey(comment_submit_server_code);
        CommentManager commentManager = new CommentManager(DBHelper.getInstance(context).getReadableDatabase());
        for (Formation f : list) {
            Comment comment = commentManager.findCommentByFormulaCode(f.value);
            submit_server(comment, context, formationManager);
        }
    }

    /**
     * With no stored user, it returns and the marker stays for a later attempt. A successful HTTP
     * status clears the marker unless the body is "0" (login rejected).
     */
    private static void submit_server(Comment comment, Context context, FormationManager formationManager) {
        Map map = new HashMap<String, String>();
        UserInfo userInfo = IncludeActivity.getUserInfo(context);
        if (userInfo == null) {
            return;
        }
        map.put("username", userInfo.getUsername());
        map.put("token", userInfo.getToken());
        map.put("isUpdate", "" + 1);
        map.put("content", comment.getContent());
        map.put("createDate", comment.getCreateDate());
        map.put("formulaCode", comment.getFormulaCode());
        map.put("level", "" + comment.getLevel());
        map.put("lastEditDate", comment.getLastEditDate());

        AndroidTools.getDataAsync("https://www.cookbook.example/app/client/comment_submit", new OkHttpResponseListener() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful() && !response.body().string().equals("0")) {
                    formationManager.deleteByKey(comment_submit_server_code, comment.getFormulaCode());
                }
            }
        }, map);
    }
}
