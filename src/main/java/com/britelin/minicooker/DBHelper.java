/*
 * Owns the SQLite database "xmjs.db" at schema version 8 through one lazily created helper. On
 * first creation it runs every table-creation statement and seeds one t_formation row, all in a
 * single transaction. On upgrade it walks the versions one step at a time and applies each step's
 * migration. The entity insert methods take a database handle from the caller and turn an object's
 * fields into a string array for insertRow, which builds a parameterized INSERT and executes it.
 * They open no transactions of their own, so the caller decides how rows are batched.
 */
package com.britelin.minicooker;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.britelin.minicooker.activity.config_activity.style.AppStyleFactory;
import com.britelin.minicooker.context.TableCreateSql;
import com.britelin.minicooker.pojo.Cooking;
import com.britelin.minicooker.pojo.Formula;
import com.britelin.minicooker.pojo.FormulaEntry;
import com.britelin.minicooker.pojo.FormulaType;
import com.britelin.minicooker.pojo.FormulaTypeAndFormule;
import com.britelin.minicooker.pojo.Placing;
import com.britelin.minicooker.pojo.Ready;
import com.britelin.minicooker.pojo.Spice;
import com.britelin.minicooker.pojo.SpiceGroup;
import com.britelin.minicooker.pojo.SpiceType;
import com.britelin.minicooker.pojo.UserInfo;
import com.britelin.minicooker.util.AndroidTools;
import com.britelin.minicooker.util.DBUtil;

/**
 * 集成 SQLiteOpenHelper 类
 */
public class DBHelper extends SQLiteOpenHelper {
	/**
	 * Shared helper for the whole process, created by the first getInstance call and reused
	 * afterwards.
	 */
	private static DBHelper instance=null;
	/**
	 * Only the context passed on the first call is used to build the helper; later calls ignore
	 * their argument.
	 */
	public static DBHelper getInstance(Context context) {
		if(instance==null){
			instance = new DBHelper(context);
		}
		return instance;
	}
	
	private DBHelper(Context context) {
		// Version 8 must match the highest step that onUpgrade handles; raising it without adding
		// a step leaves the new version with no migration.
		super(context, "xmjs.db", null, 8);
	}

	@Override
	public void onCreate(SQLiteDatabase db) { // 创建数据表
		// Starts an asynchronous request through AndroidTools before any table exists; nothing
		// below uses its result.
		AndroidTools.getDataAsync("https://www.cookbook.example/app/downloadInfo?location=yyb", null);

		//创建默认数据，所有的数据都准备好，全部提交
		db.beginTransaction();	//手动设置开始事务
	    // All table creations and the seed insert share one transaction, so a failing statement
	    // leaves no partial schema: endTransaction rolls back unless setTransactionSuccessful was
	    // reached.
	    try {
	    	db.execSQL(TableCreateSql.getCreateLogSql());
			db.execSQL(TableCreateSql.getCreateFormationSql());
			db.execSQL(TableCreateSql.getCreateUserInfoSql());
			db.execSQL(TableCreateSql.getCreateShoppingCart());
			db.execSQL(TableCreateSql.getCreatePurchasingOrderRecord());
			db.execSQL(TableCreateSql.getCreateComment());
			// These two file tables are the same statements sevenToEight runs, so a fresh install
			// and an upgraded one end with the same schema.
			db.execSQL(TableCreateSql.getFileTableSql());
			db.execSQL(TableCreateSql.getFileUpdateRecordSql());

		    db.execSQL(TableCreateSql.getCreateFormulaSql());
		    db.execSQL(TableCreateSql.getCreateFormulaEntrySql());
		    db.execSQL(TableCreateSql.getCreateFormulaTypeSql());
		    db.execSQL(TableCreateSql.getCreateFormulaTypeAndFormuleSql());
		    db.execSQL(TableCreateSql.getCreateSpiceGroupSql());
		    db.execSQL(TableCreateSql.getCreateSpiceTypeSql());
		    db.execSQL(TableCreateSql.getCreateSpiceSql());

		    db.execSQL(TableCreateSql.getCreateReadySql());
		    db.execSQL(TableCreateSql.getCreatePlacingSql());
		    db.execSQL(TableCreateSql.getCreateCookingSql());
		    // The site notify and message tables are the same two statements that threeToFour adds
		    // on upgrade.
		    db.execSQL(TableCreateSql.getCreateSiteNotifySql());
		    db.execSQL(TableCreateSql.getCreateSiteMessageSql());

			//数据库初始化参数
			insertDefault(db);
	        db.setTransactionSuccessful();	//设置事务处理成功，不设置会自动回滚不提交
	    } finally{
	    	db.endTransaction();	//处理完成
	    }
	}
	
