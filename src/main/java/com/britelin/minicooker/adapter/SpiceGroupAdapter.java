/*
 * Binds a list of SpiceGroup rows to a ListView. Each row shows the group name and a nested
 * ListView whose SpiceAdapter receives the group's spices, paired two per entry. Row backgrounds
 * alternate between two colors copied from an earlier adapter. Every getView call records the
 * parent ViewGroup for its position and hands all recorded parents to a ShanshuoReady, which
 * startShanshuo and stopShanshuo then drive.
 */
package com.britelin.minicooker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.britelin.minicooker.R;
import com.britelin.minicooker.activity.formula_activity.help.ShanshuoReady;
import com.britelin.minicooker.pojo.Spice;
import com.britelin.minicooker.pojo.SpiceGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SpiceGroupAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * Maps each position to the parent passed into getView for it; only the first parent seen for
     * a position is kept.
     */
    private Map<Integer, ViewGroup> parentMap;

    public List<SpiceGroup> spiceGroupList;
    /**
     * Background colors for even and odd positions. Both stay null with the no-arg constructor, so
     * getView then sets no background.
     */
    private Integer[] itemColor = new Integer[2];

    private ShanshuoReady shanshuo = null;

    public SpiceGroupAdapter() {
    }

    /**
     * Copies the row colors of oldAdapter, so oldAdapter must not be null. The ShanshuoReady is
     * created fresh with 500 and the colors transparent and #dcdee0.
     */
    public SpiceGroupAdapter(Context context, List<SpiceGroup> spiceGroupList, SpiceGroupAdapter oldAdapter) {
        this.context = context;
        Integer[] oldItemColor = oldAdapter.itemColor;
        setItemColor(oldItemColor[0], oldItemColor[1]);
        this.layoutInflater = LayoutInflater.from(this.context);
        this.spiceGroupList = spiceGroupList;
        parentMap = new HashMap<>();
        shanshuo = new ShanshuoReady(500, new int[]{Color.TRANSPARENT, Color.parseColor("#dcdee0")});
    }

    /**
     * Always calls stop before start, so every call goes through the same stop-then-start
     * sequence.
     */
    public void startShanshuo() {
        shanshuo.stop();
        shanshuo.start();

    }

    public void stopShanshuo() {
        shanshuo.stop();
    }

    @Override
    public int getCount() {
        return this.spiceGroupList.size();
    }

    @Override
    public SpiceGroup getItem(int position) {
        return this.spiceGroupList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    public void setItemColor(Integer color1, Integer color2) {
        this.itemColor[0] = color1;
        this.itemColor[1] = color2;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SpiceGroup spiceGroup = this.getItem(position);
        View spiceGroupLayoutView = layoutInflater.inflate(R.layout.list_item_spice_group, null);
        if (this.itemColor[0] != null) {
            // Even positions use itemColor[0] and odd ones itemColor[1]; for position 3, 3 % 2 is
            // 1, so itemColor[1] is used.
            int bgColor = position % 2 != 1 ? this.itemColor[0] : this.itemColor[1];
            spiceGroupLayoutView.setBackgroundColor(bgColor);
        }
        TextView titleView = spiceGroupLayoutView.findViewById(R.id.list_item_spcie_group_title);
        titleView.setText(spiceGroup.getName());

        ListView itemListView = spiceGroupLayoutView.findViewById(R.id.item_list_spice);
        itemListView.setDivider(null);

        // The nested list gets its own adapter, built from this group's spices grouped two by two.
        SpiceAdapter spiceAdapter = new SpiceAdapter(this.context, this.createSpiceArray(spiceGroup.getSpiceList()));
        itemListView.setAdapter(spiceAdapter);

        // 添加父亲给闪烁效果提供支持
        if (!parentMap.containsKey(position)) {
            parentMap.put(position, parent);
        }
        // Rebuilds the full parent array on every call, in the HashMap's key order, so the helper
        // always holds every parent recorded so far.
        Set<Integer> keySet = parentMap.keySet();
        ViewGroup[] allParent = new ViewGroup[parentMap.size()];
        int index = 0;
        for (Integer key : keySet) {
            allParent[index] = parentMap.get(key);
            index++;
        }
        shanshuo.setViewGroupList(allParent);

        return spiceGroupLayoutView;
    }

    /**
     * Packs spices into two-element arrays in order. With 5 spices the result is [s0,s1], [s2,s3],
     * [s4,null], so for an odd count the last pair has a null second slot. An empty list yields an
     * empty result.
     */
    private List<Spice[]> createSpiceArray(List<Spice> spiceList) {
        List<Spice[]> result = new ArrayList<>();
        // 每次加2个spice
        for (int i = 0; i < spiceList.size(); i += 2) {
            Spice[] tmpSpiceAry = new Spice[2];
            if (spiceList.size() <= i) {
                break;
            }
            tmpSpiceAry[0] = spiceList.get(i);
            if (spiceList.size() > i + 1) {
                tmpSpiceAry[1] = spiceList.get(i + 1);
            }
            result.add(tmpSpiceAry);
        }
        return result;
    }
}
