/*
 * Lists the recipes of one formula type, grouped by a row of big types across the top and a list
 * of sub types at the side, flags each recipe the formula manager already holds for that type as
 * paid, and removes those recipes from the shopping cart. onCreate runs findViews, setListeners
 * and initData in that order, and initData reads the type cache, builds the big type row, loads
 * the first big type's children and selects the first sub type. Every selection goes through
 * selectedType, which rebuilds the recipe list, refreshes the single reused adapter, closes the
 * loading dialog and deletes the paid codes from the cart. selectedType also stores the chosen id
 * in selectedTypeId so that onRestart can reload the same type.
 */
package com.britelin.minicooker.activity.formula_activity;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.britelin.minicooker.R;
import com.britelin.minicooker.adapter.ShopingAdapter;
import com.britelin.minicooker.adapter.ShopingTypeAdapter;
import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.ext.view.BadgeView;
import com.britelin.minicooker.listener.ActivityConstrains;
import com.britelin.minicooker.manager.FormulaEntryManager;
import com.britelin.minicooker.manager.FormulaManager;
import com.britelin.minicooker.manager.ShoppingCartManager;
import com.britelin.minicooker.pojo.Formula;
import com.britelin.minicooker.pojo.FormulaEntry;
import com.britelin.minicooker.pojo.FormulaType;
import com.britelin.minicooker.util.AndroidTools;
import com.britelin.minicooker.util.XmjsTools;
import com.britelin.minicooker.util2.CacheRead;

import java.util.ArrayList;
import java.util.List;

public class ShopingActivity extends AppCompatActivity implements ActivityConstrains{
    Button countButton;
    ListView formulaListView,typeListView;
    /**
     * Holds this for the anonymous click listener, where this means the listener; it is set in
     * initData, and that has run before any click can arrive.
     */
    ShopingActivity that;
    /**
     * Stays null until the first selectedType call creates the adapter; later calls only swap its
     * list.
     */
    ShopingAdapter shopingAdapter = null;
    ShopingTypeAdapter shopingTypeAdapter;
    FormulaManager formulaManager;
    FormulaEntryManager formulaEntryManager;
    LayoutInflater layoutInflater;
    ShoppingCartManager shoppingCartManager= null;

