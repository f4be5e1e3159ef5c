/*
 * Shows the signed-in user's synced messages one per page in a centred dialog, with previous and
 * next buttons. show() fills in the username if needed and fetches the list on a background
 * thread. It then posts the first page to showPage on the UI thread. showPage opens the dialog,
 * refreshes the page label and buttons, shows the text and records the message as read. pageNo is
 * the 1-based page state that both buttons and initPageButton read.
 */
package com.britelin.minicooker.window;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.britelin.minicooker.R;
import com.britelin.minicooker.activity.base.IncludeActivity;
import com.britelin.minicooker.manager.SiteMessageManager;
import com.britelin.minicooker.pojo.SiteMessage;
import com.britelin.minicooker.pojo.UserInfo;
import com.britelin.minicooker.util.AndroidTools;

import java.util.List;

public class ShootMessageDialog extends Dialog {

    private Activity context;
    private String username;
    /**
     * Filled by the background sync in show(); showPage and initPageButton only run after a
     * non-empty list arrived.
     */
    private List<SiteMessage> siteMessageList;
    SiteMessageManager siteMessageManager;
    Button leftButton,rightButton;
    /**
     * 1-based number of the page on screen, always index + 1 after showPage.
     */
    private int pageNo;

    public ShootMessageDialog(Activity context, String username) {
        super(context, R.style.LoginDialog);
        this.context = context;
        this.username = username;
        siteMessageManager=new SiteMessageManager(context);
    }
    public ShootMessageDialog(Activity context) {
        super(context, R.style.LoginDialog);
        this.context = context;
        siteMessageManager=new SiteMessageManager(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.CENTER);
        setContentView(R.layout.dialog_shoot_message);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // On a 1080-pixel-wide display this gives 864 pixels.
        lp.width = AndroidTools.getDisplayWidthAndHeight(context)[0] * 4 / 5;  //设置dialog 在布局中的宽度
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(true);

        // 上一页
        leftButton = findViewById(R.id.leftButton);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back one page: on page 3, --pageNo makes 2 and minus 1 gives index 1,
                // which showPage turns back into page 2. The button is disabled on page 1, so the
                // index never drops below 0.
                showPage(--pageNo - 1);
            }
        });

        // 下一页
        rightButton = findViewById(R.id.rightButton);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pageNo is 1-based, so passing it unchanged as an index opens the next page: from
                // page 2 it shows index 2, which is page 3.
                showPage(pageNo);
            }
        });

    }

    @Override
    public void show() {
        // Without a username from the constructor, the stored login supplies it; with no login the
        // dialog is never shown.
        if (this.username == null) {
            final UserInfo userInfo = IncludeActivity.getUserInfo(context);
            if (userInfo == null) {
                return;
            }
            this.username = userInfo.getUsername();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 同步消息
                siteMessageList = siteMessageManager.syncShootMessage(null, username);
                // Nothing is shown when the sync returns null or an empty list, so showPage never
                // indexes an empty list.
                if (siteMessageList != null && siteMessageList.size() > 0) {
                    // Views may only be touched on the UI thread, so the first page is posted
                    // there from the sync thread.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showPage(0);
                        }
                    });
                }
            }
        }).start();
    }
    // 显示消息
    private void showPage(int index) {
        pageNo=index+1;
        // super.show() must run before initPageButton, because the first call triggers onCreate,
        // which is where leftButton and rightButton are found. Later calls while already showing
        // keep the dialog open.
        super.show();
        initPageButton();
        SiteMessage siteMessage = siteMessageList.get(index);
        TextView contentTextView = findViewById(R.id.content);
        contentTextView.setText(siteMessage.getContent());
        // Each message is marked read as soon as it is displayed, also in the row still being stored.
        siteMessage.setIsRead(1);
        siteMessageManager.updateRead(null, siteMessage.getId());
        return;
    }

    private void initPageButton() {
        TextView pageNoTextView = findViewById(R.id.pageNo);
        pageNoTextView.setText("第"+pageNo+"页");
        leftButton.setText("<");
        rightButton.setText(">");
        if (pageNo == 1) {
            leftButton.setEnabled(false);
        } else {
            leftButton.setEnabled(true);
        }

        // With 3 messages, page 3 disables the next button; with a single message both buttons end
        // up disabled.
        if (siteMessageList.size() == pageNo) {
            rightButton.setEnabled(false);

        } else {
            rightButton.setEnabled(true);
        }
    }
}
