/*
 * Shows the recipes of one type as a two-column list. A show-tag object, either regional or normal
 * as the intent asks, supplies the title and the data, and createFormulaArray pairs that data into
 * rows for FormulaAdapter. Unless beginner mode is on, a background thread re-reads the data every
 * 2 seconds while the activity is started and posts the new rows to the UI thread; onDestroy ends
 * that loop. In beginner mode the list instead ignores touches, and a GuideView highlights one
 * item. The saved app_style setting picks the AppStyle that restyles the screen once the adapter
 * exists.
 */
package com.britelin.minicooker.activity.formula_activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.britelin.minicooker.R;
import com.britelin.minicooker.activity.base.IncludeActivity;
import com.britelin.minicooker.activity.config_activity.style.AppStyle;
import com.britelin.minicooker.activity.config_activity.style.AppStyleFactory;
import com.britelin.minicooker.activity.formula_activity.help.FormulaActivityNormalShowTag;
import com.britelin.minicooker.activity.formula_activity.help.FormulaActivityRegionalShowTag;
import com.britelin.minicooker.activity.formula_activity.help.FormulaActivityShowTag;
import com.britelin.minicooker.adapter.FormulaAdapter;
import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.ext.view.GuideView;
import com.britelin.minicooker.listener.GuideViewHViewOnClickListener;
import com.britelin.minicooker.manager.FormationManager;
import com.britelin.minicooker.pojo.FormulaInterface;

import java.util.ArrayList;
import java.util.List;

public class FormulaActivity extends IncludeActivity {
    /**
     * Taken from the "typeId" intent extra, which is null when the extra is absent. It is passed
     * as-is to getData and to the adapter.
     */
    String  typeId;

    //普通状态
    //地区的状态
    boolean isRegional=false;

    /**
     * 引导页面模式
     */
    private boolean isBeginnerModel;
    /**
     * 引导页面模式下 引导View
     */

    GuideView guideView;

    GuideViewHViewOnClickListener hViewOnClickListener = new GuideViewHViewOnClickListener() {
        @Override
        public void onClick(GuideView guideView, MotionEvent event) {

        }
    };


    /**
     * 展示数据
     */
    FormulaActivityShowTag showTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_formula);
        super.onCreate(savedInstanceState);

        //type_id
        typeId= getIntent().getStringExtra("typeId");
        //是否引导模式
        isBeginnerModel = getIntent().getBooleanExtra("isBeginnerModel",false);
        //是否地区模式
        isRegional = getIntent().getBooleanExtra("isRegional",false);
        // The isRegional extra picks the tag class. Title, the first load and every refresh all go
        // through this one object.
        if (isRegional){
            showTag=new FormulaActivityRegionalShowTag(this);
        }else {
            showTag=new FormulaActivityNormalShowTag(this);
        }
        //展示 title
        showTag.showTag();
        //load 类型数据
        showTag.flush(()->{
            List<FormulaInterface> formulaInterfaces = showTag.getData(typeId);
            adapter.formulaInterfaceList = createFormulaArray(formulaInterfaces);
            adapter.notifyDataSetChanged();
        });

        // Runs before the style call because show_FormulaActivity_style writes into adapter.
        init();
        DBHelper dbHelper=DBHelper.getInstance(this);
        FormationManager formationManager=new FormationManager(dbHelper);
        // Reads the stored app_style value and lets the factory map it to a style object.
        String style = formationManager.getFormation("app_style").value;
        AppStyle appStyle = AppStyleFactory.getAppStyleInstance(style);
        appStyle.show_FormulaActivity_style(this);

        // Created after init(), yet the delayed task posted there can still use it: that task goes
        // through this thread's Handler, so it runs only after onCreate has returned.
        guideView=new GuideView(this);
    }

    //listview
    public FormulaAdapter adapter;

    /**
     * Loop flag for refreshRunnable. It is set to true just before the thread starts and cleared
     * in onDestroy.
     */
    boolean threadState;
    Thread refreshThread;
    public void init(){

        List<FormulaInterface> formulaInterfaces = showTag.getData(typeId);
        final ListView listView = (ListView) findViewById(R.id.listView);
        adapter = new FormulaAdapter(this,createFormulaArray(formulaInterfaces),typeId);
        adapter.setIsBeginnerModel(isBeginnerModel);
        listView.setAdapter(adapter);
        //定时刷新线程
        if (!isBeginnerModel){
            refreshThread=new Thread(refreshRunnable);
            threadState=true;
            refreshThread.start();
        }
        // Runs 400 ms later on the UI thread, after onCreate has returned. It does something only
        // in beginner mode.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isBeginnerModel){
                    //把listView事件阻断
                    listView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Returning true consumes every touch, so the list neither scrolls nor
                            // reacts to taps while the guide is shown.
                            return true;
                        }
                    });
                    // Highlights the view that the adapter stored under key "0" in showMapViews,
                    // and shows the tip text beside it.
                    guideView.setHighView(adapter.showMapViews.get("0"));
                    guideView.setGuideViewHViewOnClickListener(hViewOnClickListener);
                    guideView.setTipContent("选择想要的菜品种类！");
                    guideView.show(false);
                }

            }
        },400);
    }


    /**
     * Static, so its value is shared by every FormulaActivity instance. The refresh loop skips its
     * work while it is false.
     */
    static boolean isStart=false;
    @Override
    protected void onStart() {
        super.onStart();
        isStart=true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStart=false;
    }

    @Override
    protected void onDestroy() {
        // Clearing the flag ends the refresh loop after its current sleep, up to 2 s later. The
        // thread itself is not interrupted.
        threadState=false;
        super.onDestroy();
    }

    /**
     * Packs entries two per row, in order, and an odd count leaves the last row's second slot
     * null. Example: 5 entries give rows [0,1], [2,3], [4,null], while an empty list gives no
     * rows.
     */
    public List<FormulaInterface[]> createFormulaArray(List<FormulaInterface> formulaEntryList) {
        List<FormulaInterface[]> formulaEntryArrays = new ArrayList<>();
        for(int i = 0; i < formulaEntryList.size(); i += 2) {
            FormulaInterface[] array = new FormulaInterface[2];
            if(formulaEntryList.size() > i) {
                array[0] = formulaEntryList.get(i);
            } else {
                break;
            }
            if(formulaEntryList.size() > i + 1) {
                array[1] = formulaEntryList.get(i + 1);
            }
            formulaEntryArrays.add(array);
        }
        return formulaEntryArrays;
    }


    /**
     * Reads the data off the main thread. Swapping the list and notifying are posted to the UI
     * thread together.
     */
    Runnable refreshRunnable=new Runnable() {
        @Override
        public void run() {
            while (threadState){
                //睡眠多时间
                try {
                    // An interrupt is only printed, and the loop keeps running while threadState
                    // is true.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // While the activity is stopped the loop still sleeps and polls but reads no data.
                if (!isStart){
                    continue;
                }
                // The data is read on this background thread. Only the list swap and the notify
                // are posted to the UI thread, so this loop never changes the adapter from another
                // thread.
                List<FormulaInterface> formulaInterfaces = showTag.getData(typeId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.formulaInterfaceList = createFormulaArray(formulaInterfaces);
                        adapter.notifyDataSetChanged();
                    }
                });
            }

        }

    };
}
