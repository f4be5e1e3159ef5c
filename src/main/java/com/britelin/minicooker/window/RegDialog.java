/*
 * Shows a registration form whose captcha is fetched when the dialog is created: the server's JSON
 * reply gives an id, kept as the image view's tag, and a code drawn into a bitmap. Pressing the
 * register button validates the fields and posts the username, password, captcha id and typed
 * code. A reply with status 1 reports success and closes the dialog; status 0 shows the server
 * message. Network callbacks store the body in the shared res field and hand UI work to the
 * handler, where the runnables parse it.
 */
package com.britelin.minicooker.window;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelin.minicooker.R;
import com.britelin.minicooker.util.AndroidTools;
import com.britelin.minicooker.util.CodeUtils;
import com.britelin.minicooker.util.XmjsTools;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册窗口
 **/
public class RegDialog extends Dialog {
    private Context context;
    /**
     * Created in init on the thread running onCreate, so runnables posted from the network
     * callbacks run on the UI thread.
     */
    Handler handler;

    public RegDialog(Context context) {
        super(context, R.style.LoginDialog);
        setTitle("用户注册");
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        setContentView(R.layout.dialog_reg);
        WindowManager.LayoutParams lp = window.getAttributes();

        // 得到屏幕的宽度
        int[] widthAndHeight = AndroidTools.getDisplayWidthAndHeight(context);
        // The dialog is set to four fifths of this width, multiplying first so integer division
        // loses less: 1080 gives 4320 / 5 = 864.
        int displayWidth = widthAndHeight[0];

        // 设置宽度
        lp.width = displayWidth * 4 / 5;
        window.setAttributes(lp);
        setCanceledOnTouchOutside(true);
        init();
    }

    public void init() {
        // The handler must exist before the captcha request starts, since both of its callbacks
        // post through it.
        handler = new Handler();
        imageView = (ImageView) findViewById(R.id.vidAndImage);
        // 得到验证信息
        String url = "https://www.recipe-host.example/app/user/vcode";
        Map<String, String> map = new HashMap<>();
        // The captcha request carries an empty parameter map.
        AndroidTools.getDataAsync(url, initCallback, map);

        //注册按钮绑定监听
        Button regBut = (Button) findViewById(R.id.reg);
        regBut.setOnClickListener(regButClickListener);
    }


    /**
     * Holds the latest response body from either request; each callback writes it before posting
     * the runnable that parses it.
     */
    String res;

    /**
     * Expects an object with a vcode member carrying vid and vcode strings; a missing key or bad
     * JSON is only printed, leaving the tag unset and the image blank.
     */
    Runnable runnableImageUi = new Runnable() {
        @Override
        public void run() {
            try {
                JSONObject jsonObject = new JSONObject(res);
                JSONObject vcodeJson = jsonObject.getJSONObject("vcode");
                String vid = vcodeJson.getString("vid");
                String vcode = vcodeJson.getString("vcode");
                imageView.setTag(vid);
                imageView.setImageBitmap(CodeUtils.getInstance().createBitmap(vcode));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    Callback initCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            // Failures are reported in the form's message line, not in a popup.
            handler.post(() -> messageShow("网络连接失败"));
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // Non-2xx replies do nothing. The tag stays empty, so regCheck keeps blocking
            // registration.
            if (response.isSuccessful()) {
                res = response.body().string();
                Log.e("得到验证码信息", res);
                handler.post(runnableImageUi);
            }
        }
    };
    ImageView imageView;

    /**
     * The fields are read at click time; the captcha id comes from the image tag, or is an empty
     * string before the captcha has loaded, which regCheck rejects.
     */
    View.OnClickListener regButClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EditText usernameText = (EditText) findViewById(R.id.usernameText);
            EditText passwordText = (EditText) findViewById(R.id.passwordText);
            EditText passwordText2 = (EditText) findViewById(R.id.passwordText2);
            EditText vcodeText = (EditText) findViewById(R.id.vcodeText);
            String username = usernameText.getText().toString();
            String password = passwordText.getText().toString();
            String password2 = passwordText2.getText().toString();
            String vcode = vcodeText.getText().toString();
            // 验证码尚未加载时没有tag
            Object tag = imageView.getTag();
            String vid = tag == null ? "" : tag.toString();
            if (regCheck(username, password, password2, vcode, vid)) {
                String url = "https://www.recipe-host.example/app/user/reg";
                Map<String, String> map = new HashMap<String, String>();
                map.put("username", username);
                map.put("password", password);
                map.put("vid", vid);
                map.put("vcode", vcode);
                AndroidTools.getDataAsync(url, regCallback, map);
            }
        }
    };

    /**
     * Checks run in a fixed order and stop at the first failure, so only one message shows:
     * captcha id, username, password, confirmation, match, then typed code. For example, two
     * different passwords with an empty code report the mismatch, not the missing code.
     */
    public boolean regCheck(String username, String password,
                            String password2, String vcode, String vid) {
        if (vid.equals("")) {
            messageShow("请等待验证码刷新！");
            return false;
        }
        if (username == null || username.equals("")) {
            messageShow("请输入正确用户名！");
            return false;
        }
        if (password == null || password.equals("")) {
            messageShow("请输入密码！");
            return false;
        }
        if (password2 == null || password2.equals("")) {
            messageShow("请确认输入密码！");
            return false;
        }
        if (!password.equals(password2)) {
            messageShow("两次输入密码不一致！");
            return false;
        }
        if (vcode == null || vcode.equals("")) {
            messageShow("请输入验证码！");
            return false;
        }
        return true;
    }

    Callback regCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            handler.post(() -> messageShow("网络连接失败"));
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // A non-2xx reply is ignored, so the form stays open with no message.
            if (response.isSuccessful()) {
                res = response.body().string();
                Log.e("祖册访问成功", res);
                handler.post(runnableRegSuccessUi);
            }
        }
    };

    /**
     * Status 1 shows the registered name from the user object and closes the dialog; status 0
     * shows the server's message in the form; any other status shows nothing.
     */
    Runnable runnableRegSuccessUi = new Runnable() {
        @Override
        public void run() {
            try {
                JSONObject jsonObject = new JSONObject(res);
                int status = jsonObject.getInt("status");
                if (status == 1) {
                    JSONObject userJson = jsonObject.getJSONObject("user");
                    XmjsTools.messageShow(context, "注册成功！", "用户："
                            + userJson.getString("userName")
                            + "注册成功！");
                    RegDialog.this.dismiss();
                } else if (status == 0) {
                    messageShow(jsonObject.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Overwrites the form's single message line, so only the latest message stays visible; callers
     * run it on the UI thread.
     */
    public void messageShow(String message) {
        TextView textView = (TextView) findViewById(R.id.message);
        textView.setText(message);
    }
}
