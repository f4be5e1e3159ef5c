/*
 * Lists formulas, each row with a name, a remote thumbnail and a cart icon that toggles whether
 * the formula is in the shopping cart. The codes of formulas already in the cart are loaded from
 * ShoppingCartManager at construction and again on every notifyDataSetChanged, and getView reads
 * that set to choose the icon and its click listener. The two shared listeners write to the cart
 * store and the set, swap the icon and hand the view over to each other. Both of them and getView
 * refresh the badge on the ShopingActivity, which must be the inflater's context.
 */
package com.britelin.minicooker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.britelin.minicooker.R;
import com.britelin.minicooker.activity.formula_activity.ShopingActivity;
import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.manager.ShoppingCartManager;
import com.britelin.minicooker.pojo.Formula;
import com.britelin.minicooker.pojo.ShoppingCart;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ShopingAdapter extends BaseAdapter{

    LayoutInflater layoutInflater;
    List<Formula> formulaList;
    ShoppingCartManager shoppingCartManager;
    Context context;
    public ShopingAdapter(Context context, List<Formula> formulaList) {
        this.layoutInflater = LayoutInflater.from(context);
        this.formulaList = formulaList;
        this.context=context;
        this.shoppingCartManager =new ShoppingCartManager(DBHelper.getInstance(context));
        reloadShopCarData();
    }

    /**
     * Codes of formulas currently shown as in the cart; rebuilt from the store, then changed by
     * clicks and by getView.
     */
    Set<String> checkedFormulaSet ;
    private void reloadShopCarData(){
        // Duplicate codes from the store collapse into a single entry.
        checkedFormulaSet  = new HashSet<>();
        //获取已经加入购物车的公式编号
        List<ShoppingCart> shoppingCarts = shoppingCartManager.findShoppingCartList();
        for(ShoppingCart shoppingCart:shoppingCarts){
            checkedFormulaSet.add(shoppingCart.getFormulaCode());
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // The set is reloaded before the redraw, so rows drawn after the refresh reflect the
        // stored cart.
        reloadShopCarData();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return  formulaList.size();
    }

    @Override
    public Formula getItem(int position) {
        return formulaList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Formula formula = getItem(position);
        // A new row is inflated each time, ignoring convertView, so no icon state or listener from
        // another formula carries over.
        convertView = layoutInflater.inflate(R.layout.list_item_shoping,parent,false);
        convertView.setBackgroundResource(R.drawable.border2);
        TextView textView = (TextView)convertView.findViewById(R.id.name);
        textView.setText(formula.getName());
        ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
        Glide.with(context).load("http://cdn.example/imagesDir/" + formula.getCode() + ".jpg_150x150.jpg").into(imageView);
        ImageView gwc = (ImageView)convertView.findViewById(R.id.gwc);
        // The formula rides on the icon's tag so the shared listeners know which formula was
        // tapped.
        gwc.setTag(formula);
        // A bought formula is dropped from the set, so the checked test below is false; since
        // isPay is also true, no listener is attached and the icon stays hidden.
        if(formula.isPay){
            //已购买的不再算作加入购物车
            if(checkedFormulaSet.contains(formula.getCode())){
                checkedFormulaSet.remove(formula.getCode());
            }
            gwc.setVisibility(View.GONE);
            textView.setText("(已购买)"+formula.getName());
            //设置灰色过滤
            imageView.setColorFilter(Color.parseColor("#cccccc"),PorterDuff.Mode.MULTIPLY);
            convertView.setBackgroundColor(Color.parseColor("#cccccc"));
        }
        //如果已经加入购物车
        boolean  checked = checkedFormulaSet.contains(formula.getCode());
        if(checked) {
            gwc.setImageResource(R.drawable.gwc_checked);
            checkedFormulaSet.add(formula.getCode());
            gwc.setOnClickListener(cleanCartItemListener);
        }
        if(!checked &&!formula.isPay)   gwc.setOnClickListener(clickListener);
        // The badge count comes from the store, not from the set, and is refreshed on every row
        // draw.
        resetCountTextView();
        return convertView;
    }

    private void resetCountTextView(){
        // The cast requires a ShopingActivity context; any other context throws
        // ClassCastException.
        ShopingActivity activity = (ShopingActivity)this.layoutInflater.getContext();
        Integer count = shoppingCartManager.findShoppingCartCount();
        activity.badgeView.setBadgeCount(count);
    }

    /**
     * Only swaps the list; notifyDataSetChanged is still needed to redraw.
     */
    public void setFormulaList(List<Formula> formulaList) {
        this.formulaList = formulaList;
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Formula formula = (Formula)v.getTag();
            // Stores the cart entry first, then marks the set and swaps icon and listener, so a
            // second tap on the same icon removes the formula again.
            shoppingCartManager.insertShoppingCart(new ShoppingCart(formula.getCode(),formula.getName()));
            checkedFormulaSet.add(formula.getCode());
            ((ImageView)v).setImageResource(R.drawable.gwc_checked);
            v.setOnClickListener(cleanCartItemListener);
            resetCountTextView();
        }
    };

    View.OnClickListener cleanCartItemListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Formula formula = (Formula) v.getTag();
            // Removes the code from store and set, then restores the plain icon and the add
            // listener, so the next tap adds it back.
            shoppingCartManager.deleteShoppingCart(new String[]{formula.getCode()});
            checkedFormulaSet.remove(formula.getCode());
            ((ImageView) v).setImageResource(R.drawable.gwc);
            v.setOnClickListener(clickListener);
            resetCountTextView();
        }
    };
}
