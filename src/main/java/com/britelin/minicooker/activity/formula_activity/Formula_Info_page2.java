/*
 * Shows one recipe's cooking page. It loads the recipe named by the "f_id" extra, scales its spice
 * amounts to the dish weight typed in, and builds the preparation, plating and cooking sections
 * from database rows. Two timers share the time text and the start, pause and reset buttons: a
 * ReadyTimer picked from the preparation time buttons, and a static CookingTimer for the cooking
 * steps. isSelectedCooking decides which of the two those buttons act on. A background version
 * check can replace the stored recipe and rerun init, and in beginner mode a chain of GuideView
 * listeners walks through each section in turn.
 */
package com.britelin.minicooker.activity.formula_activity;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.britelin.minicooker.R;
import com.britelin.minicooker.activity.base.IncludeActivity;
import com.britelin.minicooker.activity.base.TimeListenerActivity;
import com.britelin.minicooker.activity.config_activity.style.AppStyle;
import com.britelin.minicooker.activity.config_activity.style.AppStyleFactory;
import com.britelin.minicooker.activity.formula_activity.help.CookingTimer;
import com.britelin.minicooker.activity.formula_activity.help.DynamicCreateView;
import com.britelin.minicooker.activity.formula_activity.help.Formula_Info_page2_Util;
import com.britelin.minicooker.activity.formula_activity.help.ReadyTimer;
import com.britelin.minicooker.activity.formula_activity.help.ShanshuoReady;
import com.britelin.minicooker.adapter.SpiceGroupAdapter;
import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.ext.view.GuideView;
import com.britelin.minicooker.ext.view.MyScrollView;
import com.britelin.minicooker.listener.GuideViewHViewOnClickListener;
import com.britelin.minicooker.listener.OkHttpResponseListener;
import com.britelin.minicooker.manager.FormationManager;
import com.britelin.minicooker.manager.FormulaManager;
import com.britelin.minicooker.manager.ReadyManager;
import com.britelin.minicooker.manager.SpiceGroupManager;
import com.britelin.minicooker.pojo.Cooking;
import com.britelin.minicooker.pojo.Formula;
import com.britelin.minicooker.pojo.Placing;
import com.britelin.minicooker.pojo.Ready;
import com.britelin.minicooker.pojo.Spice;
import com.britelin.minicooker.pojo.SpiceGroup;
import com.britelin.minicooker.pojo.UserInfo;
import com.britelin.minicooker.util.AndroidTools;
import com.britelin.minicooker.util.LogUtil;
import com.britelin.minicooker.util.XmjsTools;
import com.britelin.minicooker.util2.CacheRead;
import com.britelin.minicooker.util2.JsonToFormulaBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Response;

public class Formula_Info_page2 extends TimeListenerActivity {

    /**
     * Static, so one cooking timer is shared by every instance of this page. It stays null until
     * initCooking(View) creates it, which is why the reset and destroy paths check it for null;
     * the start and pause paths rely on isSelectedCooking, which is only set after creation.
     */
    static CookingTimer timer = null;//定时器，计时用的

    private SQLiteDatabase db;
    private String formulaId;//从前一个页面传递过来的食谱ID
    protected Formula formula = null;//当前的食谱
    private List<SpiceGroup> groupList;//当前的调料集合
    private FormulaManager manager;//食谱操作的Manager
    private SpiceGroupManager groupManager;//食谱操作的调料的Manager
    private ReadyManager readyManager;//准备界面的Manager
    private ReadyTimer readyTimer;
    /**
     * True after initCooking(View) has built a cooking timer, false again after
     * resetTimeAndShanshuo or resetCookingTimeButton.
     */
    private boolean isSelectedCooking = false;//默认不选中焯饪的计数
    /**
     * Stays unset when the recipe has no timed cooking step, and the guide checks for that.
     */
    Button cookerStartButton;//开始烹饪按钮，只有一个，点击这个按钮，开始焯饪计时，暂停和继续按钮都修改为这个按钮的操作

    /**
     * One slot per ready-time entry. An entry written as "null" leaves its slot null, and a blank
     * ready time leaves the array unset.
     */
    private Button readyTimeButtons[];

    private List<LinearLayout> readyItemList = new ArrayList<LinearLayout>();
    private List<LinearLayout> cookingItemList = new ArrayList<LinearLayout>();
    /**
     * Filled by initCooking(); initCooking(View) refuses to build a timer while it is empty.
     */
    private List<Cooking> cookingList = new ArrayList<Cooking>();//定时器的时候需要这个集合

    /**
     * Replaced in initList, where the previous adapter is passed to the new one; resetList works
     * on whichever adapter the list view holds.
     */
    public SpiceGroupAdapter spiceGroupAdapter = new SpiceGroupAdapter();