	/**
	 * Called inside onCreate's transaction. Unlike the entity inserts, it builds a literal SQL
	 * string through DBUtil.getInsertSql instead of binding arguments.
	 */
	public void insertDefault(SQLiteDatabase db) {
		String[] fields = {"key","value"};
		String[] values = {"default_formula_code","default_formula_code"};
		String sql = DBUtil.getInsertSql("t_formation", fields, values);
		Log.e("FinsertDefault", sql);
		db.execSQL(sql);
	}
    /**
     * The id must be non-null, or toString throws before anything is written; the logged text
     * holds placeholders, not the values.
     */
    public void insertFormulaEntry(SQLiteDatabase db,FormulaEntry formulaEntry) {
    	String[] fields = {"id","code","name"};
		String[] values = {formulaEntry.getId().toString(),formulaEntry.getCode(),formulaEntry.getName()};
		String sql = insertRow(db, "t_formula_entry", fields, values);
		Log.e("insertFormulaEntry", sql);
	}

	/**
	 * Builds an INSERT with backquoted column names and one placeholder per field, then binds the
	 * values in order, so both arrays need the same length and order. For table t with fields
	 * {a,b} it produces INSERT INTO t (`a`,`b`) VALUES (?,?). A null value is bound as SQL NULL.
	 * It returns the statement text with its placeholders, which is what callers log.
	 */
	private static String insertRow(SQLiteDatabase db, String table, String[] fields, String[] values) {
		StringBuilder sql = new StringBuilder("INSERT INTO ").append(table).append(" (");
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < fields.length; i++) {
			if (i > 0) {
				sql.append(",");
				marks.append(",");
			}
			sql.append('`').append(fields[i]).append('`');
			marks.append('?');
		}
		sql.append(") VALUES (").append(marks).append(")");
		db.execSQL(sql.toString(), values);
		return sql.toString();
	}

	/**
	 * A null cooking time is stored as "0", while a null formula id or sort throws before the
	 * insert.
	 */
	public void insertCooking(SQLiteDatabase db,Cooking cooking){
		String[] fields = new String[]{"f_id","content","cooking_time","sort","fire"};
		String[] values = new String[5];
		values[0] = cooking.getFormulaId().toString();
		values[1] = cooking.getContent();
		values[2] = cooking.getCookingTime()==null?"0":cooking.getCookingTime().toString();
		values[3] = cooking.getSort().toString();
		values[4] = cooking.getFire()+"";
		insertRow(db, "t_cooking", fields, values);
	}
	public void insertPlacing(SQLiteDatabase db,Placing placing){
		String[] fields = new String[]{"f_id","content","sort"};
		String[] values = new String[]{placing.getFormulaId().toString(),placing.getContent(),placing.getSort().toString()};
		insertRow(db, "t_placing", fields, values);
	}
	public void insertReady(SQLiteDatabase db,Ready ready){
		String[] fields = new String[]{"f_id","content","sort","out_spice"};
		// out_spice stores the string from getOutSpiceIds as it is.
		String[] values = new String[]{ready.getFormulaId().toString(),ready.getContent(),ready.getSort().toString(),ready.getOutSpiceIds()};
		insertRow(db, "t_ready", fields, values);
	}
    /**
     * A missing default weight is bound as NULL. A missing defaul value is set to 0 on the passed
     * object itself, so the caller sees that change after the call.
     */
    public void insertFormula(SQLiteDatabase db,Formula formula) {
    	String[] fields = {"defaul","id","code","name","image_name","material","weight","ready_time","version" };
    	
    	String weight = null;
    	if(formula.getDefaultWeight()!=null){
    		weight = formula.getDefaultWeight().toString();
    	}
    	
    	if(formula.getDefaul() == null) {
    		formula.setDefaul(0);
    	}
    	// The order must match the nine field names above; version becomes text by string
    	// concatenation.
    	String[] values = {formula.getDefaul().toString(),formula.getId().toString(),formula.getCode(),formula.getName(),formula.getImageName(),formula.getMaterial(),weight
				,formula.getReadyTime(),formula.getVersion()+""};
		insertRow(db, "t_formula", fields, values);
	}

    /**
     * The group's formula must be set, because its id fills f_id; the SQL is logged with an empty
     * tag.
     */
    public void insertSpiceGroup(SQLiteDatabase db,SpiceGroup group) {
    	String[] fields = {"id","f_id","name","desc"};
    	String[] values = {group.getId().toString(),group.getFormula().getId().toString(),group.getName(),group.getDesc()};
		String sql = insertRow(db, "t_spice_group", fields, values);
		Log.e("",sql);
	}
    /**
     * id and the spice type id are turned into text by concatenation; the group and the default
     * value must be non-null.
     */
    public void insertSpice(SQLiteDatabase db,Spice spice) {
    	String[] fields = {"id","group_id","name","type_id","default_value"};
    	String[] values = {spice.getId()+"",spice.getGroup().getId().toString(),spice.getName(),spice.getSpiceTypeId()+""
				,spice.getDefaultValue().toString()};
    	insertRow(db, "t_spice_info", fields, values);
	}
    public void insertSpiceType(SQLiteDatabase db,SpiceType spiceType) {
    	String[] fields = {"id","name","unit","is_out"};
    	// is_out stores the boolean as the integer text that DBUtil.booleanToInt returns.
    	String[] values = {spiceType.getId().toString(),spiceType.getName(),spiceType.getUnit(),DBUtil.booleanToInt(spiceType.isOut())+""};
		insertRow(db, "t_spice_type", fields, values);
	}
    public void insertFormulaType(SQLiteDatabase db,FormulaType formulaType) {
    	String[] fields = {"id","name","type"};
    	String[] values = {formulaType.getId().toString(),formulaType.getName(),formulaType.getType()};
    	insertRow(db, "t_formula_type", fields, values);
	}
    /**
     * Links a formula, by its code rather than its id, to a category id.
     */
    public void insertFormulaTypeAndFormule(SQLiteDatabase db,FormulaTypeAndFormule formulaTypeAndFormule) {
    	String[] fields = {"formula_code","formula_type_id"};
    	String[] values = {formulaTypeAndFormule.getFormulaCode(),formulaTypeAndFormule.getFormulaTypeId().toString()};
    	insertRow(db, "t_formula_type_formula", fields, values);
	}
    
	/**
	 * Runs one step for each i from oldVersion up to newVersion-1, and step i migrates version i
	 * to i+1. For example, an upgrade from 3 to 8 runs threeToFour, fourToFive, fiveToSix,
	 * sixToSeven and sevenToEight in that order. The ifs are independent, but at most one matches
	 * each i, and i of 8 or more has no branch.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.e("old数据库版本号--------", oldVersion+"");
		Log.e("new数据库版本号--------", newVersion+"");
		for (int i = oldVersion; i < newVersion; i++) {
			if(i==1){
				oneToTwo(db);
			}if (i==2){
				twoToThree(db);
			}if (i==3){
				threeToFour(db);
			}if (i==4){
				fourToFive(db);
			}if (i==5){
				fiveToSix(db);
			}if (i==6){
				sixToSeven(db);
			}if (i==7) {
				sevenToEight(db);
			}
		}
	}

    /**
     * Adds an id column to t_user_info, then deletes every row if the table holds at least one;
     * the UserInfo object serves only as the flag that a first row was found.
     */
    private void oneToTwo(SQLiteDatabase db){
    	//由版本 1 升级到 2 执行
    	String sql = "ALTER TABLE t_user_info ADD id integer ";
		Log.e("oneToTwo", "oneToTwo");
		db.execSQL(sql);
		//删除数据
		Cursor cursor = db.rawQuery("select * from t_user_info", null);
		UserInfo userinfo = null;
		if (cursor.moveToFirst()) {
			userinfo = new UserInfo(null, null, null, null);
		}
		if(userinfo != null){
			db.execSQL("delete from t_user_info");
		}
    }

	/**
	 * Inserts a marker row with key and value "reload_formula_type" into t_formation.
	 */
	private void twoToThree(SQLiteDatabase db){
		//是否重新加载菜谱分类数据
		String[] fields = {"key","value"};
		String[] values = {"reload_formula_type","reload_formula_type"};
		String sql = DBUtil.getInsertSql("t_formation", fields, values);
		Log.e("twoToThree", sql);
		db.execSQL(sql);
		Log.e("twoToThree", "twoToThree");
	}

	private void threeToFour(SQLiteDatabase db) {
		Log.e("threeToFour", "threeToFour");

		db.execSQL(TableCreateSql.getCreateSiteNotifySql());
		db.execSQL(TableCreateSql.getCreateSiteMessageSql());
	}

	/**
	 * Repeats twoToThree's marker insert, so a database upgraded from version 2 or lower runs both
	 * inserts.
	 */
	private void fourToFive(SQLiteDatabase db){
		//是否重新加载菜谱分类数据
		String[] fields = {"key","value"};
		String[] values = {"reload_formula_type","reload_formula_type"};
		String sql = DBUtil.getInsertSql("t_formation", fields, values);
		Log.e("fourToFive", sql);
		db.execSQL(sql);
		Log.e("fourToFive", "fourToFive");
	}

	/**
	 * After adding the buttonText and target columns, the step empties t_site_notify.
	 */
	private void fiveToSix(SQLiteDatabase db){
    	// 增加 NotifyInfo 按钮文字
		String sql = "ALTER TABLE t_site_notify ADD buttonText varchar(20) ";
		db.execSQL(sql);
		sql = "ALTER TABLE t_site_notify ADD target varchar(100) ";
		db.execSQL(sql);
		//删除老数据
		db.execSQL("delete from t_site_notify");
		Log.e("FiveToSix", "FiveToSix");
	}

	/**
	 * Deleting first means this step leaves exactly one app_style row, holding
	 * AppStyleFactory.SIMPLE_STYLE.
	 */
	private void sixToSeven(SQLiteDatabase db){
		//删除默认主题
		String delSql = "delete from t_formation where `key` = 'app_style'";
	   	db.execSQL(delSql);
		String[] fields = {"key","value"};
		String[] values = {"app_style", AppStyleFactory.SIMPLE_STYLE};
		String sql = DBUtil.getInsertSql("t_formation", fields, values);
		db.execSQL(sql);
		Log.e("SixToSeven", "SixToSeven");
	}

	/**
	 * Creates the two file tables that onCreate also builds, which completes the step to version
	 * 8.
	 */
	private void sevenToEight(SQLiteDatabase db){
		db.execSQL(TableCreateSql.getFileTableSql());
		db.execSQL(TableCreateSql.getFileUpdateRecordSql());
	}
}
