/*
 * Shows the recipes of one category, whose id arrives as typeId in the launching intent, as a list
 * of two-item rows. getData merges formulas from FormulaManager with formula entries from
 * FormulaEntryManager, narrowed by the selected tag when there is one. createFormulaArray then
 * pairs the merged list into rows for FormulaAdapter. Outside beginner mode a background thread
 * re-reads the data every two seconds while the activity is started and swaps it into the adapter
 * on the UI thread; a tag click does the same swap at once. In beginner mode the list ignores
 * touches and a GuideView highlights the first item.
 */
package com.britelin.minicooker;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.britelin.minicooker.activity.base.XmjsActivity;
import com.britelin.minicooker.activity.config_activity.style.AppStyle;
import com.britelin.minicooker.activity.config_activity.style.AppStyleFactory;
import com.britelin.minicooker.adapter.FormulaAdapter;
import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.listener.GuideViewHViewOnClickListener;
import com.britelin.minicooker.manager.FormationManager;
import com.britelin.minicooker.manager.FormulaEntryManager;
import com.britelin.minicooker.manager.FormulaManager;
import com.britelin.minicooker.ext.view.GuideView;
import com.britelin.minicooker.pojo.Formula;
import com.britelin.minicooker.pojo.FormulaEntry;
import com.britelin.minicooker.pojo.FormulaInterface;
import com.britelin.minicooker.util.XmjsTools;

import java.util.ArrayList;
import java.util.List;

public class FormulaActivity extends XmjsActivity {
	FormulaManager formulaManager;
	FormulaEntryManager formulaEntryManager;
	public FormulaAdapter adapter;
	/**
	 * Category id from the intent, which is null if the extra is absent; it is passed unchanged to
	 * both managers.
	 */
	String typeId;
	private boolean isBeginnerModel;

	/**
	 * Tag that narrows getData; null means no narrowing, which is what the "所有" button selects.
	 */
	private String selectedTag = null;

	ViewGroup tagsLayout;
	
