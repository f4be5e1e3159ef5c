/*
 * Loads a questionnaire by the paperId extra, lists its questions as radio choices, checks the
 * answerer's contact details and answers, and submits them. onCreate starts the fetch, and the
 * response listener stores paper and subjectList, then builds the adapter on the main thread. The
 * adapter allocates subjectResultList with one slot per question, and the radio listeners fill
 * those slots. The submit button builds a PaperResult from the form, and checkPaper gates
 * submitPaper. onStart requires a logged-in user and otherwise offers to log in or leave.
 */
package com.britelin.minicooker.activity.mail_activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.android.material.snackbar.Snackbar;
import com.britelin.minicooker.R;
import com.britelin.minicooker.activity.base.IncludeActivity;
import com.britelin.minicooker.activity.userinfo_activity.MainLoginActivity;
import com.britelin.minicooker.listener.OkHttpResponseListener;
import com.britelin.minicooker.listener.OnDialogSelectedListener;
import com.britelin.minicooker.pojo.Paper;
import com.britelin.minicooker.pojo.PaperResult;
import com.britelin.minicooker.pojo.Subject;
import com.britelin.minicooker.pojo.SubjectResult;
import com.britelin.minicooker.pojo.UserInfo;
import com.britelin.minicooker.util.AndroidTools;
import com.britelin.minicooker.util.CheckUtil;
import com.britelin.minicooker.util.XmjsTools;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class PaperActivity extends AppCompatActivity {
    private List<Subject> subjectList;
    /**
     * that is assigned in onCreate, which runs before onStart, so the dialog and login intent in
     * onStart can use it.
     */
    Context that;
    private UserInfo userInfo;
    private Paper paper;
    LayoutInflater layoutInflater;
    /**
     * Holds one slot per question in list order; a slot stays null until an option in that
     * question is picked.
     */
    private SubjectResult[] subjectResultList;
    private PaperResult paperResult;

    /**
     * Used only by the success dialog, so closing that dialog closes the questionnaire.
     */
    OnDialogSelectedListener alterCallBack = new OnDialogSelectedListener() {
        public void selectedListener(int selectItem) {
            finish();
        }
    };
    @Override
    protected void onStart() {
        super.onStart();
        // userInfo is read again on every onStart, so after the login screen returns, the check
        // runs again with the new user.
        this.userInfo = IncludeActivity.getUserInfo(this);
        if (this.userInfo == null) {
            // 没有用户 , 去登录 ！
            XmjsTools.showAlterDialog(this, "请先登录，才能参与领取奖励！", "点击按钮登录！", "去登录", "离开", new OnDialogSelectedListener() {
                public void selectedListener(boolean state) {
                    if (state) {
                        // 去登录引导
                        Intent i = new Intent(that, MainLoginActivity.class);
                        startActivity(i);
                    } else {
                        finish();
                    }
                }
            });
        }
    }
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.that = this;
        this.layoutInflater = LayoutInflater.from(that);
        setContentView(R.layout.activity_paper);
        // A missing extra gives paperId 0, which is still sent as the request parameter.
        Integer paperId = getIntent().getIntExtra("paperId", 0);
        Map<String, String> map = new HashMap<>();
        map.put("paperId", "" + paperId);
        AndroidTools.getDataAsync("https://www.cooker.example/cooker/testSubject/json", okHttpResponseListener, map);
        Button btn = findViewById(R.id.submit);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                EditText editText = findViewById(R.id.name);
                EditText qqEditText = findViewById(R.id.qq);
                EditText phoneEditText = findViewById(R.id.phone);
                // A new PaperResult is built on every tap from the current field contents. Until
                // userInfo and paper are loaded the tap does nothing.
                if (userInfo == null || paper == null) {
                    return;
                }
                paperResult = new PaperResult();
                paperResult.setUsername(userInfo.getUsername());
                paperResult.setPaperId(paper.getId());
                paperResult.setQq(qqEditText.getText().toString());
                paperResult.setAnswerer(editText.getText().toString());
                paperResult.setPhone(phoneEditText.getText().toString());
                if(checkPaper()) {
                    submitPaper();
                }
            }
        });
    }
    private void submitPaper() {
        JSONObject json = new JSONObject();
        json.put("paperResult", paperResult);
        json.put("subjectResultList", subjectResultList);
        // The body carries the PaperResult and the answer array; checkPaper has already confirmed
        // that no slot is null.
        AndroidTools.getDataAsyncJson("https://www.cooker.example/cooker/testPaperResult/clientSubmit", new OkHttpResponseListener() {
            public void onResponse(Call call, Response response) throws IOException {
                String dataString = response.body().string();
                // Only a body of exactly "1" counts as success and shows the thank-you dialog; any
                // other reply changes nothing on screen.
                if (dataString.equals("1")) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            XmjsTools.showAlterDialog(that, "谢谢您的参与！", "提交完成！", new String[] {"确定"}, alterCallBack);
                        }
                    });
                }
            }
        }, json.toJSONString());
    }
    private boolean checkPaper() {
        TextView messageTextView = findViewById(R.id.message);
        if (!CheckUtil.notNull(paperResult.getAnswerer())) {
            messageTextView.setText("请录入您的姓名！");
            return false;
        }
        // Contact passes if the phone is valid or the QQ field is non-empty, so an invalid phone
        // together with a QQ number is accepted.
        if (!CheckUtil.isPhone(paperResult.getPhone()) && !CheckUtil.notNull(paperResult.getQq())) {
            messageTextView.setText("请录入您的qq 或 正确的手机号！");
            return false;
        }
        // The first unanswered slot is reported by its 1-based number and title, so slot 2 shows
        // as question 3.
        for(int i = 0; i < subjectResultList.length; i++) {
            if (subjectResultList[i] == null) {
                messageTextView.setText("第" + (i + 1) + "题，没有选择：" + subjectList.get(i).getTitle());
                return false;
            }
        }
        messageTextView.setText("验证通过！");
        return true;
    }
    private OkHttpResponseListener okHttpResponseListener = new OkHttpResponseListener() {
        public void onResponse(Call call, Response response) throws IOException {
            String dataString = response.body().string();
            JSONObject json = JSON.parseObject(dataString);
            // Both fields are set before initList runs, because the adapter constructor sizes
            // subjectResultList from subjectList.
            paper = json.getObject("paper", Paper.class);
            subjectList = json.getJSONArray("subjectList").toJavaList(Subject.class);
            // View work goes through runOnUiThread so the ListView is touched on the main thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    initList();
                }
            } );
        }
    };
    private void initList() {
        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(new PaperAdapter());
    }
    public class PaperAdapter extends BaseAdapter {
        public PaperAdapter() {
            // Creating the adapter replaces any earlier answers with an all-null array sized to
            // the question count.
            subjectResultList = new SubjectResult[subjectList.size()];
        }

        public int getCount() {
            return subjectList.size();
        }

        public Subject getItem(int i) {
            return subjectList.get(i);
        }

        public long getItemId(int i) {
            return 0;
        }

        public View getView(int i, View view, ViewGroup viewGroup) {
            Subject item = this.getItem(i);
            // A fresh row is inflated on every call, so each row gets its own RadioGroup and a
            // listener bound to its position i.
            View pv = layoutInflater.inflate(R.layout.list_item_paper, null);
            TextView tv = pv.findViewById(R.id.title);
            tv.setText((i + 1) + ". " + item.getTitle());
            RadioGroup rg = pv.findViewById(R.id.items);
            rg.removeAllViews();
            rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                public void onCheckedChanged(RadioGroup radioGroup, int id) {
                    // The checked button's tag holds the option text without its letter, and that
                    // text becomes the stored answer; the slot is created on the first pick and
                    // overwritten on later ones.
                    String checkString = findViewById(id).getTag().toString();
                    Snackbar.make(radioGroup, checkString, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    if (subjectResultList[i] == null) {
                        subjectResultList[i] = new SubjectResult();
                    }
                    subjectResultList[i].setSelectItems(checkString);
                    subjectResultList[i].setSubjectId(item.getId());
                }
            });
            int index = 0;
            // Options are labelled by position with the letters of this string, so the second
            // option reads "B. " followed by its text.
            String abc = "ABCDEFG";
            for(String i1 : item.getItemsArray()) {
                RadioButton rb = new RadioButton(that);
                LinearLayout.LayoutParams linearParams =
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rb.setLayoutParams(linearParams);
                rb.setText(abc.charAt(index) + ". " + i1);
                rb.setTag(i1);
                rg.addView(rb);
                index++;
            }
            return pv;
        }
    }
}