    LinearLayout bigTypeLayout;
    String[] bigTypeList;
    CacheRead cacheRead = new CacheRead();
    ProgressDialog progressDialog = null;
    String bigTypeName = null;
    /**
     * The last sub type id given to selectedType; onRestart reloads it.
     */
    String selectedTypeId = null;
    List<Formula> list;
    /**
     * Rebuilt on each selectedType call with the codes that are both listed and already held, then
     * deleted from the cart.
     */
    List<String> readyDeleteShoppingCarCodes;
    public BadgeView badgeView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_shoping);
        super.onCreate(savedInstanceState);
        // Must come first because setListeners and initData both use the view fields it fills.
        findViews();
        setListeners();
        initData();
        if(bigTypeList==null){
            return;
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloading the current type picks up changes made while another activity was in front,
        // such as recipes bought from the cart.
        selectedType(selectedTypeId);
        shopingAdapter.notifyDataSetChanged();
    }

    @Override
    public void findViews() {
        countButton = findViewById(R.id.countButton);
        typeListView = findViewById(R.id.lvType);
        formulaListView = findViewById(R.id.lvMain);
        bigTypeLayout = findViewById(R.id.bigTypeLayout);
    }

    @Override
    public void setListeners() {
        typeListView.setOnItemClickListener(typeListViewItemClickListener);
        countButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidTools.showActivity(that,ShoppingCarActivity.class);
            }
        });
    }

    @Override
    public void initData() {
        that = this;
        layoutInflater = LayoutInflater.from(this);
        // All three managers share the DBHelper instance returned by getInstance.
        formulaManager = new FormulaManager(DBHelper.getInstance(this));
        formulaEntryManager = new FormulaEntryManager(DBHelper.getInstance(this));
        //初始化购物车按钮
        ShoppingCartManager cartCountManager = new ShoppingCartManager(DBHelper.getInstance(this));
        //获得购物车的数量
        Integer count = cartCountManager.findShoppingCartCount();
        badgeView = new BadgeView(this);
        badgeView.setTargetView(countButton);
        badgeView.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
        // Shows the cart count read once here, at the top right of the count button.
        badgeView.setBadgeCount(count);
        typeListView.setDivider(null);
        //读取配方类型缓存
        cacheRead.readFormulaTypeListCache();
        bigTypeList = cacheRead.getBigTypeList();
        shoppingCartManager = new ShoppingCartManager(DBHelper.getInstance(this));
        //显示加载进度
        progressDialog = XmjsTools.showProgressDialog(this,"加载列表中","请等待。。。。");
        initBigTypeLayout();
        //获得类型数据
        List<FormulaType> formulaTypeList = cacheRead.getBigTypeFirstChilden();
        // With no big types the row has no children, so the activity closes before it reads a
        // first sub type.
        if(bigTypeLayout.getChildAt(0)==null){
            finish();
            return;
        }
        // Highlights the first big type by default, matching the sub types from
        // getBigTypeFirstChilden.
        TextView textView = bigTypeLayout.getChildAt(0).findViewById(R.id.textView);

        textView.setBackgroundResource(R.drawable.textview_border);
        textView.setTextColor(Color.BLUE);
        shopingTypeAdapter = new ShopingTypeAdapter(this,formulaTypeList);
        typeListView.setAdapter(shopingTypeAdapter);
        // Selects the first sub type; concatenating with an empty string turns an id such as 7
        // into "7".
        selectedType(shopingTypeAdapter.getItem(0).getId()+"");
    }

    /**
     * 初始化大类别布局
     */
    public void initBigTypeLayout(){
        TextView textView;
        View view;
        // Adds one inflated view per big type name, in list order, so child 0 is the first name
        // that initData highlights.
        for(String bigType: bigTypeList){
            view = layoutInflater.inflate(R.layout.navigation_image_text_view,null);
            textView = view.findViewById(R.id.textView);
            textView.setText(bigType);
            bigTypeLayout.addView(view);
            // The image file name is the type name plus ".jpg", so "Soup" looks up "Soup.jpg".
            cacheRead.setBigTypeImage(this, textView,bigType+".jpg");
            view.setOnClickListener(v -> {
                //处理点击
                resetBigTypeLayoutBackground(bigTypeLayout);
                TextView textView1 = v.findViewById(R.id.textView);
                textView1.setBackgroundResource(R.drawable.textview_border);
                textView1.setTextColor(Color.BLUE);
                bigTypeName = textView1.getText().toString();
                List<FormulaType> formulaTypeList = cacheRead.getBigTypeChildren(bigTypeName);
                shopingTypeAdapter = new ShopingTypeAdapter(this,formulaTypeList);
                typeListView.setAdapter(shopingTypeAdapter);
                // Requires the tapped big type to have at least one child, since item 0 is
                // selected at once.
                selectedType(shopingTypeAdapter.getItem(0).getId()+"");
            });
        }
    }

    /**
     * 恢复默认状态
     * @param bigTypeLayout
     */
    private void resetBigTypeLayoutBackground(ViewGroup bigTypeLayout){
        View temp;
        TextView textView;
        // Undoes the highlight on every child: a transparent background and black text.
        for(int i=0;i<bigTypeLayout.getChildCount();i++){
            temp = bigTypeLayout.getChildAt(i);
            textView = temp.findViewById(R.id.textView);
            textView.setBackgroundColor(Color.TRANSPARENT);
            textView.setTextColor(Color.BLACK);
        }
    }

    /**
     * 列表点击事件
     */
    AdapterView.OnItemClickListener typeListViewItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //重置所有条目的背景
            for(int i = 0; i<parent.getCount();i++){
                if(parent.getChildAt(i)!=null ){
                    parent.getChildAt(i).setBackgroundResource(R.drawable.border2);
                }
            }
            view.setBackgroundResource(R.drawable.textview_white);
            // The tapped row's tag, read as a string, is taken as the sub type id.
            selectedType(view.getTag().toString());
        }
    };

    /**
     * 对选中的类别做数据显示
     * @param IdStr 类别id
     */
    private void selectedType(String IdStr){
        selectedTypeId = IdStr;
        //初始化购物车要清除的条目
        readyDeleteShoppingCarCodes = new ArrayList<>();
        //查找配方类型已经拥有的条目
        List<Formula> haveFormulaArray = formulaManager.findFormulaByType(IdStr,null);
        // Every entry of the type is listed; haveFormulaArray only decides which of them are
        // flagged.
        List<FormulaEntry> allFormula = formulaEntryManager.findFormulaEntryByType(IdStr,null,null);
        list = new ArrayList<>(allFormula.size());
        for(FormulaEntry formulaEntry:allFormula){
            Formula formula = new Formula();
            formula.setCode(formulaEntry.getCode());
            formula.setName(formulaEntry.getName());
            // Linear search by code that stops at the first match; a null result from
            // findFormulaByType leaves every entry unflagged.
            for (int j = 0;haveFormulaArray!=null &&j<haveFormulaArray.size();j++){
                Formula tempForumula = haveFormulaArray.get(j);
                if(formula.getCode().equals(tempForumula.getCode())){
                    // With entries A, B and C and held formulas [B], only B is flagged, and the
                    // cart deletion gets ["B"].
                    formula.isPay = true;
                    //处理购物车
                    readyDeleteShoppingCarCodes.add(formula.getCode());
                    break;
                }
            }
            list.add(formula);
        }
        if(shopingAdapter==null){
            shopingAdapter = new ShopingAdapter(this,list);
            formulaListView.setDivider(null);
            formulaListView.setAdapter(shopingAdapter);
        }else{
            shopingAdapter.setFormulaList(list);
            shopingAdapter.notifyDataSetChanged();
        }
        // Runs on every selection; after the first call the dialog is already closed.
        progressDialog.dismiss();
        // Passes an empty array when nothing in this type is held.
        shoppingCartManager.deleteShoppingCart(readyDeleteShoppingCarCodes.toArray(new String[readyDeleteShoppingCarCodes.size()]));
    }

}
