/*
 * Keeps the red-packet activity passed to show. When the open button is pressed, it asks
 * RedPacketManager to open one packet for the signed-in user and applies the reply on the
 * Activity's UI thread. The record link closes the dialog and opens the packet record screen.
 * Views are looked up in onCreate, which Dialog runs during the first show, so show must call
 * super.show before it touches openButton.
 */
package com.britelin.minicooker.window.redPacket;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.britelin.minicooker.R;
import com.britelin.minicooker.activity.base.IncludeActivity;
import com.britelin.minicooker.activity.red_packet.RedPacketRecordActivity;
import com.britelin.minicooker.activity.red_packet.manager.RedPacketManager;
import com.britelin.minicooker.activity.red_packet.manager.RedPacketManagerImpl;
import com.britelin.minicooker.activity.red_packet.pojo.RedPacket;
import com.britelin.minicooker.activity.red_packet.pojo.RedPacketActivity;
import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.util.AndroidTools;

/**
 * "Open the red packet" dialog: the open button asks the server for one packet of the activity and
 * shows its amount. A show while it is already showing is ignored.
 */
public class RedPacketImplDialog extends Dialog implements RedPacketDialog {
    private Activity context;
    private RedPacketManager redPacketManager;
    private RedPacketActivity redPacketActivity;
    private Button openButton;
    private TextView messageTextView;

    public RedPacketImplDialog(Activity context) {
        super(context, R.style.LoginDialog);
        this.context = context;
        redPacketManager = new RedPacketManagerImpl(DBHelper.getInstance(context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.CENTER);
        setContentView(R.layout.dialog_red_packet);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Four fifths of the screen width, e.g. 1080 px gives 864.
        lp.width = AndroidTools.getDisplayWidthAndHeight(context)[0] * 4 / 5;
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(true);
        openButton = findViewById(R.id.openButton);
        messageTextView = findViewById(R.id.message);
        openButton.setOnClickListener(v -> openRedPacket());
        findViewById(R.id.record).setOnClickListener(v -> {
            dismiss();
            context.startActivity(new Intent(context, RedPacketRecordActivity.class));
        });
    }

    @Override
    public void show(RedPacketActivity activity) {
        if (isShowing()) {
            return;
        }
        this.redPacketActivity = activity;
        super.show();
        // Reset on each show, because a previous open hid and disabled the button and replaced the
        // message.
        openButton.setEnabled(true);
        openButton.setVisibility(View.VISIBLE);
        messageTextView.setText("恭喜发财，大吉大利！");
    }

    private void openRedPacket() {
        // Disabled at once, so a second tap cannot send another request while the first is
        // pending.
        openButton.setEnabled(false);
        redPacketManager.sendOpenRedPacket(IncludeActivity.getUserInfo(context), redPacketActivity.getId(),
                (hasData, json) -> context.runOnUiThread(() -> {
                    // The button stays hidden whatever the answer.
                    openButton.setVisibility(View.GONE);
                    if (hasData) {
                        // Only when hasData is true is json turned into a RedPacket and its amount
                        // shown.
                        messageTextView.setText("恭喜您抢到 " + json.toJavaObject(RedPacket.class).amount() + " 元！");
                    } else {
                        messageTextView.setText("很遗憾，没有抢到红包！");
                    }
                }));
    }
}