    //默认颜色
    public int defaultTextColor;//默认待机中的颜色
    /**
     * These colours stay 0 until the app style sets them. Each builder treats 0 as unset and keeps
     * the view's own colour, initShanshuo falls back to fixed colours, and only defaultBgColor is
     * applied by resetTimeAndShanshuo even when it is 0.
     */
    public int cookingLayoutColor;//焯饪的颜色
    public int defaultBgColor;//默认背景颜色
    public int defaultButtonTextColor;//默认的按钮文本颜色
    public int defaultButtonRes;//默认的按钮样式

    public UserInfo userinfo;

    /**
     * Read from the "isBeginnerModel" extra; when true, initList starts the guide and the formula
     * image is not loaded.
     */
    private boolean isBeginnerModel;//是否开启新手提示
    /**
     * Created in initList and set back to null when the user leaves beginner mode at the last
     * guide step.
     */
    GuideView guideView;//新手模式的引导视图
    Formula_Info_page2_Util formula_info_page2_util;
    MyScrollView myScrollView = null;//页面主体的滚动视图
    /**
     * Only index 1 is used: an offset set once in onStartFun and subtracted whenever the guide
     * scrolls a section into view.
     */
    public int[] appBarLayoutWh = new int[2];//导航栏的宽和高

    //===============================================================动画效果
    ShanshuoReady placingShanshuo;
    /**
     * Built by initShanshuo once the style colours are known; the cooking-step button stops
     * cookingShanshuo when timing begins.
     */
    ShanshuoReady cookingShanshuo;

    //点击确定重量按钮以后的引导
    GuideViewHViewOnClickListener button_dish_weightGuideViewHViewOnClickListener = new GuideViewHViewOnClickListener() {

        // Second guide step, reached from the confirm-weight button: moves the highlight to the
        // spice list and hands on to the preparation step.
        @Override
        public void onClick(GuideView guideView, MotionEvent event) {
            guideView.dismiss();
            guideView.setHighView(findViewById(R.id.lv_formula_info_page2));
            guideView.setTipContent("这是计算获得的调料信息！");
            guideView.setAssistHighViews(null);
            guideView.setNextListener(spiceNextGuideViewHViewOnClickListener);
            guideView.show(false);
        }
    };

    //点击进入到准备页面
    GuideViewHViewOnClickListener spiceNextGuideViewHViewOnClickListener = new GuideViewHViewOnClickListener() {

        // The preparation section's window position is read now, and after 100 ms the view scrolls
        // to that y minus appBarLayoutWh[1]. For example, a section at y 900 with an offset of 180
        // scrolls to 720. User scrolling stays off until the guide appears one second later, so
        // the highlight matches where the section ends up.
        @Override
        public void onClick(final GuideView newGuideView, MotionEvent event) {
            newGuideView.dismiss();
            final LinearLayout readyLayout = (LinearLayout) findViewById(R.id.readyMainLayout);
            int[] location = new int[2];
            readyLayout.getLocationInWindow(location);
            newGuideView.setHighView(readyLayout);
            newGuideView.setTipContent("请按照准备步骤依次准备！");
            newGuideView.setNextListener(readyNextGuideViewHViewOnClickListener);
            myScrollView.setScroll(false);
            myScrollView.postDelayed(() -> {
                myScrollView.smoothScrollTo(0, location[1] - appBarLayoutWh[1]);
                new Handler().postDelayed(() -> {
                    newGuideView.show(false);
                    myScrollView.setScroll(true);
                }, 1000);
            }, 100);
        }
    };

    //点击开始定时按钮
    GuideViewHViewOnClickListener readyNextGuideViewHViewOnClickListener = new GuideViewHViewOnClickListener() {

        // Highlights the first ready-time button as the main target and every other one as an
        // assist view, all advancing with the same listener. With no buttons, or a null first
        // slot, it calls the listener that normally follows a tap on the start button, so the
        // guide jumps straight to the plating step.
        @Override
        public void onClick(final GuideView guideView, MotionEvent event) {
            guideView.dismiss();
            guideView.setIsNext(false);

            if (readyTimeButtons == null || readyTimeButtons.length == 0 || readyTimeButtons[0] == null) {
                time_startGuideViewHViewOnClickListener.onClick(guideView, null);
                return;
            } else {
                if (readyTimeButtons.length > 0) {
                    guideView.setHighView(readyTimeButtons[0]);
                    guideView.setGuideViewHViewOnClickListener(readyTimeButtonsGuideViewHViewOnClickListener);
                }
                if (readyTimeButtons.length > 1) {
                    View[] views = new View[readyTimeButtons.length - 1];
                    GuideViewHViewOnClickListener[] listeners = new GuideViewHViewOnClickListener[readyTimeButtons.length - 1];
                    for (int i = 1; i < readyTimeButtons.length; i++) {
                        listeners[i - 1] = readyTimeButtonsGuideViewHViewOnClickListener;
                        views[i - 1] = readyTimeButtons[i];
                    }
                    guideView.setAssistHighViews(views);
                    guideView.setAssistHighViewsListener(listeners);
                }
                guideView.setTipContent("点击定时按钮");
                guideView.show(true);
            }

        }
    };

