/*
 * Shows a promotional screen whose background image is fetched by name from the server, and lets
 * the user share an invite text. onCreate fixes the main panel to a 9:16 height taken from the
 * display width. loadImage then resolves the file name for the "freeOfChargeTime" key, and Glide
 * loads that file at display size as the panel background. The share button first syncs spread
 * content for the logged-in user, then reads the "invite_content" entry from the database and
 * offers it through the system share chooser.
 */
package com.britelin.minicooker.activity.userinfo_activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.britelin.minicooker.R;
import com.britelin.minicooker.activity.base.FilterLoginActivity;
import com.britelin.minicooker.activity.spread_activity.manager.SpreadManager;
import com.britelin.minicooker.context.ImagePathClient;
import com.britelin.minicooker.manager.FormationManager;
import com.britelin.minicooker.pojo.Formation;
import com.britelin.minicooker.util.AndroidTools;
import com.britelin.minicooker.util.XmjsTools;

public class GetFreeOfChargeTimeActivity extends FilterLoginActivity {

    LinearLayout mainLayout;
    int [] displaySize;
    Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_free_of_charge_time);
        displaySize = AndroidTools.getDisplayWidthAndHeight(this);
        // The width is divided before it is multiplied, so it is floored to a multiple of 9: a
        // 1080-pixel width gives 120*16 = 1920, and 1085 gives the same 1920.
        int height = (displaySize[0]/9)*16;

        mainLayout = (LinearLayout)findViewById(R.id.mainLayout);
        button = (Button)findViewById(R.id.button);
        button.setOnClickListener((view)->{
            createInvite();
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        mainLayout.setLayoutParams(params);
        loadImage();
    }

    public void loadImage(){
        // The Glide call is posted with runOnUiThread inside the name callback, and nothing is
        // loaded when the name lookup reports failure.
        ImagePathClient.getImageName("freeOfChargeTime", (success, name)->{
            if(success){
                runOnUiThread(()->{
                    Glide.with(this)
                            .load("http://www.service.example/app/imagesDir/" + name)
                            .into(new SimpleTarget<Drawable>(displaySize[0], displaySize[1]) {
                                @Override
                                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                    mainLayout.setBackground(resource);
                                }
                            });
                });
            }
        });
    }

    private void createInvite() {
        SpreadManager spreadManager = new SpreadManager();
        // userInfo and db are inherited from FilterLoginActivity. The callback posts its UI work
        // with runOnUiThread, and a failed sync shows a retry message instead of sharing.
        spreadManager.syncSpreadContent(userInfo, (success)->{
            if(success){
                Formation formation = FormationManager.getFormation("invite_content", db);
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, formation.value);
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                runOnUiThread(()->{
                    startActivity(Intent.createChooser(sendIntent, getTitle()));
                });

            }else{
                runOnUiThread(() -> XmjsTools.messageShow(this, "网络连接失败", "请重试！"));
            }
        }, this);
    }



}
