/*
 * Builds, as plain strings, the CREATE TABLE statements for the app's local tables, plus a CREATE
 * INDEX statement for any table and column list. Each getter appends fixed column definitions to a
 * new StringBuilder and returns the text without running it, so the caller must execute the
 * statements. None uses IF NOT EXISTS, so each statement fails if run against a database that
 * already has that table.
 */
package com.britelin.minicooker.context;

import com.britelin.minicooker.util.LogUtil;
import com.britelin.minicooker.util.XmjsTools;

/**
 * 本类用于生成创建table的sql语句
 */
public class TableCreateSql {
    /**
     * AUTOINCREMENT makes the database assign each id and never reuse one after a delete; each row
     * stores one key and value string pair.
     */
    public static String getCreateFormationSql() {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ");
        sql.append("t_formation");
        sql.append(" (");
        sql.append("id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL , ");
        sql.append("key varchar ,");
        sql.append("value varchar ");
        sql.append(");");
        // Logs the statement at warning level before returning it; every getter from here through
        // getCreateSpiceTypeSql does the same, while the later ones return without logging.
        LogUtil.w(null, "createTable:" + sql.toString());
        return sql.toString();
    }

    /**
     * The table has no primary key, so many rows may share one f_id and nothing rejects exact
     * duplicate rows; t_placing and t_ready below follow the same layout.
     */
    public static String getCreateCookingSql() {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ");
        sql.append("t_cooking");
        sql.append(" (");
        sql.append("f_id integer , ");
        sql.append("content varchar ,");
        sql.append("cooking_time integer ,");
        sql.append("fire integer ,");
        sql.append("sort integer ");
        sql.append(");");
        LogUtil.w(null, "createTable:" + sql.toString());
        return sql.toString();
    }

    public static String getCreatePlacingSql() {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ");
        sql.append("t_placing");
        sql.append(" (");
        sql.append("f_id integer , ");
        sql.append("content varchar ,");
        sql.append("sort integer ");
        sql.append(");");
        LogUtil.w(null, "createTable:" + sql.toString());
        return sql.toString();
    }

    /**
     * Same shape as t_placing, with an extra out_spice text column.
     */
    public static String getCreateReadySql() {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ");
        sql.append("t_ready");
        sql.append(" (");
        sql.append("f_id integer , ");
        sql.append("content varchar ,");
        sql.append("out_spice varchar ,");
        sql.append("sort integer ");
        sql.append(");");
        LogUtil.w(null, "createTable:" + sql.toString());
        return sql.toString();
    }

    /**
     * id is an INTEGER PRIMARY KEY without AUTOINCREMENT, so an insert that repeats an existing id
     * fails; an insert with no id gets one chosen by the database.
     */
    public static String getCreateFormulaEntrySql() {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ");
        sql.append("t_formula_entry");
        sql.append(" (");
        sql.append("id integer PRIMARY KEY NOT NULL, ");
        sql.append("code varchar ,");
        sql.append("name varchar ");
        sql.append(");");
        LogUtil.w(null, "createTable:" + sql.toString());
        return sql.toString();
    }

    /**
     * Carries a formula's code, name, material, weight, image name, version, defaul flag and
     * ready_time, keyed by the same non-autoincrement integer id as t_formula_entry.
     */
    public static String getCreateFormulaSql() {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ");
        sql.append("t_formula");
        sql.append(" (");
        sql.append("id integer PRIMARY KEY NOT NULL, ");
        sql.append("code varchar ,");
        sql.append("name varchar ,");
        sql.append("material varchar ,");
        sql.append("weight integer ,");
        sql.append("image_name varchar ,");
        sql.append("version integer ,");
        sql.append("defaul integer ,");
        sql.append("ready_time varchar ");
        sql.append(");");
        LogUtil.w(null, "createTable:" + sql.toString());
        return sql.toString();
    }

    public static String getCreateFormulaTypeSql() {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ");
        sql.append("t_formula_type");
        sql.append(" (");
        sql.append("id integer PRIMARY KEY NOT NULL, ");
        sql.append("name varchar ,");
        sql.append("type varchar ");
        sql.append(");");
        LogUtil.w(null, "createTable:" + sql.toString());
        return sql.toString();
    }

    /**
     * Holds formula_code and formula_type_id pairs with no key or uniqueness rule, so the same
     * pair can be stored twice.
     */
    public static String getCreateFormulaTypeAndFormuleSql() {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ");
        sql.append("t_formula_type_formula");
        sql.append(" (");
        sql.append("formula_code varchar, ");
        sql.append("formula_type_id varchar ");
        sql.append(");");
        LogUtil.w(null, "createTable:" + sql.toString());
        return sql.toString();
    }

    /**
     * A spice group row is keyed by id and also stores f_id, name and desc as text.
     */
    public static String getCreateSpiceGroupSql() {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ");
        sql.append("t_spice_group");
        sql.append(" (");
        sql.append("id integer PRIMARY KEY NOT NULL, ");
        sql.append("f_id varchar ,");
        sql.append("name varchar ,");
        sql.append("desc varchar ");
        sql.append(");");
        LogUtil.w(null, "createTable:" + sql.toString());
        return sql.toString();
    }

    /**
     * group_id and type_id are plain integers with no foreign key, so the database does not check
     * that the referenced group or type exists.
     */
    public static String getCreateSpiceSql() {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ");
        sql.append("t_spice_info");
        sql.append(" (");
        sql.append("id integer PRIMARY KEY NOT NULL, ");
        sql.append("group_id integer, ");
        sql.append("type_id integer, ");
        sql.append("name varchar ,");
        sql.append("default_value integer ");
        sql.append(");");
        LogUtil.w(null, "createTable:" + sql.toString());
        return sql.toString();
    }