    //点击接下来的引导内容
    GuideViewHViewOnClickListener readyTimeButtonsGuideViewHViewOnClickListener = new GuideViewHViewOnClickListener() {

        // Reached when a ready-time button is tapped; points at the start button, with the time
        // text as an assist view.
        @Override
        public void onClick(GuideView guideView, MotionEvent event) {
            guideView.dismiss();
            guideView.setHighView(findViewById(R.id.time_start));
            guideView.setGuideViewHViewOnClickListener(time_startGuideViewHViewOnClickListener);
            guideView.setTipContent("点击开始按钮，定时器可以辅助计时！");
            guideView.setAssistHighViews(new View[]{findViewById(R.id.textTime)});
            guideView.show(true);
        }
    };

    //点击接下去的引导内容
    GuideViewHViewOnClickListener time_startGuideViewHViewOnClickListener = new GuideViewHViewOnClickListener() {

        // Reached after the start button is tapped, or directly when there are no ready-time
        // buttons; highlights the plating section and offers a next control.
        @Override
        public void onClick(GuideView guideView, MotionEvent event) {
            guideView.dismiss();
            guideView.setHighView(findViewById(R.id.placingLayout));
            guideView.setTipContent("按照摆放步骤摆放有助于接下来炒菜噢！");
            guideView.setNextListener(placingLayoutNextListener);
            guideView.show(true);
        }
    };

    //点击引导内容的下一步
    GuideViewHViewOnClickListener placingLayoutNextListener = new GuideViewHViewOnClickListener() {

        // The scroll target adds the current scroll to the button's window y, then subtracts the
        // offset and 100 more. For example, scroll 720 + y 600 − 180 − 100 gives 1040. The tap
        // listener is set right after posting, before the delayed show.
        @Override
        public void onClick(GuideView guideView, MotionEvent event) {
            guideView.dismiss();
            // With no cooking timer button, the guide skips straight to the cooking step.
            if (cookerStartButton == null) {
                cookerStartButtonGuideViewHViewOnClickListener.onClick(guideView, null);
                return;
            }
            int[] location = new int[2];
            cookerStartButton.getLocationInWindow(location);
            guideView.setHighView(cookerStartButton);
            guideView.setTipContent("点击开始炒菜按钮！");
            myScrollView.setScroll(false);
            myScrollView.postDelayed(() -> {
                myScrollView.smoothScrollTo(0, myScrollView.getScrollY() + location[1] - appBarLayoutWh[1] - 100);
                new Handler().postDelayed(() -> {
                    guideView.show(false);
                    myScrollView.setScroll(true);
                }, 1000);
            }, 100);
            guideView.setGuideViewHViewOnClickListener(cookerStartButtonGuideViewHViewOnClickListener);
        }
    };