	Thread thread;
	/**
	 * Set false in onDestroy to end the refresh loop, which checks it only after each two-second
	 * sleep.
	 */
	boolean threadState;
	/**
	 * Static, so every instance of this activity shares it; the refresh loop reads data only while
	 * it is true.
	 */
	static boolean isStart = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_formula);
		super.onCreate(savedInstanceState);
		formulaManager = new FormulaManager(DBHelper.getInstance(this));
		formulaEntryManager = new FormulaEntryManager(DBHelper.getInstance(this));
		typeId = getIntent().getStringExtra("typeId");
		isBeginnerModel = getIntent().getBooleanExtra("isBeginnerModel",false);
		// showTag only builds the buttons; selectedTag is still null, so init loads the unfiltered
		// list.
		showTag();
		init();
		//设置样式
		String style = new FormationManager(DBHelper.getInstance(this)).getFormation("app_style").value;
		AppStyle appStyle = AppStyleFactory.getAppStyleInstance(style);

		// Created after init, but init reads guideView only inside its 400 ms delayed task, by
		// which time the field is set.
		guideView = new GuideView(this);
	}

	public void init(){
		final List<FormulaInterface> formulaInterfaces = getData();
		final ListView listView = (ListView) findViewById(R.id.listView);
		adapter = new FormulaAdapter(this,createFormulaArray(formulaInterfaces),typeId);
		adapter.setIsBeginnerModel(isBeginnerModel);
		listView.setAdapter(adapter);
		// The refresh thread runs only outside beginner mode, so the guided list keeps the data it
		// started with.
		if(!isBeginnerModel){
			threadState = true;
			thread = new Thread(refreshRunnable);
			thread.start();
		}
		// After 400 ms the guide highlights the view the adapter stored under the key "0", which
		// must exist by then.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(isBeginnerModel){
					listView.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// Returning true consumes every touch, so the list can't scroll or be
							// tapped while the guide shows.
							return true;
						}
					});
					guideView.setHighView(adapter.showMapViews.get("0"));
					guideView.setGuideViewHViewOnClickListener(hViewOnClickListener);
					guideView.setTipContent("选择想要的菜品种类！");
					guideView.show(false);
				}
			}
		},400);
	}

	/**
	 * Formulas come first, then entries. codes collects each formula's code in single quotes, so
	 * codes A and B give 'A','B'; with no formulas the entry query receives an empty string.
	 */
	public List<FormulaInterface> getData() {
		List<Formula> formulas = formulaManager.findFormulaByType(typeId,selectedTag);
		List<FormulaInterface> formulaInterfaces = new ArrayList<FormulaInterface>();
		StringBuffer codes = new StringBuffer();
		for (int i =0; i < formulas.size();i+=1) {
			Formula formula = formulas.get(i);
			formulaInterfaces.add(formula);
			if(i>0){
				codes.append(",");
			}
			codes.append("'");
			codes.append(formula.getCode());
			codes.append("'");
		}
		List<FormulaEntry> formulaEntrys = formulaEntryManager.findFormulaEntryByType(typeId,codes.toString(),selectedTag);
		for(FormulaEntry formulaEntry:formulaEntrys){
			formulaInterfaces.add(formulaEntry);
		}
		return formulaInterfaces;
	}

	@Override
	protected void onStart() {
		super.onStart();
		isStart = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		isStart = false;
	}

	@Override
	protected void onDestroy() {
		threadState = false;
		super.onDestroy();
	}

	/**
	 * Pairs the items into two-slot rows, and an odd count leaves the last row's second slot null.
	 * For example, five items give the rows [0,1], [2,3] and [4,null].
	 */
	public List<FormulaInterface[]> createFormulaArray(List<FormulaInterface> formulaEntryList){
		List<FormulaInterface[]> formulaEntryArrays = new ArrayList<FormulaInterface[]>();
		for(int i = 0;i < formulaEntryList.size();i=i+2){
			FormulaInterface[] array = new FormulaInterface[2];
			if(formulaEntryList.size() <= i){
				break;
			}
			array[0] = formulaEntryList.get(i);
			if(formulaEntryList.size() > i+1){
				array[1] = formulaEntryList.get(i+1);
			}
			formulaEntryArrays.add(array);
		}
		return formulaEntryArrays;
	}

	Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			// The first read comes two seconds after the thread starts, and the loop ends only
			// when threadState turns false.
			while(threadState){
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(isStart){
					final List<FormulaInterface> formulaInterfaces = getData();
					// The data is read on this worker thread. The list is swapped and
					// notified on the UI thread, so a layout never sees it change unnotified.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							adapter.formulaInterfaceList = createFormulaArray(formulaInterfaces);
							adapter.notifyDataSetChanged();
						}
					});
				}
			}
		}
	};

	/**
	 * Splits the intent's typeName on "/"; tag buttons are built only when there are two or more
	 * parts, and "所有" is added to them by arrayAddOne. Each button's tag holds its text, which
	 * selectListener and resetTagsLayout compare against.
	 */
	private void showTag() {
		tagsLayout = (ViewGroup)findViewById(R.id.tagsLayout);
		String typeName = getIntent().getStringExtra("typeName");
		String[] tags = XmjsTools.split(typeName,"/");
		if(tags.length>1){
			tags = XmjsTools.arrayAddOne(tags,"所有",true);
			for(String tag:tags){
                TextView button = new TextView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,0.0f);
                params.setMargins(XmjsTools.dp2px(this,5),XmjsTools.dp2px(this,1),XmjsTools.dp2px(this,5),XmjsTools.dp2px(this,1));
                button.setTextSize(XmjsTools.dp2px(this,8));
                button.setLayoutParams(params);
                button.setBackgroundResource(R.drawable.textviewstyle);
                button.setText(tag);
                button.setTag(tag);
				tagsLayout.addView(button);

                button.setOnClickListener(selectListener);
			}
			tagsLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A click on the tag already selected does nothing, and "所有" clears the filter. The data is
	 * then reloaded right away on the UI thread.
	 */
	View.OnClickListener selectListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(selectedTag != null && v.getTag().equals(selectedTag)){
                return ;
			}else if(v.getTag().equals("所有")){
				selectedTag = null;
			}else{
				selectedTag = v.getTag().toString();
			}
			resetTagsLayout();
			final List<FormulaInterface> formulaInterfaces = getData();
			adapter.formulaInterfaceList = createFormulaArray(formulaInterfaces);
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * The selected button, or "所有" when no tag is selected, gets the top drawable, 10 px tall and
	 * as wide as the button; every other button loses its drawables.
	 */
	private void resetTagsLayout(){
		for(int i=0;i<tagsLayout.getChildCount();i++){
			TextView v = (TextView) tagsLayout.getChildAt(i);
			if(v.getTag().equals(selectedTag) || (selectedTag==null && v.getTag().equals("所有"))){
				Drawable drawable = getResources().getDrawable(R.drawable.top,null);
                drawable.setBounds(0,0,v.getWidth(),10);
                v.setCompoundDrawables(null,drawable,null,null);
			}else{
				v.setCompoundDrawables(null,null,null,null);
			}
		}
	}

	GuideView guideView;
	/**
	 * An empty handler, so a click on the highlighted view does nothing beyond what GuideView
	 * itself does.
	 */
	GuideViewHViewOnClickListener hViewOnClickListener = new GuideViewHViewOnClickListener() {
		@Override
		public void onClick(GuideView guideView, MotionEvent event) {

		}
	};
}