    /**
     * is_out is an integer column next to each spice type's name and unit.
     */
    public static String getCreateSpiceTypeSql() {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ");
        sql.append("t_spice_type");
        sql.append(" (");
        sql.append("id integer PRIMARY KEY NOT NULL, ");
        sql.append("name varchar ,");
        sql.append("unit varchar ,");
        sql.append("is_out integer ");
        sql.append(");");
        LogUtil.w(null, "createTable:" + sql.toString());
        return sql.toString();
    }

    /**
     * Log rows store both the date and the message as text under an integer primary key.
     */
    public static String getCreateLogSql() {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ");
        sql.append("t_log");
        sql.append(" (");
        sql.append("id integer PRIMARY KEY NOT NULL, ");
        sql.append("Date varchar ,");
        sql.append("text varchar ");
        sql.append(");");
        return sql.toString();
    }

    /**
     * id has no key constraint here, so several user rows with the same id can coexist.
     */
    public static String getCreateUserInfoSql() {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ");
        sql.append("t_user_info");
        sql.append(" (");
        sql.append("id integer , ");
        sql.append("username varchar , ");
        sql.append("nickname varchar , ");
        sql.append("phone varchar , ");
        sql.append("token varchar ");
        sql.append(");");
        return sql.toString();
    }

    public static String getCreateShoppingCart() {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ");
        sql.append("t_shopping_cart");
        sql.append(" (");
        sql.append("f_code varchar , ");
        sql.append("f_name varchar ");
        sql.append(");");
        return sql.toString();
    }

    public static String getCreatePurchasingOrderRecord() {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ");
        sql.append("t_purchasing_order_record");
        sql.append(" (");
        sql.append("f_id integer , ");
        sql.append("f_name varchar, ");
        sql.append("weight integer ");
        sql.append(");");
        return sql.toString();
    }

    /**
     * SQLite keeps the (700) in the declared type but does not enforce it, so longer content is
     * still stored whole.
     */
    public static String getCreateComment() {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ");
        sql.append("t_comment");
        sql.append(" (");
        sql.append("content varchar(700) , ");
        sql.append("create_date varchar, ");
        sql.append("formula_code varchar, ");
        sql.append("level integer, ");
        sql.append("last_edit_date varchar ");
        sql.append(");");
        return sql.toString();
    }

    /**
     * As in t_comment, the lengths on content, target and buttonText are not enforced; the dates
     * are stored as text.
     */
    public static String getCreateSiteNotifySql() {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ");
        sql.append("t_site_notify");
        sql.append(" (");
        sql.append("id integer , ");
        sql.append("title varchar, ");
        sql.append("content varchar(500), ");
        sql.append("createDate varchar, ");
        sql.append("lostDate varchar, ");
        sql.append("target varchar(100), ");
        sql.append("buttonText varchar(20), ");
        sql.append("look integer ");
        sql.append(");");
        return sql.toString();
    }

    /**
     * is_read is an integer column stored per message, next to the username and the text date.
     */
    public static String getCreateSiteMessageSql() {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ");
        sql.append("t_site_message");
        sql.append(" (");
        sql.append("id integer , ");
        sql.append("username varchar, ");
        sql.append("title varchar, ");
        sql.append("content varchar(500), ");
        sql.append("create_date varchar, ");
        sql.append("is_read integer ");
        sql.append(");");
        return sql.toString();
    }

    /**
     * The named constraint ties file_id to t_file(id); SQLite checks it only while foreign key
     * enforcement is switched on for the connection.
     */
    public static String getFileUpdateRecordSql() {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ");
        sql.append("t_file_update_record");
        sql.append(" (");
        sql.append("id integer PRIMARY KEY NOT NULL, ");
        sql.append("file_id integer, ");
        sql.append("mac_address varchar, ");
        sql.append("CONSTRAINT fk_t_file  ");
        sql.append("FOREIGN KEY (file_id) ");
        sql.append("REFERENCES t_file(id)");
        sql.append(");");
        return sql.toString();
    }

    /**
     * Each file row stores a name, a length and an integer v under its id.
     */
    public static String getFileTableSql() {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ");
        sql.append("t_file");
        sql.append(" (");
        sql.append("id integer PRIMARY KEY NOT NULL, ");
        sql.append("name varchar, ");
        sql.append("length integer, ");
        sql.append("v integer");
        sql.append(");");
        return  sql.toString();
    }

    /**
     * Prints the t_file statement and then the t_file_update_record statement that references it.
     */
    public static void main(String[] args) {
        System.out.println(getFileTableSql());
        System.out.println(getFileUpdateRecordSql());
    }

    /**
     * The index name is the table name plus "_index", so this method gives each table one index
     * name; a second call for the same table yields a CREATE INDEX that fails because that name
     * already exists. Example: table "t_cooking" with columns "f_id","sort" gives "CREATE INDEX
     * t_cooking_index ON t_cooking (" followed by the columns joined by XmjsTools.arrayToString
     * with "," and then ");".
     */
    public static String createIndexSql(String table, String... columns){
        // The 70-character capacity is only a starting size; the buffer grows for longer table
        // names or column lists.
        StringBuffer sql = new StringBuffer(70);
        sql.append("CREATE INDEX ");
        sql.append(table);
        sql.append("_index");
        sql.append(" ON ");
        sql.append(table);
        sql.append(" (");
        sql.append(XmjsTools.arrayToString(columns, ","));
        sql.append(");");

        return sql.toString();
    }

}
