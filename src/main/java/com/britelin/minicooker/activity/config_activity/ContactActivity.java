/*
 * Contact screen built from images and a JSON list kept under Constant.RES_IMAGE_URL.
 * readContactImageInfo turns info.txt into ContactTextViewInfo entries; if the file is missing it
 * downloads a zip through load and recreates the activity once the file exists. onCreate adds one
 * full-width ImageView per entry. For an entry with events, a touch listener records the tap's x,
 * and the click then opens each event URL whose horizontal range holds that x as a fraction of
 * screen width.
 */
package com.britelin.minicooker.activity.config_activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.britelin.minicooker.R;
import com.britelin.minicooker.activity.config_activity.pojo.ContactTextViewEvent;
import com.britelin.minicooker.activity.config_activity.pojo.ContactTextViewInfo;
import com.britelin.minicooker.context.Constant;
import com.britelin.minicooker.listener.OnBackListener;
import com.britelin.minicooker.listener.ZipDownload;
import com.britelin.minicooker.util.AndroidTools;
import com.britelin.minicooker.util.XmjsTools;
import com.britelin.minicooker.util2.DownLoadData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>Description: 联系页面</p>
 */
public class ContactActivity extends AppCompatActivity {
    /**
     * Rebuilt on each read; it stays empty while a download is pending, so onCreate then adds no
     * images.
     */
    List<ContactTextViewInfo> array;

    /**
     * openLink divides by element 0 of this array to turn a tap position into a fraction.
     */
    int[] windowXy;

    /**
     * One value shared by all images: the x of the latest touch, in the touched view's own
     * coordinates.
     */
    float x = 0;
    /**
     * 监听屏幕触点事件
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v,@NonNull MotionEvent event) {
            x = event.getX();
            // Returning false leaves the touch unconsumed, so the click listener still fires after
            // x is recorded.
            return false;
        }
    };

    /**
     * <p>Description: 读取联系页面图片信息</p>
     */
    private void readContactImageInfo() {
        array = new ArrayList<>();
        File file = new File(Constant.RES_IMAGE_URL, "info.txt");
        if (!file.exists()) {
            // recreate runs on the UI thread only if the download succeeded and info.txt now
            // exists; onCreate then runs again and reads the file. Otherwise the page stays empty.
            load(res -> { if (res && file.exists()) runOnUiThread(this::recreate); });
            return;
        }
        StringBuffer json = new StringBuffer();
        try {
            FileReader fileReader = new FileReader(file);
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            // readLine drops line breaks, so lines are joined directly; the JSON still parses
            // because the breaks were only whitespace.
            while (bufferedReader.ready()) {
                json.append(bufferedReader.readLine());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A read error leaves whatever text was read so far, and blank text parses to null.
        JSONArray jsonArray = JSON.parseArray(json.toString());
        // 空文件解析结果为null
        if (jsonArray == null) {
            return;
        }
        for (int i = 0; i < jsonArray.size(); i++) {
            array.add(jsonArray.getObject(i,ContactTextViewInfo.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate; it only needs the display size, which openLink uses later.
        windowXy = AndroidTools.getDisplayWidthAndHeight(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        //读取信息
        readContactImageInfo();

        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        for (ContactTextViewInfo textViewInfo : array) {
            ImageView imageView = new ImageView(this);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(params);
            imageView.setAdjustViewBounds(true);

            // Image names in info.txt are resolved in the same folder as info.txt.
            File file = new File(Constant.RES_IMAGE_URL, textViewInfo.imageName);
            setImageView(imageView, file);
            if (textViewInfo.event != null && textViewInfo.event.size() > 0) {
                imageView.setOnTouchListener(touchListener);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        for (ContactTextViewEvent event :
                                textViewInfo.event) {
                            // Only events with this name are acted on. Each one checks its own
                            // range, so one image can hold several tappable areas with different
                            // URLs.
                            if (event.eventName.equals("openTaobaoLink")) {
                                openLink(event.eventStartX, event.eventEndX, event.url);
                            }
                        }
                    }
                });
            } else {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Images without events show their width in pixels when tapped.
                        XmjsTools.messageShow(ContactActivity.this,"",""+v.getWidth());
                    }
                });
            }
            mainLayout.addView(imageView);
        }
    }

    private void openLink(double eventStartX, double eventEndX, String url) {
        // Example: width 1080 and tap x 540 give 0.5, which opens a range of 0.3 to 0.7; the
        // bounds are exclusive. The view x and the screen width agree only while the image spans
        // the full screen width.
        float baifenbi = x / windowXy[0];
        if (baifenbi > eventStartX &&
                baifenbi < eventEndX) {
            AndroidTools.openURL(url, ContactActivity.this);
        }
    }

    public void setImageView(ImageView imageView, File file) {
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            // The bitmap is decoded from the stream before it is closed; any failure leaves the
            // image blank and is only printed.
            imageView.setImageDrawable(new BitmapDrawable(fileInputStream));
            fileInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, so the download can run without an activity. listener gets true only when the zip
     * yields a non-empty file list. An empty download never calls listener, so the caller gets no
     * answer.
     */
    public static void load(OnBackListener listener) {
        new DownLoadData("https://www.cooker-vendor.example/files/contact.zip", new ZipDownload() {
            @Override
            public void onBack(byte[] bytes) {
                if (bytes.length > 0) {
                    super.onBack(bytes);
                    boolean res = false;
                    if (getFileList() != null && getFileList().size() > 0) {
                        res = true;
                    }
                    listener.listener(res);
                }
            }
        });
    }
}
