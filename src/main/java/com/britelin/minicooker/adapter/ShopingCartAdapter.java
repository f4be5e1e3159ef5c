/*
 * Shows the stored shopping cart entries, each row with a checkbox, name, code, remote image and a
 * delete icon. Parallel arrays sized to the list (checkedArray, checkBoxes, deleteImgs) track
 * per-row state and views; init rebuilds them all and clears every selection, so it must follow
 * any change to the list. Toggling a row updates a count of checked rows in the given TextView and
 * keeps the two select-all boxes in step: unchecking any row clears them, and checking the last
 * unchecked row sets them. A row's delete icon removes that entry from store and list, and
 * deleteImgShow toggles whether those icons are visible.
 */
package com.britelin.minicooker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.britelin.minicooker.R;
import com.britelin.minicooker.activity.formula_activity.ShopingActivity;
import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.manager.ShoppingCartManager;
import com.britelin.minicooker.pojo.ShoppingCart;
import com.britelin.minicooker.util.XmjsTools;

import java.util.List;

public class ShopingCartAdapter extends BaseAdapter {


    List<ShoppingCart> list;
    LayoutInflater layoutInflater;
    /**
     * Needs at least two checkboxes; indexes 0 and 1 are always set together, except init, which
     * only resets index 0.
     */
    CheckBox[] allCheckBoxes;
    ShoppingCartManager shoppingCartManager;
    /**
     * Shows the number of checked rows, as counted by resetSumPrice.
     */
    TextView sumPriceTextView;
    /**
     * One flag per list entry, aligned by index with list; public so callers can read the
     * selection.
     */
    public boolean[] checkedArray;
    public CheckBox[] checkBoxes;
    ImageView[] deleteImgs;
    /**
     * Whether rows show their delete icon; reset to hidden on each reload.
     */
    public boolean initIsShowDeleteImg=false;
    Context context;
    public ShopingCartAdapter(Context context, CheckBox[] allCheckBoxes, TextView tongji) {
        this.allCheckBoxes =allCheckBoxes;
        this.sumPriceTextView=tongji;
        this.layoutInflater = LayoutInflater.from(context);
        shoppingCartManager = new ShoppingCartManager(DBHelper.getInstance(context));
        this.context = context;
        reLoadList();
    }

    public  String[] getCheckCodes(){
       // Unchecked positions stay null in this array before it goes to XmjsTools.trim; for
       // example, flags [true,false,true] give [code0,null,code2].
       String[] codes = new String[checkedArray.length];
        for (int i = 0; i <codes.length ; i++) {
            if(checkedArray[i]){
               codes[i] =   list.get(i).getFormulaCode();
            }
        }
        return XmjsTools.trim(codes);
    }
    public void reLoadList(){
        // The list is replaced from the store, then init resizes the parallel arrays to the new
        // size and clears selection, and the badge shows the new size.
        list = shoppingCartManager.findShoppingCartList();
        initIsShowDeleteImg=false;
        init();
        resetCountTextView();
    }
    private void resetCountTextView(){
        Context context = this.layoutInflater.getContext();
        // Other contexts skip the badge update.
        if(context instanceof ShopingActivity)
        ((ShopingActivity) context).badgeView.setBadgeCount(list.size());
    }

    public void init(){
        //初始化总条目为false
        allCheckBoxes[0].setChecked(false);
        //初始化所有的选框对象
        checkBoxes = new CheckBox[list.size()];
        //初始化所有的删除按钮对象
        deleteImgs = new ImageView[list.size()];
        //初始化所有的状态为false
        checkedArray= new boolean[list.size()];
        for (int i = 0; i < checkedArray.length; i++) {
           checkedArray[i]=false;
        }
    }

    View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the row position set in getView, so it indexes the list as last drawn.
            int i = (Integer) v.getTag();
            // The entry is deleted from the store by code and the same position is removed from
            // the in-memory list, without reloading from the store.
            shoppingCartManager.deleteShoppingCartByCode(list.get(i).getFormulaCode()
            );
            list.remove(i);
            notifyDataSetChanged();
            // init then sizes the arrays to the shorter list and clears every selection, so
            // resetSumPrice shows 0 and all rows come back unchecked.
            init();
            resetSumPrice();
            allCheckBoxes[0].setChecked(false);
            allCheckBoxes[1].setChecked(false);
        }
    };
    public void deleteImgShow() {

        // Flips visibility of every delete icon; the redraw applies it to all rows.
        if (initIsShowDeleteImg) {
            initIsShowDeleteImg= false;
        } else {
            initIsShowDeleteImg= true;
        }
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return  list.size();
    }

    @Override
    public ShoppingCart getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Inflated with a null parent and anew on every call; checkBoxes and deleteImgs keep the
        // last view drawn at each position.
        View vi = layoutInflater.inflate(R.layout.list_item_shopping_cart,null);
        final ShoppingCart shoppingCart = getItem(position);
        CheckBox checkBox = (CheckBox)vi.findViewById(R.id.checkbox);
        checkBox.setTag(shoppingCart);
        // The listener is set before setChecked below, so a saved checked flag fires
        // checkedChanged on redraw, which writes the same value back and recounts.
        checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkedChanged(position,isChecked);
            }
        });
        checkBoxes[position] = checkBox;
        TextView textViewName = (TextView)vi.findViewById(R.id.textViewName);
        textViewName.setText(shoppingCart.getFormulaName());
        //配方编号
        TextView textViewCode = (TextView)vi.findViewById(R.id.textViewCode);
        textViewCode.setText(shoppingCart.getFormulaCode());
        ImageView imageView = (ImageView) vi.findViewById(R.id.image);
        Glide.with(context).load("http://cdn.example/imagesDir/" + shoppingCart.getFormulaCode() + ".jpg_150x150.jpg").into(imageView);
        //采购删除
        ImageView deleteImg = (ImageView)vi.findViewById(R.id.deleteImg);
        deleteImg.setTag(position);
        deleteImg.setOnClickListener(deleteListener);
        deleteImgs[position] = deleteImg;
        if(initIsShowDeleteImg){
            deleteImg.setVisibility(View.VISIBLE);
        }else {
            deleteImg.setVisibility(View.INVISIBLE);
        }
        checkBox.setChecked(checkedArray[position]);
        return vi;
    }


    /**
     * Counts the true flags; for example, [true,false,true] shows 2.
     */
    private void resetSumPrice(){
        int result =0;
        for (boolean isChecked : checkedArray) {
            if(isChecked){
                result +=1;
            }
        }
        sumPriceTextView.setText(result+"");
    }
    private void checkedChanged(Integer pos,boolean isChecked){

        // Example: with three rows and the first two checked, checking the third makes
        // isAllChecked true and both select-all boxes are set.
        checkedArray[pos]=isChecked;
        if(!isChecked){
            //如果取消，那么全选也取消。
        allCheckBoxes[0].setChecked(isChecked);
        allCheckBoxes[1].setChecked(isChecked);
        }else {
            //如果选中，那么看看是不是全部被选中了。
            if( isAllChecked(checkedArray)) {
                allCheckBoxes[0].setChecked(isChecked);
                allCheckBoxes[1].setChecked(isChecked);
            }
        }
        resetSumPrice();
    }


    /**
     * An empty array counts as all checked, since the loop finds no false entry.
     */
    public static boolean isAllChecked(boolean[] checkedArray){
        for (boolean isChecked : checkedArray) {
            if(!isChecked) {
                return false;
            }
        }

        return true;

    }

}
