/*
 * Logs in with a username and password, opens a registration dialog, or switches to the phone-code
 * login. The login click reads both fields and calls XmjsTools.login with onBackListener. onBack
 * finishes the screen and sets MainLoginActivity.STATE to "close" on status 0. It then posts the
 * message through handler to the message view.
 */
package com.britelin.minicooker.activity.userinfo_activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.britelin.minicooker.R;
import com.britelin.minicooker.listener.OnLoginSucesslistener;
import com.britelin.minicooker.util.XmjsTools;
import com.britelin.minicooker.window.RegDialog;

public class SimpleLoginActivity extends AppCompatActivity {
    Handler handler =null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_login);
        // handler is created before any listener is attached, so onBack can always post through
        // it.
        handler = new Handler();
        Button but = findViewById(R.id.login);
        but.setOnClickListener(loginButtonListener);
        Button reg = findViewById(R.id.reg);
        reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RegDialog dialog = new RegDialog(SimpleLoginActivity.this);
                dialog.show();
            }
        });
        findViewById(R.id.phoneLogin).setOnClickListener(e->{
            // The current screen is finished before the phone login starts, so the two do not
            // stack.
            finish();
            startActivity(new Intent(this,PhoneLoginActivity.class));
            overridePendingTransition(R.anim.zoomin,R.anim.zoomout);
        });
    }
    View.OnClickListener loginButtonListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The button must sit two levels below a LinearLayout that holds both fields, or the
            // cast or the field lookup fails.
            LinearLayout parent1= (LinearLayout)view.getParent().getParent();
            EditText username=parent1.findViewById(R.id.usernameText);
            EditText passwordText=parent1.findViewById(R.id.passwordText);
            String userName=username.getText().toString();
            String password=passwordText.getText().toString();
            // The username is passed twice, and the literal "0" and null are passed as they stand.
            XmjsTools.login(SimpleLoginActivity.this,userName,password,userName,"0",null,onBackListener);
        }
    };
    OnLoginSucesslistener onBackListener = new OnLoginSucesslistener() {
        @Override
        public void onBack(String username, String token, Integer status,
                           String message) {
            // Status 0 closes the screen; every status still shows its message.
            if (status == 0) {
                finish();
                MainLoginActivity.STATE="close";
            }
            // The message goes through a static field to runnableUi, so a later onBack overwrites
            // it before a pending post reads it.
            SimpleLoginActivity.message=message;
            handler.post(runnableUi);
        }
    };
    static String message;
    Runnable runnableUi = new Runnable() {
        @Override
        public void run() {
            TextView tv = findViewById(R.id.message);
            tv.setText(SimpleLoginActivity.message);
        }
    };
}