    /**
     * Last step: highlights the cooking section. Its relabelled next control destroys the guide
     * and clears the field, which ends beginner mode.
     */
    GuideViewHViewOnClickListener cookerStartButtonGuideViewHViewOnClickListener = new GuideViewHViewOnClickListener() {

        @Override
        public void onClick(GuideView guideView, MotionEvent event) {
            guideView.dismiss();
            guideView.setHighView(findViewById(R.id.cookingLayout));
            guideView.setTipContent("跟随闪烁步骤和定时器时间开始炒菜步骤！");
            guideView.setNextText("离开新手模式");
            guideView.setNextListener(new GuideViewHViewOnClickListener() {

                @Override
                public void onClick(GuideView guideView, MotionEvent event) {
                    guideView.destroy();
                    Formula_Info_page2.this.guideView = null;
                }
            });
            guideView.show(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_formula_info_page2);
        super.onCreate(savedInstanceState);
        // Keeps the screen on for as long as this page's window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        myScrollView = (MyScrollView) findViewById(R.id.bodyLayout);

        // Readable database used by every query this page passes db to.
        db = DBHelper.getInstance(this).getReadableDatabase();
        isBeginnerModel = getIntent().getBooleanExtra("isBeginnerModel", false);

        //新开线程请求服务器更新版本
        new Thread(() -> {
            // Builds a request from the stored username, token and recipe id, and skips the check
            // when no user is stored.
            UserInfo info = IncludeActivity.getUserInfo(Formula_Info_page2.this);
            if (info != null) {
                Map<String, String> map = new HashMap<>();
                map.put("username", info.getUsername());
                map.put("token", info.getToken());
                map.put("f_id", getIntent().getStringExtra("f_id"));
                String httpPost = AndroidTools.httpPost("https://www.recipes.example/app/client/formulaVersion", map);
                // The digits-only match keeps Integer.valueOf to numeric replies. With local
                // version 3, a reply of "5" requests the update and a reply of "3" does not; the
                // check is also skipped while formula is still null.
                if (httpPost != null && formula != null && httpPost.matches("\\d+") && formula.getVersion() < Integer.valueOf(httpPost)) {
                    formula_info_page2_util.updateServerFormula(Formula_Info_page2.this, getIntent().getStringExtra("f_id"), formula.getCode(), updateServerFormulaCallback);
                }
            }
        }).start();


        init();
        // init has already called finish when the recipe is missing, so styling and the remaining
        // setup must not run on a null formula.
        if (formula == null) return;

        // The stored app_style value selects the AppStyle that applies this page's colours.
        String style = new FormationManager(DBHelper.getInstance(this)).getFormation("app_style").value;


        AppStyle styleInstance = AppStyleFactory.getAppStyleInstance(style);
        styleInstance.show_formula_page_style(this);

        userinfo = IncludeActivity.getUserInfo(this);
        //初始化一个总界面
        new Formula_Info_page2_comment(Formula_Info_page2.this, db);

    }

    //初始化方法
    void init() {
        // Can run more than once: onCreate calls it, and the server update callback calls it again
        // on the UI thread. For that reason the section builders clear their layouts before
        // filling them.
        formula_info_page2_util = new Formula_Info_page2_Util(this);
        manager = new FormulaManager(DBHelper.getInstance(this));
        groupManager = new SpiceGroupManager(DBHelper.getInstance(this));
        readyManager = new ReadyManager(DBHelper.getInstance(this));

        formulaId = getIntent().getStringExtra("f_id");
        String weight = getIntent().getStringExtra("weight");

        formula = manager.findFormulaById(formulaId);//取得食谱

        //没找到就关闭
        if (formula == null) {
            finish();
            return;
        }

        EditText editValue = (EditText) findViewById(R.id.edit_dish_weight_value);//重量
        // A weight passed by the caller overrides the recipe's default weight; initList later
        // compares the field with the default to decide whether to rescale.
        if (weight == null) {
            editValue.setText(formula.getDefaultWeight() + "");
        } else {
            editValue.setText(weight);
        }

        // Posted so it runs after onCreate returns; initList reads the weight just written into
        // the field.
        new Handler().post(() -> {
            initList();
            myScrollView.scrollTo(0, 0);
        });


        // Posted rather than run inline so it runs after onCreate has applied the app style,
        // which sets the default colours these builders read. initReady must run before
        // initCooking, because initReady clears readyLayout and initCooking may append cooking
        // steps to it.
        new Handler().post(() -> {
            initReadyTime();
            initReady();
            initPlacing();
            initCooking();
            initInfoAndListener();
            initShanshuo();
            myScrollView.scrollTo(0, 0);
        });
        TextView title = (TextView) findViewById(R.id.title);//名称
        title.setText(formula.getName());

        // The image file name is the recipe code plus ".jpg".
        if (!isBeginnerModel) {
            final ImageView imageView = (ImageView) findViewById(R.id.formulaImageView);//图片
            // isSync tells whether the callback runs on the calling thread. Otherwise the Glide
            // load and the scroll are moved onto the UI thread.
            CacheRead.setFormulaPrimevalImageAddTextWatermark(formula.getCode() + ".jpg", (file, bytes, isSync) -> {
                if (isSync) {
                    Glide.with(Formula_Info_page2.this).load(file).into(imageView);
                } else {
                    Formula_Info_page2.this.runOnUiThread(() -> {
                        try {
                            Glide.with(Formula_Info_page2.this).load(file).into(imageView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                }
                // Returns to the top in both branches, always on the UI thread.
                runOnUiThread(() -> myScrollView.scrollTo(0, 0));
            });
        }

        TextView material = (TextView) findViewById(R.id.material);//用料
        material.setText(formula.getMaterial());
        // A done or unspecified action recomputes the spices. Returning true consumes every
        // action, so the keyboard's default handling never runs.
        editValue.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_DONE) {
                resetList();
            }
            return true;//立刻终结事件
        });
    }

    //初始化点击事件等等
    public void initInfoAndListener() {
        // Each shared timer button branches on isSelectedCooking, so whichever timer was chosen
        // last receives start, pause and reset.
        Button button_dish_weight = (Button) findViewById(R.id.button_dish_weight);
        button_dish_weight.setOnClickListener(v -> resetList());

        findViewById(R.id.time_reset).setOnClickListener(v -> {
            if (isSelectedCooking) {//是烹饪计时器
                // resetCookingTimeButton rebuilds the cooking timer, and resetTimeAndShanshuo then
                // stops it, repaints the rows and clears the flag, leaving no timer selected.
                Formula_Info_page2.this.resetCookingTimeButton(v);
                resetTimeAndShanshuo();
            } else {
                // The ready branch rewinds the ready timer but keeps it selected.
                if (readyTimer != null) {
                    readyTimer.reset();
                }
                ((Button) findViewById(R.id.time_suspend)).setText("暂停");
            }
        });

        //开始定时
        findViewById(R.id.time_start).setOnClickListener(v -> {
            if (isSelectedCooking) {
                // Reached only while isSelectedCooking is true, which initCooking(View) sets after
                // creating the timer.
                Formula_Info_page2.timer.start();
            } else if (readyTimer != null) {
                readyTimer.start();
            }
        });

        //暂停和继续定时
        findViewById(R.id.time_suspend).setOnClickListener(v -> {
            Button b = (Button) v;
            if (isSelectedCooking) {
                Formula_Info_page2.this.suspendCookingTimeButton(v);
            } else if (readyTimer != null) {
                // Pause is ignored until the ready timer has started. Here the label follows
                // isState after the toggle, whereas the cooking branch picks its label before
                // toggling.
                if (!readyTimer.isStart()) return;
                readyTimer.continueOrSuspend();
                if (readyTimer.isState()) {
                    b.setText("暂停");
                } else {
                    b.setText("继续");
                }
            }
        });
    }

    //初始化准备时间的按钮
    public void initReadyTime() {
        // The raw entry is stored as each button's tag so the click handler can rebuild a timer
        // from it. Every entry is parsed with Integer.parseInt, both for the label and for the
        // timer.
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.readyTimeButtonLayout);
        mainLayout.removeAllViews();

        String readyTime = formula.getReadyTime();
        if (readyTime == null || readyTime.trim().equals("")) {
            return;
        }
        String[] readyTimeArray = XmjsTools.split(readyTime, ",");

        readyTimeButtons = new Button[readyTimeArray.length];

        for (int i = 0; i < readyTimeArray.length; i++) {
            String s = readyTimeArray[i];
            if (s != null && !"null".equals(s)) {
                readyTimeButtons[i] = DynamicCreateView.addItemButton("定时：" + XmjsTools.timeToTimeString(Integer.parseInt(s), "分", "秒"),
                        mainLayout, 1,
                        this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (defaultButtonTextColor != 0) {
                    readyTimeButtons[i].setTextColor(defaultButtonTextColor);
                }
                if (defaultButtonRes != 0) {
                    readyTimeButtons[i].setBackgroundResource(defaultButtonRes);
                }
                AndroidTools.setMargin(readyTimeButtons[i], 0, 15, 5, 5);
                readyTimeButtons[i].setTag(s);
                // A tap stops any running timer and blinking, clears isSelectedCooking and selects
                // a fresh ReadyTimer for this entry; time_start then starts it.
                readyTimeButtons[i].setOnClickListener(view -> {
                    resetTimeAndShanshuo();
                    TextView timeTextView = (TextView) findViewById(R.id.textTime);
                    Button b = (Button) view;
                    readyTimer = new ReadyTimer();
                    String surplusTime = b.getTag().toString();
                    readyTimer.initReadyTimer(Integer.parseInt(surplusTime), timeTextView, Formula_Info_page2.this);
                });
            }
        }
    }

    //停止焯饪时间计时
    public void resetCookingTimeButton(View v) {
        // The flag is cleared first because initCooking(View) returns at once while it is set.
        // Whatever stopping the old timer returns is handed to the new timer as its view.
        isSelectedCooking = false;
        initCooking(Formula_Info_page2.timer.stop());
        ((Button) findViewById(R.id.time_suspend)).setText("暂停");
    }

    //暂停和继续焯饪时间计时
    public void suspendCookingTimeButton(View v) {
        // The label is chosen from the state before continueOrSuspend toggles it: isState true
        // shows 继续, false shows 暂停.
        Button b = (Button) v;
        if (Formula_Info_page2.timer.isState()) {
            b.setText("继续");
        } else {
            b.setText("暂停");
        }
        Formula_Info_page2.timer.continueOrSuspend();
    }

    //当菜品重量发生变化的时候，重新计算调料集合
    Set<String> constSpiceSet = new HashSet<>();

    /**
     * Fetches the spice groups again and scales each spice by a factor computed from the recipe's
     * default weight and the given weight. A spice whose default value is 0 has its name added to
     * constSpiceSet. It is still scaled on that call, but from the next call on every spice with
     * that name is left unscaled.
     */
    void getFormulaByDishWeight(Integer dishWeightValue) {
        double p = XmjsTools.getPercentage(formula.getDefaultWeight(), dishWeightValue);

        groupList = groupManager.findGroupByFormulaId(db, formulaId);
        for (SpiceGroup spiceGroup : groupList) {
            List<Spice> spiceList = spiceGroup.getSpiceList();
            for (Spice spice : spiceList) {
                if (constSpiceSet.contains(spice.getName())) continue;
                if (spice.getDefaultValue() == 0) {
                    constSpiceSet.add(spice.getName());
                }
                Formula_Info_page2_Util.changeSpicePercentage(spice, p);
            }
        }
    }

    /**
     * Runs from a posted task in init. It rescales only when the field differs from the default
     * weight as text, so "500" against a default of 500 keeps the stored amounts, while "0500" is
     * rescaled.
     */
    public void initList() {
        if (isBeginnerModel) {
            // The guide highlights the weight field with an empty tap handler. The material text
            // is a passive assist view, and the confirm button is the assist view that advances to
            // the spice step.
            guideView = new GuideView(this);
            guideView.isClickGoDown(false);
            guideView.setHighView(findViewById(R.id.edit_dish_weight_value));
            guideView.setGuideViewHViewOnClickListener((guideView, event) -> {

            });
            guideView.setTipContent("录入您主菜的重量！然后点击确定按钮");
            guideView.setAssistHighViews(new View[]{findViewById(R.id.material), findViewById(R.id.button_dish_weight)});
            guideView.setAssistHighViewsListener(new GuideViewHViewOnClickListener[]{null, button_dish_weightGuideViewHViewOnClickListener});
        }

        ListView listView = (ListView) findViewById(R.id.lv_formula_info_page2);//配料
        groupList = groupManager.findGroupByFormulaId(db, formulaId);

        EditText editText = (EditText) findViewById(R.id.edit_dish_weight_value);
        String value = editText.getText().toString();

        if (!value.equals(formula.getDefaultWeight().toString())) {
            getFormulaByDishWeight(Integer.parseInt(value));
        }
        // The adapter is attached on the UI thread. The previous adapter is handed to the new one,
        // and the beginner guide is shown only after the list has content.
        runOnUiThread(() -> {
            spiceGroupAdapter = new SpiceGroupAdapter(Formula_Info_page2.this, groupList, spiceGroupAdapter);
            listView.setAdapter(spiceGroupAdapter);
            if (isBeginnerModel) {
                guideView.show(false);
            }

        });
    }

    /**
     * Called from the confirm button and the keyboard action. It hides the keyboard and rejects a
     * blank weight with a message. Otherwise it rescales and pushes the new groups into the
     * adapter already on the list, which initList must have attached.
     */
    public void resetList() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

        EditText editText = (EditText) findViewById(R.id.edit_dish_weight_value);
        String value = editText.getText().toString();
        if (value.trim().equals("")) {
            XmjsTools.messageShow(Formula_Info_page2.this, "没有填写重量", "请录入菜品重量！");
            return;
        }
        getFormulaByDishWeight(Integer.parseInt(value));
        ListView listView = (ListView) findViewById(R.id.lv_formula_info_page2);
        spiceGroupAdapter = (SpiceGroupAdapter) listView.getAdapter();
        spiceGroupAdapter.spiceGroupList = groupList;
        spiceGroupAdapter.notifyDataSetChanged();
    }

    //初始化准备界面的已有的内容
    public void initReady() {
        // Adds one text row per Ready record, in the order the manager returns them.
        List<Ready> readyList = ReadyManager.findReadyListByFormulaId(db, formulaId);
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.readyLayout);
        mainLayout.removeAllViews();

        for (int i = 0; i < readyList.size(); i++) {
            Ready ready = readyList.get(i);
            insertReadyView(ready, mainLayout);
        }
    }

