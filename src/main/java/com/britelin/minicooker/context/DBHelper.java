/*
 * Owns the app's SQLite database as a process-wide singleton. On first open it creates all tables,
 * a default row and the indexes; on upgrade it migrates older schemas one version at a time. Its
 * insert helpers turn pojo fields into string arrays and run the SQL built by DBUtil.getInsertSql.
 * The readable and writable handles are cached in static fields, so once opened every caller
 * shares the same two handles. Callers pass the SQLiteDatabase into each insert method, which lets
 * several inserts run inside one transaction the caller controls.
 */
package com.britelin.minicooker.context;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.britelin.minicooker.activity.config_activity.style.AppStyleFactory;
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

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Static, so the cached handle outlives any one call. It is filled on the first
     * getWritableDatabase and returned from then on.
     */
    private static SQLiteDatabase wdb; // 写的数据库
    private static SQLiteDatabase rdb;// 读的数据库
    private static DBHelper instance = null;

    /**
     * Synchronized so two threads cannot both build a helper. The context is used only on the
     * first call; later calls ignore it.
     */
    public static synchronized DBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DBHelper(context);
        }
        return instance;
    }

    /**
     * Opens through the superclass only once; later calls return the cached handle without
     * reopening.
     */
    public SQLiteDatabase getReadableDatabase() {
        if (rdb == null) {
            rdb = super.getReadableDatabase();
        }
        return rdb;
    }

    public SQLiteDatabase getWritableDatabase() {
        if (wdb == null) {
            wdb = super.getWritableDatabase();
        }
        return wdb;
    }

    private DBHelper(Context context) {//单例，只能有一份
        super(context, Constant.DATABASE_NAME, null, Constant.DB_VERSION_CODE);
    }

    public void onCreate(SQLiteDatabase db) {//创建表
        // Runs once, when the database file is first created; with Constant.LOCATION null no
        // report is sent.
        if (Constant.LOCATION != null) {
            AndroidTools.getDataAsync(Constant.SERVER_URL + "downloadInfo?location=" + Constant.LOCATION, null);
        }
        // The tables, the default row and the indexes are all created in one transaction, so a
        // failure in any statement leaves none of them committed.
        db.beginTransaction();// 手动设置开始事务

        try {
            db.execSQL(TableCreateSql.getCreateLogSql());
            db.execSQL(TableCreateSql.getCreateFormationSql());
            db.execSQL(TableCreateSql.getCreateUserInfoSql());
            db.execSQL(TableCreateSql.getCreateShoppingCart());
            db.execSQL(TableCreateSql.getCreatePurchasingOrderRecord());
            db.execSQL(TableCreateSql.getCreateComment());
            // 文件相关
            db.execSQL(TableCreateSql.getFileTableSql());
            db.execSQL(TableCreateSql.getFileUpdateRecordSql());
            // 配方相关
            db.execSQL(TableCreateSql.getCreateFormulaSql());
            db.execSQL(TableCreateSql.getCreateFormulaEntrySql());
            db.execSQL(TableCreateSql.getCreateFormulaTypeSql());
            db.execSQL(TableCreateSql.getCreateFormulaTypeAndFormuleSql());
            // 配料相关
            db.execSQL(TableCreateSql.getCreateSpiceGroupSql());
            db.execSQL(TableCreateSql.getCreateSpiceTypeSql());
            db.execSQL(TableCreateSql.getCreateSpiceSql());
            // 准备、配料和烹饪过程
            db.execSQL(TableCreateSql.getCreateReadySql());
            db.execSQL(TableCreateSql.getCreatePlacingSql());
            db.execSQL(TableCreateSql.getCreateCookingSql());
            // 站点通知（更新）和站点信息（公告）
            db.execSQL(TableCreateSql.getCreateSiteNotifySql());
            db.execSQL(TableCreateSql.getCreateSiteMessageSql());
            //初始化数据
            insertDefault(db);
            // 新建索引
            batchCreateIndex(db);

            // Reached only if every statement above succeeded. endTransaction in finally then
            // commits; otherwise it rolls back while the exception still propagates.
            db.setTransactionSuccessful();// 设置事务的标志为True
        } finally {
            db.endTransaction();// 处理完成
        }

    }

    /**
     * Seeds t_formation with the key default_formula_code, whose value equals the key.
     */
    public void insertDefault(SQLiteDatabase db) {
        String[] key = {"key", "value"};
        String[] value = {"default_formula_code", "default_formula_code"};
        String executSql = DBUtil.getInsertSql("t_formation", key, value);
        Log.e("FinsertDefault", executSql);
        db.execSQL(executSql);
    }

    public void insertFormulaEntry(SQLiteDatabase db, FormulaEntry formulaEntry) {
        String[] key = {"id", "code", "name"};
        String[] value = {
                formulaEntry.getId().toString(),
                formulaEntry.getCode(), formulaEntry.getName()};
        String executSql = DBUtil.getInsertSql("t_formula_entry", key, value);
        Log.e("insertFormulaEntry", executSql);
        db.execSQL(executSql);
    }

    /**
     * A null cooking time is stored as 0. Formula id and sort must be non-null, since toString is
     * called on them directly.
     */
    public void insertCooking(SQLiteDatabase db, Cooking data) {
        String[] key = {"f_id", "content", "cooking_time", "sort", "fire"};
        String[] value = new String[5];
        value[0] = data.getFormulaId().toString();
        value[1] = data.getContent();
        value[2] = data.getCookingTime() == null ? "0" : data.getCookingTime().toString();
        value[3] = data.getSort().toString();
        value[4] = "" + data.getFire();
        String executSql = DBUtil.getInsertSql("t_cooking", key, value);
        db.execSQL(executSql);
    }

    public void insertPlacing(SQLiteDatabase db, Placing data) {
        String[] key = {"f_id", "content", "sort"};
        String[] value = {data.getFormulaId().toString(), data.getContent(), data.getSort().toString()};
        String executSql = DBUtil.getInsertSql("t_placing", key, value);
        db.execSQL(executSql);
    }

    public void insertReady(SQLiteDatabase db, Ready data) {
        String[] key = {"f_id", "content", "sort", "out_spice"};
        String[] value = {data.getFormulaId().toString(), data.getContent(), data.getSort().toString(), data.getOutSpiceIds()};
        String executSql = DBUtil.getInsertSql("t_ready", key, value);
        db.execSQL(executSql);
    }

    /**
     * A null defaul is replaced by 0 on the passed formula itself, so the caller sees the change.
     * A null default weight is passed on as a null value, and version is turned into text by
     * string concatenation.
     */
    public void insertFormula(SQLiteDatabase db, Formula formula) {
        String[] key = {"defaul", "id", "code", "name", "image_name", "material", "weight", "ready_time", "version"};
        String defaultWeightString = null;
        if (formula.getDefaultWeight() != null) {
            defaultWeightString = formula.getDefaultWeight().toString();
        }
        if (formula.getDefaul() == null) {
            formula.setDefaul(0);
        }
        String[] value = {
                formula.getDefaul().toString(),
                formula.getId().toString(), formula.getCode(),
                formula.getName(), formula.getImageName(),
                formula.getMaterial(), defaultWeightString,
                formula.getReadyTime(), "" + formula.getVersion()};
        String executSql = DBUtil.getInsertSql("t_formula", key, value);
        db.execSQL(executSql);
    }

    public void insertSpiceGroup(SQLiteDatabase db, SpiceGroup spiceGroup) {
        String[] key = {"id", "f_id", "name", "desc"};
        String[] value = {spiceGroup.getId().toString(), spiceGroup.getFormula().getId().toString(), spiceGroup.getName(), spiceGroup.getDesc()};
        db.execSQL(DBUtil.getInsertSql("t_spice_group", key, value));

    }

    public void insertSpice(SQLiteDatabase db, Spice data) {
        String[] key = {"id", "group_id", "name", "type_id", "default_value"};
        // The spice must have a group set, since its id is read through getGroup. Id and type id
        // are turned into text by concatenation.
        String[] value = {data.getId() + "", data.getGroup().getId().toString(), data.getName(), data.getSpiceTypeId() + "", data.getDefaultValue().toString()};
        db.execSQL(DBUtil.getInsertSql("t_spice_info", key, value));
    }

    public void insertSpiceType(SQLiteDatabase db, SpiceType spiceType) {
        String[] key = {"id", "name", "unit", "is_out"};
        // The boolean is stored as the integer that DBUtil.booleanToInt returns.
        String[] value = {spiceType.getId().toString(), spiceType.getName(), spiceType.getUnit(), DBUtil.booleanToInt(spiceType.isOut()) + ""};
        String executSql = DBUtil.getInsertSql("t_spice_type", key, value);
        db.execSQL(executSql);
    }

    public void insertFormulaType(SQLiteDatabase db, FormulaType formulaType) {
        String[] key = {"id", "name", "type"};
        String[] value = {formulaType.getId().toString(), formulaType.getName(), formulaType.getType()};
        db.execSQL(DBUtil.getInsertSql("t_formula_type", key, value));
    }

    public void insertFormulaTypeAndFormule(SQLiteDatabase db, FormulaTypeAndFormule formulaTypeAndFormule) {
        String[] key = {"formula_code", "formula_type_id"};
        String[] value = {formulaTypeAndFormule.getFormulaCode(), formulaTypeAndFormule.getFormulaTypeId().toString()};
        db.execSQL(DBUtil.getInsertSql("t_formula_type_formula", key, value));
    }

    /**
     * Runs each one-version step from oldVersion up to newVersion minus one, in order. From 3 to
     * 9: i=3 runs threeToFour and i=4 runs fourToFive. i=5 is skipped because oldVersion is not
     * above 3. Then i=6, 7 and 8 run sixToSeven, sevenToEight and eightToNine. From 5 to 9,
     * fiveToSix does run and adds its columns to the existing table.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e("old数据库版本号--------", oldVersion + "");
        Log.e("new数据库版本号--------", newVersion + "");


        for (int i = oldVersion; i < newVersion; i++) {
            if (i == 1) {
                oneToTwo(db);
            }
            if (i == 2) {
                twoToThree(db);
            }
            if (i == 3) {
                threeToFour(db);
            }
            if (i == 4) {
                fourToFive(db);
            }
            if (i == 5 && oldVersion > 3) {// threeToFour already made t_site_notify with both columns
                fiveToSix(db);
            }
            if (i == 6) {
                sixToSeven(db);
            }
            if (i == 7) {
                sevenToEight(db);
            }
            if (i == 8) {
                eightToNine(db);
            }
        }
    }

    /**
     * Adds the id column, then empties t_user_info if it had any row; the UserInfo built here only
     * marks that a row was found.
     */
    private void oneToTwo(SQLiteDatabase db) {
        String alterSql = "ALTER TABLE t_user_info ADD id integer ";// 添加列
        Log.e("oneToTwo", "oneToTwo");
        db.execSQL(alterSql);// 执行
        String sql = "select * from t_user_info";
        Cursor cursor = db.rawQuery(sql, null);
        UserInfo userinfo = null;
        if (cursor.moveToFirst()) {
            userinfo = new UserInfo(null, null, null, null);
        }
        if (userinfo != null) {
            db.execSQL("delete from t_user_info");
        }
    }

    /**
     * Inserts a reload_formula_type row into t_formation, with the key also used as the value.
     */
    private void twoToThree(SQLiteDatabase db) {
        String[] key = {"key", "value"};
        String[] value = {"reload_formula_type", "reload_formula_type"};
        String executSql = DBUtil.getInsertSql("t_formation", key, value);
        Log.e("twoToThree", executSql);
        db.execSQL(executSql);
        Log.e("twoToThree", "twoToThree");
    }

    /**
     * Creates the site notify and site message tables from the current create statements, the same
     * ones onCreate uses.
     */
    private void threeToFour(SQLiteDatabase db) {
        Log.e("threeToFour", "threeToFour");
        db.execSQL(TableCreateSql.getCreateSiteNotifySql());// 站点通知（更新）和站点信息（公告）
        db.execSQL(TableCreateSql.getCreateSiteMessageSql());
    }

    /**
     * Inserts the reload_formula_type row again, using the same statement as twoToThree.
     */
    private void fourToFive(SQLiteDatabase db) {
        // 重新刷新下reload_formula_type.
        String[] key = {"key", "value"};
        String[] value = {"reload_formula_type", "reload_formula_type"};
        String executSql = DBUtil.getInsertSql("t_formation", key, value);
        Log.e("fourToFive", executSql);
        db.execSQL(executSql);
        Log.e("fourToFive", "fourToFive");
    }

    /**
     * Adds two columns to t_site_notify and then deletes every row in it.
     */
    private void fiveToSix(SQLiteDatabase db) {
        // 为站点通知添加buttonText和target字段。
        String alterSql = "ALTER TABLE t_site_notify ADD buttonText varchar(20) ";// 添加列
        db.execSQL(alterSql);// 执行
        alterSql = "ALTER TABLE t_site_notify ADD target varchar(100) ";// 添加列
        db.execSQL(alterSql);// 执行
        db.execSQL("delete from t_site_notify");// 清理
        Log.e("FiveToSix", "FiveToSix");
    }

    /**
     * Deleting before inserting leaves exactly one app_style row, set to the simple style,
     * whatever the table held before.
     */
    private void sixToSeven(SQLiteDatabase db) {
        String delSql = "delete from t_formation where `key` = 'app_style'";
        db.execSQL(delSql);

        String[] key = {"key", "value"};
        String[] value = {"app_style", AppStyleFactory.SIMPLE_STYLE};
        String executSql = DBUtil.getInsertSql("t_formation", key, value);
        db.execSQL(executSql);

        Log.e("SixToSeven", "SixToSeven");
    }

    /**
     * Creates the two file tables that onCreate also creates, so upgraded and new databases end
     * with the same tables.
     */
    private void sevenToEight(SQLiteDatabase db) {
        db.execSQL(TableCreateSql.getFileTableSql());
        db.execSQL(TableCreateSql.getFileUpdateRecordSql());
    }

    /**
     * Builds the same index set as onCreate, so a database that started below version 9 gets the
     * indexes too.
     */
    private void eightToNine(SQLiteDatabase db) {
        batchCreateIndex(db);
    }

    /**
     * One index per table and column pair; t_formula_type_formula gets two, one for each of its
     * columns.
     */
    private void batchCreateIndex(SQLiteDatabase db) {
        execIndexSql("t_formula", "code", db);
        execIndexSql("t_formula_entry", "code", db);
        execIndexSql("t_formula_type_formula", "formula_code", db);
        execIndexSql("t_formula_type_formula", "formula_type_id", db);
        execIndexSql("t_placing", "f_id", db);
        execIndexSql("t_ready", "f_id", db);
        execIndexSql("t_spice_info", "group_id", db);
        execIndexSql("t_spice_info", "type_id", db);
        execIndexSql("t_spice_group", "f_id", db);
        execIndexSql("t_spice_type", "name", db);
    }

    /**
     * The index name joins table, underscore, column and Index; t_placing with f_id gives
     * t_placing_f_idIndex.
     */
    private void execIndexSql(String tableName, String fieldName, SQLiteDatabase db) {
        db.execSQL(DBUtil.getIndexString(tableName + "_" + fieldName + "Index", tableName, fieldName));
    }
}
