// Stand-in for the lljjcoder city picker library (com.lljjcoder), which no registry serves here.
package com.lljjcoder.style.citypickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;
import com.lljjcoder.style.citylist.utils.CityListLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog with three lists (province, city, district). "确定" reports the chosen three to the
 * listener, "取消" or back reports onCancel.
 */
public class CityPickerView {
    private Context context;
    private CityConfig config = new CityConfig.Builder().build();
    private OnCityItemClickListener listener;
    private List<ProvinceBean> provinces;
    private Wheel provinceWheel, cityWheel, districtWheel;

    public void init(Context context) {
        this.context = context;
        CityListLoader.getInstance().loadProData(context);
    }

    public void setConfig(CityConfig config) {
        this.config = config;
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        this.listener = listener;
    }

    public void showCityPicker() {
        provinces = new ArrayList<>();
        for (ProvinceBean p : CityListLoader.getInstance().getProListData()) {
            if (config.isShowGAT() || !p.isGat()) {
                provinces.add(p);
            }
        }
        if (provinces.isEmpty()) {
            return;
        }
        LinearLayout row = new LinearLayout(context);
        provinceWheel = new Wheel(row, () -> showCities(0));
        cityWheel = new Wheel(row, () -> showDistricts(0));
        districtWheel = new Wheel(row, null);
        List<String> names = new ArrayList<>();
        for (ProvinceBean p : provinces) {
            names.add(p.getName());
        }
        provinceWheel.set(names, config.getProvince());
        showCities(-1);
        // Unlike the library, which shows the three columns as scrolling wheels in a popup window,
        // this stub shows them as ListViews in an AlertDialog, and a row is chosen by tapping it.
        new AlertDialog.Builder(context)
                .setTitle(config.getTitle())
                .setView(row)
                .setPositiveButton("确定", (d, w) -> {
                    if (listener != null) {
                        ProvinceBean p = province();
                        CityBean c = city();
                        listener.onSelected(p, c, c == null || c.getDistrictList().isEmpty() ? null : c.getDistrictList().get(districtWheel.selected));
                    }
                })
                .setNegativeButton("取消", (d, w) -> cancel())
                .setOnCancelListener(d -> cancel())
                .show();
    }

    private void cancel() {
        if (listener != null) {
            listener.onCancel();
        }
    }

    private ProvinceBean province() {
        return provinces.get(provinceWheel.selected);
    }

    private CityBean city() {
        List<CityBean> cities = province().getCityList();
        return cities.isEmpty() ? null : cities.get(cityWheel.selected);
    }

    /** fills the city list; select -1 picks the configured city */
    private void showCities(int select) {
        List<String> names = new ArrayList<>();
        for (CityBean c : province().getCityList()) {
            names.add(c.getName());
        }
        cityWheel.set(names, select < 0 ? config.getCity() : null);
        showDistricts(select);
    }

    private void showDistricts(int select) {
        List<String> names = new ArrayList<>();
        CityBean c = city();
        if (c != null) {
            for (DistrictBean d : c.getDistrictList()) {
                names.add(d.getName());
            }
        }
        districtWheel.set(names, select < 0 ? config.getDistrict() : null);
    }

    /** one list column; the selected row is highlighted */
    private class Wheel {
        final ListView listView;
        final List<String> names = new ArrayList<>();
        final ArrayAdapter<String> adapter;
        int selected;

        Wheel(LinearLayout row, Runnable onChange) {
            listView = new ListView(context);
            adapter = new ArrayAdapter<String>(context, config.getCustomItemLayout(), config.getCustomItemTextViewId(), names) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    v.setBackgroundColor(position == selected ? Color.parseColor("#DDDDDD") : Color.TRANSPARENT);
                    return v;
                }
            };
            listView.setAdapter(adapter);
            listView.setOnItemClickListener((parent, view, position, id) -> {
                selected = position;
                adapter.notifyDataSetChanged();
                if (onChange != null) {
                    onChange.run();
                }
            });
            int height = (int) (config.getVisibleItemsCount() * 44 * context.getResources().getDisplayMetrics().density);
            row.addView(listView, new LinearLayout.LayoutParams(0, height, 1));
        }

        void set(List<String> list, String name) {
            names.clear();
            names.addAll(list);
            selected = Math.max(0, name == null ? 0 : names.indexOf(name));
            adapter.notifyDataSetChanged();
            listView.setSelection(selected);
        }
    }
}