    /**
     * 动态插入一个view到view
     *
     * @param ready
     * @param mainLayout
     */
    private void insertReadyView(Ready ready, LinearLayout mainLayout) {
        // Shared by initReady and initCooking: a wrap-width, 20dip text row with a 10-pixel bottom
        // margin, coloured with defaultTextColor when set.
        TextView tes = DynamicCreateView.addTextView(ready.getContent(), mainLayout, 0, this);
        ((LayoutParams) tes.getLayoutParams()).bottomMargin = 10;
        tes.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        ((LayoutParams) tes.getLayoutParams()).width = LayoutParams.WRAP_CONTENT;

        if (defaultTextColor != 0) {
            tes.setTextColor(defaultTextColor);
        }
    }

    /*
     *初始化定时器
     */
    public void initCooking(View v) {
        // Does nothing while a cooking timer is selected or when there are no cooking steps.
        // resetTimeAndShanshuo must run before the flag is set, because it clears
        // isSelectedCooking; the cooking button passes the cooking layout as v.
        if (isSelectedCooking) {
            return;
        }
        if (cookingList.size() == 0) {
            return;
        }
        TextView timeTextView = (TextView) findViewById(R.id.textTime);
        Formula_Info_page2.timer = new CookingTimer();
        resetTimeAndShanshuo();
        Formula_Info_page2.timer.initCookingTimer(cookingList, timeTextView, v, this);
        isSelectedCooking = true;
    }

