/*
 * Shows the shopping cart as a popup at the bottom of the given activity, backed by a
 * ShopingCartAdapter that is built on the first show() call. show() wires the two select-all
 * checkboxes, the delete button and the checkout button through init(), then hands the checkboxes
 * and the total-price label to the adapter. Deleting removes the checked codes from the database
 * through ShoppingCartManager, reports them to the delete listener and reloads the list. Checkout
 * first asks the server whether the stored login is still valid, and only then opens the order
 * screen with the checked codes.
 */
package com.britelin.minicooker.window;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.britelin.minicooker.R;
import com.britelin.minicooker.activity.base.XmjsActivity;
import com.britelin.minicooker.activity.formula_activity.OrderActivity;
import com.britelin.minicooker.activity.userinfo_activity.MainLoginActivity;
import com.britelin.minicooker.adapter.ShopingCartAdapter;
import com.britelin.minicooker.listener.OkHttpResponseListener;
import com.britelin.minicooker.listener.OnDialogSelectedListener;
import com.britelin.minicooker.listener.OnShoppingCartDeleteListener;
import com.britelin.minicooker.manager.ShoppingCartManager;
import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.pojo.UserInfo;
import com.britelin.minicooker.util.AndroidTools;
import com.britelin.minicooker.util.XmjsTools;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class ShoppingCartWindow {

    public ShoppingCartWindow(Activity context, OnShoppingCartDeleteListener deleteListener) {
        // A height of 0 makes init fall back to 70% of the screen height.
        init(context, deleteListener, 0);
    }
    public ShoppingCartWindow(Activity context, OnShoppingCartDeleteListener deleteListener, int height) {
        init(context, deleteListener, height);
    }
    /**
     * Both constructors use this. The popup fills the width and is focusable (the last argument is
     * true). For example, on a screen 1920 pixels tall with height 0, the popup is (int)(1920 *
     * 0.7) = 1344 pixels tall.
     */
    private void init(Activity context, OnShoppingCartDeleteListener deleteListener, int height) {
        this.deleteListener = deleteListener;
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.window_shopping_cart, null);
        windowHeight = AndroidTools.getDisplayWidthAndHeight(context)[1];
        if (height != 0) {
            mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, height, true);
        } else {
            mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, (int) (windowHeight * 0.7), true);
        }

        mPopWindow.setAnimationStyle(R.style.pop_anim);
    }
    /**
     * These are set once by init. listView and cartAdapter stay null until the first show().
     */
    OnShoppingCartDeleteListener deleteListener;
    PopupWindow mPopWindow;
    View contentView;
    ListView listView;
    ShopingCartAdapter cartAdapter;
    int windowHeight = 0;
    Activity context;

    /**
     * Handles the answer to the login prompt. A positive choice opens the login screen, and a
     * negative one does nothing.
     */
    OnDialogSelectedListener onDialogSelectedListener = new OnDialogSelectedListener() {
        @Override
        public void selectedListener(boolean status) {
            if(status) {
                Intent i = new Intent(context, MainLoginActivity.class);
                context.startActivity(i);
            }
        }
    };

    /**
     * Called only from show(), before cartAdapter exists. The returned pair of select-all boxes
     * goes to the adapter's constructor.
     */
    public CheckBox[] init() {
        CheckBox checkBox = (CheckBox) contentView.findViewById(R.id.allSelected);
        checkBox.setOnCheckedChangeListener(allSelectedListener);

        CheckBox checkBox2 = (CheckBox) contentView.findViewById(R.id.allSelected2);
        checkBox2.setOnCheckedChangeListener(allSelectedListener);

        CheckBox[] checkBoxes = new CheckBox[]{checkBox, checkBox2};

        Button deleteBut = (Button) contentView.findViewById(R.id.deleteBut);
        deleteBut.setOnClickListener(deleteButListener);

        Button resultBut = (Button) contentView.findViewById(R.id.resultBut);
        resultBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If there is no local user, the server check is skipped and the login prompt
                // appears at once.
                UserInfo userInfo = XmjsActivity.getUserInfo(context);
                if (userInfo == null) {
                    showDialogTip();
                } else {
                    submit(userInfo);
                }
            }
        });

        return checkBoxes;
    }

    public void showDialogTip() {
        XmjsTools.showAlterDialog(context, "请重新登录", "未登录，或已经过期。", "现在登录", "不登录", onDialogSelectedListener);
    }

    /**
     * 提交到结算决定页面 需识别登录状态
     */
    private void submit(UserInfo userInfo) {
        //登录检查
        Map<String, String> map = new HashMap<>();
        map.put("username", userInfo.getUsername());
        map.put("token", userInfo.getToken());
        // The answer arrives in the listener after submit returns. The dialogs shown there are
        // posted through runOnUiThread.
        AndroidTools.getDataAsync("https://www.shop.example/api/client/checkLogin", new OkHttpResponseListener(){
            @Override
            public void onResponse(Call call, Response response)  throws IOException {
                // 1 means the login is still valid, and any other body reopens the login prompt.
                String res = response.body().string();
                if (res.equals("1")) {
                    // Checkout needs at least one checked item. Null or empty codes show a hint
                    // instead of opening the order screen.
                    if (cartAdapter.getCheckCodes() != null && cartAdapter.getCheckCodes().length > 0) {
                        Intent i = new Intent(context, OrderActivity.class);
                        i.putExtra("codes", cartAdapter.getCheckCodes());
                        context.startActivity(i);
                    } else {
                        context.runOnUiThread(() -> XmjsTools.messageShow(context, "提示！", "请先选择要提交的菜谱！"));
                    }
                } else {
                    context.runOnUiThread(() -> showDialogTip());
                }
            }
        }, map);
    }

    View.OnClickListener deleteButListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The button works as a two-state toggle, driven by its label together with the
            // adapter's delete-image flag. The first press shows the delete markers and relabels
            // the button to done. The second press deletes the checked codes and restores the
            // delete label. If the label and the flag disagree, a press does nothing.
            if (((Button) v).getText().equals("删除") && !cartAdapter.initIsShowDeleteImg) {
                cartAdapter.deleteImgShow();
                ((Button) v).setText("完成");
            } else if (((Button) v).getText().equals("完成") && cartAdapter.initIsShowDeleteImg) {
                // The same codes array goes to the database delete and to the listener, so both
                // see exactly what was checked at that moment. The list is then reloaded so the
                // removed rows disappear.
                String[] codes = cartAdapter.getCheckCodes(); new ShoppingCartManager(DBHelper.getInstance(context)).deleteShoppingCart(codes);
                deleteListener.deleteBack(codes);
                notifyDataSetChanged();
                ((Button) v).setText("删除");
            }
        }
    };

    /**
     * 选择事件，将两个选择框保持同步
     */
    CompoundButton.OnCheckedChangeListener allSelectedListener = new CompoundButton.OnCheckedChangeListener() {
        // Calling setChecked on the other box fires this listener a second time. By then both
        // boxes match, so the early return ends the chain.
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            CheckBox checkBox = (CheckBox) contentView.findViewById(R.id.allSelected);
            CheckBox checkBox2 = (CheckBox) contentView.findViewById(R.id.allSelected2);

            // Equal states mean this call is the echo of the sync below, so there is nothing to
            // do.
            if (checkBox.isChecked() == checkBox2.isChecked()) {
                return;
            } else {
                checkBox.setChecked(isChecked);
                checkBox2.setChecked(isChecked);

                if (isChecked) {
                    for (int i = 0; i < cartAdapter.checkedArray.length; i++) {
                        cartAdapter.checkedArray[i] = isChecked;
                    }
                } else {
                    // Unchecking clears the items only when every item was checked. If the box
                    // turns off while some items are already unchecked, the item choices are left
                    // as they are.
                    if (isAllChecked(cartAdapter.checkedArray)) {
                        for (int i = 0; i < cartAdapter.checkedArray.length; i++) {
                            cartAdapter.checkedArray[i] = isChecked;
                        }
                    }
                }

                cartAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Returns true for an empty array. For example, {true, false, true} returns false on reaching
     * the second element.
     */
    public static boolean isAllChecked(boolean[] checkedArray) {
        for (boolean item : checkedArray) {
            if (!item) {
                return false;
            }
        }
        return true;
    }

    /**
     * The first call builds the adapter and wires the controls. Later calls only reload the data.
     */
    public void show() {
        if (cartAdapter == null) {
            listView = (ListView) contentView.findViewById(R.id.listView);
            cartAdapter = new ShopingCartAdapter(context, init(), (TextView) contentView.findViewById(R.id.sumPrice));
            listView.setAdapter(cartAdapter);
        } else {
            notifyDataSetChanged();
        }
        View rootview = LayoutInflater.from(context).inflate(R.layout.activity_shoping, null);
        // Places the popup with bottom gravity and no offset, using the pop_anim style set in
        // init.
        mPopWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
    }

    /**
     * The adapter's data is reloaded before the list is told to redraw, so the redraw shows the
     * new rows. cartAdapter must already exist, which means show() has run at least once.
     */
    public void notifyDataSetChanged() {
        cartAdapter.reLoadList();
        cartAdapter.notifyDataSetChanged();
    }
    public void dismiss() {
        mPopWindow.dismiss();
    }
}
