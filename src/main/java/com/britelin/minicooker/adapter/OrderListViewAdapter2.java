/*
 * Lists past orders, each row showing payment time, total amount, an item count and a strip of
 * tiles. Monthly-card (VIP) orders show one text tile and a count of 1; other orders split their
 * formula codes on commas, show one 75 by 100 dp tile per code with the recipe name and a
 * thumbnail, and mark offer orders in blue. Thumbnails arrive through CacheRead callbacks that
 * either run during the call or later, so the tile image is set directly or posted to the UI
 * thread. Tapping a tile looks the recipe up again by id and opens its page through
 * Formula_Info_page2_Util.
 */
package com.britelin.minicooker.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britelin.minicooker.R;
import com.britelin.minicooker.activity.formula_activity.help.Formula_Info_page2_Util;
import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.listener.OnSaveFileListener;
import com.britelin.minicooker.manager.FormulaEntryManager;
import com.britelin.minicooker.pojo.FormulaEntry;
import com.britelin.minicooker.pojo.OrderRecord;
import com.britelin.minicooker.util.XmjsTools;
import com.britelin.minicooker.util2.CacheRead;
import com.britelin.minicooker.util2.MySimpleDateFormat;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

public class OrderListViewAdapter2 extends BaseAdapter {
    LayoutInflater layoutInflater;
    Activity context;
    FormulaEntryManager formulaEntryManager;
    Formula_Info_page2_Util formula_info_page2_util;
    /**
     * Held by reference, and getCount and getItem read it on every call.
     */
    public List<OrderRecord> orderRecordList;


    public OrderListViewAdapter2(List<OrderRecord> orderRecordList, Activity context) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.orderRecordList = orderRecordList;
        this.formulaEntryManager = new FormulaEntryManager(DBHelper.getInstance(layoutInflater.getContext()));
        formula_info_page2_util = new Formula_Info_page2_Util(context);
    }

    @Override
    public int getCount() {
        return orderRecordList.size();
    }

    @Override
    public OrderRecord getItem(int position) {
        return orderRecordList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Passing parent with attachToRoot false gives the row the parent's layout params without
        // adding it; convertView is never reused, so every row rebuilds its tiles.
        View view = layoutInflater.inflate(R.layout.list_item_order2, parent, false);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.imagesLayout);
        final OrderRecord orderRecord = getItem(position);
        TextView createDate = (TextView) view.findViewById(R.id.createDate);
        String dateTime = MySimpleDateFormat.formatDateTime(orderRecord.getPayDate());
        TextView sumPrice = (TextView) view.findViewById(R.id.sumPrice);
        createDate.setText(dateTime);
        sumPrice.setText("￥" + orderRecord.getAmount());


        /* 判断是不是vip购买的单 */
        if (orderRecord.getVipOrder()) {
            TextView count = (TextView) view.findViewById(R.id.sumCount);
            count.setText("1");
            // Clears any tiles from the layout, since a VIP order has no recipes to show.
            linearLayout.removeAllViews();
            final TextView textView = new TextView(context);
            // Same tile size and margins as the recipe tiles in noVipOrder, converted from dp to
            // pixels for the current screen.
            int width = XmjsTools.dp2px(context, 75);
            int height = XmjsTools.dp2px(context, 100);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            int margin = XmjsTools.dp2px(context, 5);
            lp.setMargins(margin, margin, margin, margin);
            textView.setLayoutParams(lp);
            textView.setText("月卡套餐");
            linearLayout.addView(textView);
        } else { // 购买的是菜谱
            // Returns the same view it receives, with count, offer label and tiles filled in.
            view = noVipOrder(linearLayout, orderRecord, view);
        }
        return view;
    }


    private View noVipOrder(LinearLayout linearLayout, OrderRecord orderRecord, View view) {
        TextView count = (TextView) view.findViewById(R.id.sumCount);
        String formulaCodes[] = XmjsTools.split(orderRecord.getFormulaCodes(), ",");
        // The count is the number of pieces the code string splits into.
        count.setText("共" + formulaCodes.length + "件");
        //如果是活动送的
        if (orderRecord.getIsOffer() != null && orderRecord.getIsOffer()) {
            TextView isSuccess = (TextView) view.findViewById(R.id.success);
            isSuccess.setText("活动赠送");
            isSuccess.setTextColor(Color.BLUE);
        }

        linearLayout.removeAllViews();


        for (String formulaCode : formulaCodes) {
            final TextView textView = new TextView(context);
            int width = XmjsTools.dp2px(context, 75);
            int height = XmjsTools.dp2px(context, 100);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            int margin = XmjsTools.dp2px(context, 5);
            lp.setMargins(margin, margin, margin, margin);
            textView.setLayoutParams(lp);
            // Each code must match a stored entry, since its name and id are read directly; the id
            // tag is what clickImageListener reads back.
            FormulaEntry formulaEntry = this.formulaEntryManager.findFormulaEntryByCode(formulaCode);
            textView.setText(formulaEntry.getName());
            textView.setTag(formulaEntry.getId());
            textView.setOnClickListener(clickImageListener);
            // The image name is the formula code plus ".jpg"; textView is final so the callback
            // can set the image on this tile even after getView returns.
            CacheRead.setFormulaShortImage(formulaCode + ".jpg", new OnSaveFileListener() {
                @Override
                public void fileListener(File file, byte[] data, Boolean isSync) {
                    try {
                        final FileInputStream is = new FileInputStream(file);
                        final BitmapDrawable bmpDraw = new BitmapDrawable(is);
                        int dp75 = XmjsTools.dp2px(context, 75);
                        // setCompoundDrawables draws with the drawable's existing bounds, so a 75
                        // dp square is set before use.
                        bmpDraw.setBounds(0, 0, dp75, dp75);

                        // When isSync is true the callback runs within this call, so the tile is
                        // updated directly and the stream closed here.
                        if (isSync) {
                            textView.setCompoundDrawables(null, bmpDraw, null, null);
                            try {
                                is.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return;
                        }

                        // Otherwise the update is posted with runOnUiThread, since views may be
                        // changed only on the UI thread.
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                textView.setCompoundDrawables(null, bmpDraw, null, null);
                                try {
                                    is.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            linearLayout.addView(textView);
        }
        return view;
    }


    View.OnClickListener clickImageListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the FormulaEntry id set in noVipOrder; the entry is fetched again for the
            // code the page helper needs.
            String formulaId = view.getTag().toString();
            FormulaEntry formulaEntry = OrderListViewAdapter2.this.formulaEntryManager.findFormulaEntryById(formulaId);
            formula_info_page2_util.inFormulaPage(formulaEntry.getCode(), formulaId);
        }
    };
}
