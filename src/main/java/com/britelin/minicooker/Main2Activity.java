/*
 * Screen that lists the formula types matching the "type" intent extra, two per row, applies the
 * saved app_style theme and, in beginner mode, shows a guide over the first item. onCreate does
 * all the work. It queries FormulaTypeManager, pairs the results through createFormulaTypeArray
 * and hands the rows and the isBeginnerModel and isRegional extras to the adapter. It then applies
 * the theme and schedules the guide.
 */
package com.britelin.minicooker;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;

import com.britelin.minicooker.activity.base.IncludeActivity;
import com.britelin.minicooker.activity.config_activity.style.AppStyle;
import com.britelin.minicooker.activity.config_activity.style.AppStyleFactory;
import com.britelin.minicooker.adapter.FormulaTypeAdapter;
import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.ext.view.GuideView;
import com.britelin.minicooker.manager.FormationManager;
import com.britelin.minicooker.manager.FormulaTypeManager;
import com.britelin.minicooker.pojo.FormulaType;

import java.util.ArrayList;
import java.util.List;

/**
 * @Describe :配方类型主页
 */
 public class Main2Activity extends IncludeActivity {
    /** 是否是初学者模式*/
    Boolean isBeginnerModel;
     /** 配方类型列表适配器*/
     public  FormulaTypeAdapter adapter;
     FormulaTypeManager formulaTypeManager;
     GuideView guideView;
     ListView lvMain;

     /**
      * Starts as false and is replaced in onCreate by the isRegional extra, which also falls back
      * to false when absent.
      */
     boolean isRegional = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main2);
        super.onCreate(savedInstanceState);

        formulaTypeManager = new FormulaTypeManager(DBHelper.getInstance(this));
        //[2]
        isBeginnerModel = getIntent().getBooleanExtra("isBeginnerModel",false);

        //[3]
       lvMain = (ListView)findViewById(R.id.lvMain);
        lvMain.setDivider(null);

        isRegional = getIntent().getBooleanExtra("isRegional",false);

        String buttText = getIntent().getStringExtra("type");
        List<FormulaType> formulaTypes = formulaTypeManager.findFormulaTypeByType(buttText);

        adapter = new FormulaTypeAdapter(this,createFormulaTypeArray(formulaTypes));
        adapter.setIsBeginnerModel(isBeginnerModel);
        adapter.setIsRegional(isRegional);
        lvMain.setAdapter(adapter);

        //[4]设置主题
        FormationManager formationManager = new FormationManager(DBHelper.getInstance(this));
        // Assumes the app_style setting exists; LaunchActivity.run inserts a default when it is
        // missing, and without it .value would throw.
        String style = formationManager.getFormation("app_style").value;
        AppStyle appStyle = AppStyleFactory.getAppStyleInstance(style);
        appStyle.show_Main2Activity_style(this);

       //[5]初学者模式
      guideView = new GuideView(this);
      // Runs 400 ms later on the main thread; the highlighted view is looked up in
      // adapter.showMapViews under key "0" at that time, not during onCreate.
      new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
              if(isBeginnerModel) {
                  // A listener that always returns true consumes every touch, so the list cannot
                  // scroll or be tapped while the guide shows.
                  lvMain.setOnTouchListener((v, event) -> true);
                  guideView.setHighView(adapter.showMapViews.get("0"));
                  //点击外部
                  guideView.setGuideViewHViewOnClickListener((guideView, event) -> {

                  });
                  guideView.setTipContent("选择想要的菜品种类！");
                  guideView.show(false);
              }

          }
      },400);

    }

     /**
      * 创建一个矩阵数组，每行两个配方类型
      * @param formulaTypeList
      * @return
      */
     public List<FormulaType[]> createFormulaTypeArray(List<FormulaType> formulaTypeList){
        // For example, five types give rows [t0,t1], [t2,t3], [t4,null]; an odd count leaves the
        // last second slot null, and an empty list gives no rows.
        List<FormulaType[]> formulaTypeArrays = new ArrayList<FormulaType[]>();

        for(int i=0;i<formulaTypeList.size();i+=2){
            FormulaType[] formulaTypeArray = new FormulaType[2];
            if(formulaTypeList.size()<=i)
                break;
            formulaTypeArray[0] = formulaTypeList.get(i);
            if(formulaTypeList.size()>i+1){
                formulaTypeArray[1] = formulaTypeList.get(i+1);
            }
            formulaTypeArrays.add(formulaTypeArray);
        }
        return formulaTypeArrays;
    }

    @Override
    protected void onStart() {
        super.onStart();

    }
}