    //停止定时器，停止闪烁
    public void resetTimeAndShanshuo() {
        // Stops the ready timer, and the cooking timer only if it has started. It then repaints
        // every cooking row with defaultBgColor, clears the selection and restores the pause
        // label.
        if (readyTimer != null) {
            readyTimer.stop();
        }
        if (Formula_Info_page2.timer != null && Formula_Info_page2.timer.isStart()) {
            Formula_Info_page2.timer.stop();
        }
        for (LinearLayout v : cookingItemList) {
            v.setBackgroundColor(defaultBgColor);
        }
        isSelectedCooking = false;
        ((TextView) findViewById(R.id.time_suspend)).setText("暂停");

    }

    //初始化摆饪步骤
    public void initPlacing() {
        // With no plating steps, a single message is shown. Otherwise a left-aligned header is
        // followed by one left-aligned row per step, all with zero margins.
        List<Placing> placingList = manager.findPlacingListByFormulaId(db, formulaId);
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.placingLayout);
        mainLayout.removeAllViews();

        if (placingList.size() == 0) {
            TextView t = DynamicCreateView.addTextView("当前菜谱没有烹饪步骤，完成前面的步骤即可成功！", mainLayout, 10, this);
            if (defaultTextColor != 0) {
                t.setTextColor(defaultTextColor);
            }
            return;
        }
        TextView t = DynamicCreateView.addTextView("开火前按照顺序摆好！", mainLayout, 1, this);

