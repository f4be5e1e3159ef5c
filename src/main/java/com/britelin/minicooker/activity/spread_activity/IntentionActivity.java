/*
 * A form that collects a name, a phone number and a province, city and district pick, then submits
 * them as an intention. initData prepares the city picker, opens a writable database and creates
 * one Intention that every submit reuses. submit copies the form into that object, validates it
 * and sends it with the member id from the cached "MEMBER_INFO" formation. A successful response
 * replaces the stored "INTENTION_INFO" entry with its "data" object. Every server outcome shows an
 * alert whose only button closes the screen and opens an external URL.
 */
package com.britelin.minicooker.activity.spread_activity;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;
import com.lljjcoder.style.citylist.Toast.ToastUtils;
import com.lljjcoder.style.citypickerview.CityPickerView;
import com.britelin.minicooker.R;
import com.britelin.minicooker.activity.base.FilterLoginActivity;
import com.britelin.minicooker.activity.spread_activity.manager.IntentionManager;
import com.britelin.minicooker.activity.spread_activity.pojo.Intention;
import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.listener.ActivityConstrains;
import com.britelin.minicooker.listener.OnDialogSelectedListener;
import com.britelin.minicooker.listener.OnResultJsonListener;
import com.britelin.minicooker.manager.FormationManager;
import com.britelin.minicooker.pojo.Formation;
import com.britelin.minicooker.pojo.Member;
import com.britelin.minicooker.util.AndroidTools;
import com.britelin.minicooker.util.CheckUtil;
import com.britelin.minicooker.util.XmjsTools;

public class IntentionActivity extends FilterLoginActivity implements ActivityConstrains {
    EditText nameEdit;
    EditText phoneEdit;
    Button selectCity;
    Button submitButton;

    IntentionActivity that;

    /**
     * These seed the picker's first position. Each selection overwrites them, so the next time the
     * picker opens it starts at the last choice.
     */
    private String defaultProvinceName = "广东省";
    private String defaultCityName = "深圳市";
    private String defaultDistrict = "龙华区";

    /**
     * Created with the activity, but it is only usable after init(this) in initData.
     */
    CityPickerView mCityPickerView = new CityPickerView();

    SQLiteDatabase db;
    Intention intention;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intention);
        findViews();
        setListeners();
        initData();
    }

    @Override
    public void findViews() {
        nameEdit = (EditText) findViewById(R.id.name);
        phoneEdit = (EditText) findViewById(R.id.phone);
        selectCity = (Button) findViewById(R.id.selectCity);
        submitButton = (Button) findViewById(R.id.submit);
    }

    @Override
    public void setListeners() {
        selectCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wheel();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    public void initData() {
        mCityPickerView.init(this);
        that = this;
        // This class declares its own db field, which shadows the one inherited from the base
        // activity; every call in this class uses the writable one opened here.
        db = DBHelper.getInstance(this).getWritableDatabase();
        intention = new Intention();
    }

    private void wheel() {
        // Three linked wheels with five visible items each, all cyclic, using the custom item
        // layout, and with the setShowGAT option turned on.
        CityConfig cityConfig = new CityConfig.Builder()
                .title("选择城市")
                .visibleItemsCount(5)//显示的条目数
                .province(defaultProvinceName)
                .city(defaultCityName)
                .district(defaultDistrict)
                .provinceCyclic(true)
                .cityCyclic(true)
                .districtCyclic(true)
                .setCityWheelType(CityConfig.WheelType.PRO_CITY_DIS)
                .setCustomItemLayout(R.layout.item_city)
                .setCustomItemTextViewId(R.id.item_city_name_tv)
                .setShowGAT(true)
                .build();
        mCityPickerView.setConfig(cityConfig);
        mCityPickerView.setOnCityItemClickListener(new OnCityItemClickListener() {
            @Override
            public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
                defaultProvinceName = province.getName();
                defaultCityName = city.getName();
                defaultDistrict = district.getName();

                // Builds a space-separated label with a trailing space, for example "广东省 深圳市 龙华区
                // ". This label becomes the button text, and submit reads it back as the address.
                StringBuilder tip = new StringBuilder(20);
                if (province != null) {
                    tip.append(province.getName()).append(" ");
                }
                if (city != null) {
                    tip.append(city.getName()).append(" ");
                }
                if (district != null) {
                    tip.append(district.getName()).append(" ");
                }
                selectCity.setText(tip.toString());
            }

            @Override
            public void onCancel() {
                ToastUtils.showLongToast(that, "已取消");
            }
        });
        mCityPickerView.showCityPicker();
    }

    private void submit() {
        // The form values are copied into intention before validation, because checkForm reads
        // from the object, not from the views.
        intention.setName(nameEdit.getText().toString());
        intention.setPhone(phoneEdit.getText().toString());
        intention.setAddress(selectCity.getText().toString());
        Formation f = FormationManager.getFormation("MEMBER_INFO", db);
        // Without a stored member formation, a new empty Member is used, and its getId() result is
        // sent as the member id.
        Member m = f == null ? new Member() : JSON.parseObject(f.value, Member.class);

        // The checks run in order: name, phone, address, then login. The first failure shows a
        // prompt and nothing is sent.
        if (checkForm()) {
            IntentionManager.submitIntention(intention, m.getId(), userInfo, new OnResultJsonListener() {
                @Override
                public void listener(boolean success, JSONObject result) {
                    if (success) {
                        // Deleting before inserting keeps a single "INTENTION_INFO" entry across
                        // repeated submits.
                        FormationManager.deleteByKey("INTENTION_INFO", db);
                        FormationManager.insert("INTENTION_INFO", result.getJSONObject("data").toJSONString(), db);
                        runOnUiThreadMessage("提交成功", "您好，我们已收到您的意向信息，稍后会有工作人员与您联系！您可以浏览下我们的宝贝详情页！");
                    } else if (result == null) {
                        runOnUiThreadMessage("错误！", "登录信息有误，请重新登录！");
                    } else {
                        runOnUiThreadMessage("错误！", result.getString("message"));
                    }
                }
            }, db);
        }
    }

    private boolean checkForm() {
        if (!CheckUtil.notNull(intention.getName())) {
            XmjsTools.messageShow(that, "提示", "请输入姓名！");
            return false;
        }

        if (!CheckUtil.isPhone(intention.getPhone())) {
            XmjsTools.messageShow(that, "提示", "请输入正确手机号码！");
            return false;
        }

        if (!CheckUtil.notNull(intention.getAddress())) {
            XmjsTools.messageShow(that, "提示", "请输入城市信息！");
            return false;
        }

        // Login is checked last, so a user who is logged out still sees missing-field prompts
        // first.
        if (userInfo==null) {
            XmjsTools.messageShow(that, "提示", "当前您的状态未登录！");
            return false;
        }
        return true;
    }

    private void runOnUiThreadMessage(final String title, final String message) {
        // The server callback's alert is posted to the UI thread before it is shown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XmjsTools.showAlterDialog(that, title, message, new String[]{"确定"}, new OnDialogSelectedListener() {
                    @Override
                    public void selectedListener(int which) {
                        // Success and error alerts alike close this screen and then open the
                        // external URL.
                        finish();
                        AndroidTools.openURL("http://www.vendor.example/app/openTaobao", that);
                    }
                });
            }
        });
    }
}
