/*
 * Fetches a page address from a server endpoint and shows it in a WebView. initData starts an
 * asynchronous request, and when the response body is non-empty, loadWebView runs on the UI thread
 * with that body as the address.
 */
package com.britelin.minicooker.activity.userinfo_activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.britelin.minicooker.R;
import com.britelin.minicooker.listener.ActivityConstrains;
import com.britelin.minicooker.listener.OkHttpResponseListener;
import com.britelin.minicooker.util.AndroidTools;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class WebCallActivity extends AppCompatActivity implements ActivityConstrains {
    WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_call);
        this.findViews();
        this.setListeners();
        this.initData();
    }

    @Override
    public void findViews() {
        this.webView = findViewById(R.id.webView);
    }

    @Override
    public void setListeners() {

    }
    @Override
    public void initData() {
        final String url = "https://service.example/app/webCall";
        // The response body text is itself the address to load; an empty body loads nothing. The
        // null last argument is passed through unchanged.
        AndroidTools.getDataAsync(url, new OkHttpResponseListener() {

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String url = response.body().string();
                if(url != null && url.length() > 0){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadWebView(url);
                        }
                    });
                }
            }
        },null);
    }
    /**
     * loadUrl is called first; JavaScript, the no-cache mode and zoom are configured only after
     * the load has been requested.
     */
    private void loadWebView(String url){
        this.webView.loadUrl(url);
//        启动js支持
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
//        禁止缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
//        设置缩放功能
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);

    }
}
