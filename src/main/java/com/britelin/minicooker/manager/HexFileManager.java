/*
 * Stores hex file entries in t_file and per-device update records in t_file_update_record, using
 * the SQLite database handed to the constructor. Writes copy object fields into ContentValues and
 * insert with insertOrThrow. Reads turn cursor columns back into HexFile or HexFileUpdateRecord
 * objects and close the cursor on every path before returning. An update record points at its file
 * by id, so a file has to be saved before any record for it.
 */
package com.britelin.minicooker.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.britelin.minicooker.pojo.HexFile;
import com.britelin.minicooker.pojo.HexFileUpdateRecord;
import com.britelin.minicooker.util.DBUtil;

import java.util.ArrayList;
import java.util.List;

public class HexFileManager {

	/**
	 * Shared by every method and never opened or closed here, so the caller owns its lifetime.
	 */
	SQLiteDatabase db;

	public HexFileManager(SQLiteDatabase db) {
		super();
		this.db = db;
	}
	
	public void saveHexFile(HexFile hexFile) {
		ContentValues values = new ContentValues();
		values.put("name", hexFile.getName());
		if (hexFile.getV() != null) {
			// When the version is null the v column is left out of the insert entirely.
			values.put("v", hexFile.getV().toString());
		}
		// Length is stored as its string form, e.g. 1024 becomes "1024".
		values.put("length", hexFile.getLength() + "");
		// insertOrThrow raises SQLException on a failed insert instead of returning -1.
		db.insertOrThrow("t_file", null, values);
	}
	
	public void saveFileUpdateRecord(HexFileUpdateRecord fileUpdateRecord) {
		ContentValues values = new ContentValues();
		// The file must already carry its database id; a file whose id is null throws
		// NullPointerException here.
		values.put("file_id", fileUpdateRecord.getFile().getId().toString());
		values.put("mac_address", fileUpdateRecord.getMacAddress());
		db.insertOrThrow("t_file_update_record", null, values);
	}
	public void deleteAllHexFileAndRecord() {
		// Records go first, so no update record is left pointing at a file row that has been
		// removed.
		String sql1 = "delete from t_file_update_record;";
		db.execSQL(sql1);
		String sql2 = "delete from t_file;";
		db.execSQL(sql2);
	}
	public HexFile getHexFile(Integer id) {
		StringBuffer  sql = new StringBuffer("select * from t_file where id=");
		sql.append(id);
		Cursor cursor = db.rawQuery(sql.toString(), null);
		// Only the first matching row is read, and the id comes from the argument rather than the
		// column; no match gives null.
		if (cursor.moveToFirst()) {
			String f_name = cursor.getString(cursor.getColumnIndex("name"));
			Integer f_v = cursor.getInt(cursor.getColumnIndex("v"));
			Integer f_length = cursor.getInt(cursor.getColumnIndex("length"));
			HexFile hexFile = new HexFile(id, f_name, f_v, f_length);
			cursor.close();
			return hexFile;
		}
		cursor.close();
		return null;
	}
	
	public List<HexFile> findHexFileList() {
		StringBuffer  sql = new StringBuffer("select * from t_file");
		Cursor cursor = db.rawQuery(sql.toString(), null);
		// The cursor's row count presizes the list.
		List<HexFile> hexFileList = new ArrayList<>(cursor.getCount());
		while(cursor.moveToNext()) {
			Integer f_id = cursor.getInt(cursor.getColumnIndex("id"));
			String f_name = cursor.getString(cursor.getColumnIndex("name"));
			Integer f_v = cursor.getInt(cursor.getColumnIndex("v"));
			Integer f_length = cursor.getInt(cursor.getColumnIndex("length"));
			HexFile hexFile = new HexFile(f_id, f_name, f_v, f_length);
			hexFileList.add(hexFile);
		}
		cursor.close();
		return hexFileList;
	}
	public Integer findHexCount() {
		StringBuffer  sql = new StringBuffer("select count(*) as c from t_file");
		Cursor cursor = db.rawQuery(sql.toString(), null);
		// count(*) always returns exactly one row, so the fallback 0 only covers an empty cursor.
		if (cursor.moveToFirst()) {
			Integer c = cursor.getInt(cursor.getColumnIndex("c"));
			cursor.close();
			return c;
		}
		cursor.close();
		return 0;
	}
	public HexFileUpdateRecord getUpdateRecord(Integer fileId, String macAddress) {
		// The file is looked up first so the record carries the full HexFile; it is null when
		// fileId has no row, and the record query still runs.
		HexFile hexFile = getHexFile(fileId);
		StringBuffer  sql = new StringBuffer("select * from t_file_update_record where mac_address=?");
		sql.append(" and file_id=");
		sql.append(fileId);
		// The MAC address is bound as a parameter; String.valueOf turns a null address into the
		// text "null".
		Cursor cursor = db.rawQuery(sql.toString(), new String[]{String.valueOf(macAddress)});
		if (cursor.moveToFirst()) {
			Integer id = cursor.getInt(cursor.getColumnIndex("id"));
			HexFileUpdateRecord updateRecord = new HexFileUpdateRecord(id, hexFile, macAddress);
			cursor.close();
			return updateRecord;
		}
		cursor.close();
		return null;
	}
}
