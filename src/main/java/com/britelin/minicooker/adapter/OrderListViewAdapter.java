/*
 * Adapts a list of ShoppingCart items to a ListView and builds each row in code rather than from a
 * layout. A row holds a square thumbnail loaded by Glide, the formula name with its code beneath
 * it, and a price label. The list is held by reference, so a caller that changes it must call
 * notifyDataSetChanged.
 */
package com.britelin.minicooker.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.britelin.minicooker.pojo.ShoppingCart;

import java.util.List;

/**
 * 订单确认页的菜谱列表: 图片, 名称, 编号, 单价 ￥1
 */
public class OrderListViewAdapter extends BaseAdapter {
    Activity context;
    List<ShoppingCart> shoppingCarts;

    public OrderListViewAdapter(Activity context, List<ShoppingCart> shoppingCarts) {
        this.context = context;
        this.shoppingCarts = shoppingCarts;
    }

    @Override
    public int getCount() {
        return shoppingCarts.size();
    }

    @Override
    public ShoppingCart getItem(int position) {
        return shoppingCarts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused; every call builds a fresh row and its views.
        ShoppingCart shoppingCart = getItem(position);
        // The size is 64 dp in pixels; e.g. at density 2.0 the thumbnail is 128×128 px and the
        // padding of size/8 is 16 px.
        int size = (int) (64 * context.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(size / 8, size / 8, size / 8, size / 8);
        ImageView imageView = new ImageView(context);
        row.addView(imageView, new LinearLayout.LayoutParams(size, size));
        // The URL is built from the formula code plus a fixed thumbnail suffix, so a null code
        // puts the text null into the URL.
        Glide.with(context).load("http://cdn.example/imagesDir/" + shoppingCart.getFormulaCode() + ".jpg_150x150.jpg").into(imageView);
        TextView nameTextView = new TextView(context);
        nameTextView.setPadding(size / 8, 0, 0, 0);
        nameTextView.setText(shoppingCart.getFormulaName() + "\n" + shoppingCart.getFormulaCode());
        // Width 0 with weight 1 gives the name all the space left after the image and the price,
        // which pushes the price to the right edge.
        row.addView(nameTextView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView priceTextView = new TextView(context);
        // The price text is fixed and is not read from the cart item.
        priceTextView.setText("￥1");
        row.addView(priceTextView);
        return row;
    }
}