        t.setGravity(Gravity.LEFT);
        AndroidTools.setMargin(t, 0, 0, 0, 0);
        if (defaultTextColor != 0) {
            t.setTextColor(defaultTextColor);
        }

        for (int i = 0; i < placingList.size(); i++) {
            Placing placing = placingList.get(i);
            TextView itemContentTextView = DynamicCreateView.addTextView(placing.getContent(), mainLayout, 1, this);

            itemContentTextView.setGravity(Gravity.LEFT);
            AndroidTools.setMargin(itemContentTextView, 0, 0, 0, 0);
            if (defaultTextColor != 0) {
                itemContentTextView.setTextColor(defaultTextColor);
            }
        }
    }

    //初始化焯饪的步骤
    public void initCooking() {
        // Step times are summed for the start button's label. When there are no steps, or their
        // times sum to 0, a message replaces the timer and any untimed steps move into the
        // preparation list as Ready rows, leaving cookerStartButton unset.
        cookingList = manager.findCookingListByFormulaId(db, formulaId);
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.cookingLayout);
        mainLayout.removeAllViews();

        int cookingTimeSum = 0;
        for (Cooking cooking : cookingList) {
            cookingTimeSum += cooking.getCookingTime();
        }

        if (cookingList.size() == 0 || cookingTimeSum == 0) {
            TextView t = DynamicCreateView.addTextView("当前菜谱没有烹饪步骤，完成前面的步骤即可成功！", mainLayout, 10, this);
            if (defaultButtonTextColor != 0) {
                t.setTextColor(defaultButtonTextColor);
            }
            LinearLayout readyLayout = (LinearLayout) findViewById(R.id.readyLayout);
            for (int i = 0; i < cookingList.size(); i++) {
                Cooking cooking = cookingList.get(i);

                Ready ready = new Ready(null, cooking.getContent());
                insertReadyView(ready, readyLayout);
            }
            return;
        }

        final Button button = DynamicCreateView.addItemButton("开始炒菜计时（共耗时:" + XmjsTools.timeToTimeString(cookingTimeSum, "分", "秒") + "）", mainLayout, 1,
                this);
        cookerStartButton = button;

        if (defaultButtonTextColor != 0) {
            button.setTextColor(defaultButtonTextColor);
        }
        if (defaultButtonRes != 0) {
            button.setBackgroundResource(defaultButtonRes);
        }
        AndroidTools.setMargin(button, 10, 10, 10, 10);
        // A tap selects the cooking timer, or keeps the existing one when it is already selected.
        // It then stops the cooking section's blinking and starts the timer.
        button.setOnClickListener(v -> {
            initCooking(mainLayout);
            cookingShanshuo.stop();

            Formula_Info_page2.timer.start();

        });

        //这个代码是添加 每一个计时步骤项的步骤
        for (int i = 0; i < cookingList.size(); i++) {
            // Each step becomes a row with a fire-level badge and the step text. Rows go into
            // cookingItemList so resetTimeAndShanshuo can repaint them.
            Cooking cooking = cookingList.get(i);
            //插入火候
            String fire = cooking.findFire();
            LinearLayout itemLayout = DynamicCreateView.addItemLinearLayout(mainLayout, this);
            LayoutParams params = (LayoutParams) itemLayout.getLayoutParams();
            params.bottomMargin = 10;

            TextView fireTextView = DynamicCreateView.addTextView(fire, itemLayout, 0, this);
            fireTextView.setTextSize(20);
            params = (LayoutParams) fireTextView.getLayoutParams();
            // The badge is twice the text size wide, in pixels; for example, a 40-pixel text size
            // gives an 80-pixel badge.
            params.width = (int) (fireTextView.getTextSize() * 2);

            // 小火 gets a yellow badge with black text, 中火 orange with black text, and 大火 red with
            // white text. Any other value keeps fireColor 0, a transparent background.
            int fireColor = 0;
            if ("小火".equals(fire)) {
                fireColor = Color.YELLOW;
                fireTextView.setTextColor(Color.BLACK);
            } else if ("中火".equals(fire)) {
                fireTextView.setTextColor(Color.BLACK);
                fireColor = Color.parseColor("#FF8800");
            } else if ("大火".equals(fire)) {
                fireTextView.setTextColor(Color.WHITE);
                fireColor = Color.RED;
            }
            fireTextView.setBackgroundColor(fireColor);
            //插入每一项的内容
            TextView cookerTextView = DynamicCreateView.addTextView(cooking.getContent(), itemLayout, 0, this);
            if (defaultTextColor != 0) {
                cookerTextView.setTextColor(defaultTextColor);
            }
            cookerTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            ((LayoutParams) cookerTextView.getLayoutParams()).width = LayoutParams.WRAP_CONTENT;

            cookingItemList.add(itemLayout);
        }
    }

    /**
     * Stops both timers; the cooking timer lives in a static field, so it is not tied to this
     * instance.
     */
    @Override
    protected void onDestroy() {
        LogUtil.w(this, "调味页面,销毁");
        readyItemList = new ArrayList<LinearLayout>();
        if (readyTimer != null) {
            readyTimer.stop();
        }
        if (Formula_Info_page2.timer != null) {
            Formula_Info_page2.timer.stop();
        }
        finish();
        super.onDestroy();
    }


    /**
     * Refreshes userinfo each time the page becomes visible, and onTimeout sends it with the stay
     * record.
     */
    @Override
    protected void onStart() {
        LogUtil.w(this, "onStart用户进入烹饪页面");
        userinfo = IncludeActivity.getUserInfo(this);
        onStartFun();
        super.onStart();
    }

    /**
     * A selected cooking timer whose isState is true is restarted. Otherwise the app bar offset is
     * computed once as 1.5 times the app bar height, so 120 gives 180; it stays 0 until the first
     * such call.
     */
    public void onStartFun() {
        if (isSelectedCooking && Formula_Info_page2.timer.isState()) {
            Formula_Info_page2.timer.reStart();
        } else if (appBarLayoutWh[1] == 0) {
            appBarLayoutWh[1] = (int) (AndroidTools.getWH(findViewById(R.id.mainAppBarLayout))[1] * (1.5));
        }
    }

    /*
     *此方法是=实现炒菜中的闪烁提醒
     */
    private void initShanshuo() {
        // Builds two blinkers with a 500 argument, each cycling between 0 and a colour. The
        // plating section's parent uses yellow and the cooking section uses green, and both use
        // cookingLayoutColor when the style sets it. It runs last among the posted builders, after
        // initCooking has filled the cooking section.
        int oldBgColor = Color.parseColor("#ffff00");
        if (cookingLayoutColor != 0) {
            oldBgColor = cookingLayoutColor;
        }
        placingShanshuo = new ShanshuoReady(500, new int[]{0, oldBgColor});
        placingShanshuo.setViewGroupList(new ViewGroup[]{(ViewGroup) findViewById(R.id.placingLayout).getParent()});
        placingShanshuo.setOldColorList(new int[]{oldBgColor});

        oldBgColor = Color.parseColor("#00b050");// 宝石绿
        if (cookingLayoutColor != 0) {
            oldBgColor = cookingLayoutColor;
        }
        cookingShanshuo = new ShanshuoReady(500, new int[]{0, oldBgColor});
        cookingShanshuo.setViewGroupList(new ViewGroup[]{(ViewGroup) findViewById(R.id.cookingLayout)});
        cookingShanshuo.setOldColorList(new int[]{oldBgColor});


    }

    //更新内容后执行的回调方法
    OkHttpResponseListener updateServerFormulaCallback = new OkHttpResponseListener() {
        // Runs with the server's reply to the update request, and a body-read failure ends it
        // without changes. The "bean" entry of the JSON is stored through updateFormula, and the
        // field is reloaded from the database; the local variable formula shadows the field, hence
        // the qualified name. init then reruns on the UI thread so every section reflects the new
        // recipe.
        @Override
        public void onResponse(Call call, Response response) {
            String body = null;
            try {
                body = response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            JsonToFormulaBean jsonToFormulaBeanUtil = new JsonToFormulaBean(body, "bean", false);
            Formula formula = jsonToFormulaBeanUtil.getFormula();
            FormulaManager manager = new FormulaManager(DBHelper.getInstance(Formula_Info_page2.this));
            manager.updateFormula(formula);
            Formula_Info_page2.this.formula = Formula_Info_page2.this.manager.findFormulaById(formulaId);
            Formula_Info_page2.this.runOnUiThread(() -> {
                init();
            });
        }
    };

    /**
     * Records the stay time under the recipe code and the page name, with the user refreshed in
     * onStart.
     */
    @Override
    public void onTimeout(final int minutes) {
        Log.e("---", "停留超过 " + minutes + "分钟了 oh my god！");
        manager.stayTimeRecord(this.formula.getCode(), "菜谱页面", minutes, userinfo);
    }

    /**
     * The time length this page reports to TimeListenerActivity.
     */
    @Override
    public int getTimeLength() {
        return 1;
    }

}
