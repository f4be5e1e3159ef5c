/*
 * Stores and reads one comment row per formula code in the t_comment table, using a database
 * handle the caller passes in. save is the entry point: it stamps the edit time, asks
 * findCountByFormulaCode whether a row already exists, and then either updates that row or calls
 * insert, which adds the creation time. findCommentByFormulaCode reads the first matching row back
 * into a Comment. Every query closes its cursor before returning.
 */
package com.britelin.minicooker.manager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.britelin.minicooker.pojo.Comment;
import com.britelin.minicooker.util.DBUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CommentManager {
	SQLiteDatabase db;

	public CommentManager(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * Returns the first row whose formula_code matches, or null when none does; the returned
	 * object carries the code passed in, not the one read from the row.
	 */
	public Comment findCommentByFormulaCode(String formulaCode) {
		StringBuffer  sql = new StringBuffer("select * from ").append("t_comment");
		sql.append( " where ").append("formula_code").append("=?");
		Cursor cursor = this.db.rawQuery(sql.toString(),
				new String[] { String.valueOf(formulaCode) });
		if (cursor.moveToFirst()) {
			Comment comment = new Comment();
			String content = cursor.getString(cursor
					.getColumnIndex("content"));
			Integer level = cursor.getInt(cursor.getColumnIndex("level"));
			String createDate = cursor.getString(cursor
					.getColumnIndex("create_date"));
			String lastEditDate = cursor.getString(cursor
					.getColumnIndex("last_edit_date"));
			comment.setFormulaCode(formulaCode);
			comment.setContent(content);
			comment.setCreateDate(createDate);
			comment.setLastEditDate(lastEditDate);
			comment.setLevel(level);
			cursor.close();
			return comment;
		}
		cursor.close();
		return null;
	}

	/**
	 * A count query always yields one row, so the fallback of 0 is reached only if the cursor
	 * comes back empty.
	 */
	public int findCountByFormulaCode(String formulaCode) {
		StringBuffer sql = new StringBuffer("select count(*) as count from ");
		sql.append("t_comment");
		sql.append(" where ").append("formula_code").append("=?");
		Cursor cursor = this.db.rawQuery(sql.toString(),
				new String[] { String.valueOf(formulaCode) });
		if (cursor.moveToFirst()) {
			int count = cursor.getInt(cursor.getColumnIndex("count"));
			cursor.close();
			return count;
		}
		cursor.close();
		return 0;
	}

	/**
	 * Returns 1 when an existing row was updated and 0 when a new one was inserted. Timestamps are
	 * kept only to the hour, so a save at 14:35 records the date followed by 14.
	 */
	public int save(Comment comment) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH");
		comment.setLastEditDate(simpleDateFormat.format(new Date()));
		// The edit time is set before the branch so that both the update and the insert write it.
		if (findCountByFormulaCode(comment.getFormulaCode()) > 0) {
			StringBuffer sql = new StringBuffer("update ").append("t_comment");
			sql.append(" set ").append("content").append("=?,")
			.append("last_edit_date").append("=?,")
			.append("level").append("=").append(comment.getLevel())
			.append(" where ")
			.append("formula_code").append("=?");
			this.db.execSQL(sql.toString(), new Object[] {
					String.valueOf(comment.getContent()),
					String.valueOf(comment.getLastEditDate()),
					String.valueOf(comment.getFormulaCode()) });
			return 1;
		} else {
			insert(comment);
			return 0;
		}
	}

	/**
	 * The creation time uses the same hour-level format, so a row saved through save gets matching
	 * create_date and last_edit_date. The level must be non-null, since toString is called on it.
	 */
	public void insert(Comment comment) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH");
		comment.setCreateDate(simpleDateFormat.format(new Date()));
		String[] colValue = { comment.getFormulaCode(), comment.getContent(),
				comment.getCreateDate(), comment.getLastEditDate(),
				comment.getLevel().toString() };
		String sql = "insert into t_comment (formula_code, content, create_date, last_edit_date, level) values (?,?,?,?,?)";
		this.db.execSQL(sql, colValue);
		System.out.println(sql);
	}
}
