package com.rallevia.wifihotspot.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.rallevia.wifihotspot.MainActivity;
import com.rallevia.wifihotspot.data.ShotMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * One shared helper over "icase.db". db, instance, context and name are static, so every instance
 * reads and writes the same database handle.
 */
public class SqlManager extends SQLiteOpenHelper {
	/**
	 * Set when the class loads. getDefaultManager relies on it, and each constructor call replaces
	 * it.
	 */
	static Context context = MainActivity.context;
	static SQLiteDatabase db = null;
	static SqlManager instance = null;
	static String name = "icase.db";

	/**
	 * Returns null when no instance exists yet and context is null. Once an instance exists, later
	 * calls ignore context.
	 */
	public static SqlManager getDatabaseManager(Context context) {
		if (SqlManager.instance == null && context != null) {
			SqlManager.instance = new SqlManager(context);
			SqlManager.instance.getWritableDatabase();
		}
		return SqlManager.instance;
	}

	public static SqlManager getDefaultManager() {
		if (SqlManager.instance == null && SqlManager.context != null) {
			SqlManager.instance = new SqlManager(SqlManager.context);
			SqlManager.instance.getWritableDatabase();
		}
		return SqlManager.instance;
	}

	/**
	 * Opening the database runs onCreate on first use and onOpen on every open, and those assign
	 * db. Until then db stays null.
	 */
	public SqlManager(Context context) {
		this(context, SqlManager.name, null, 1);
		SqlManager.instance.getWritableDatabase();
	}

	protected SqlManager(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		SqlManager.context = context;
		SqlManager.name = name;
		// instance is set before the open below, so the public constructor's own
		// getWritableDatabase call finds it non-null.
		SqlManager.instance = this;
		SqlManager.instance.getWritableDatabase();
	}

	/**
	 * ind has no unique constraint, so every row with this index is deleted.
	 */
	public void deleteMsgById(String index) {
		this.db.delete(
				"message",
				new StringBuilder(String.valueOf("ind"))
						.append("=?").toString(),
				new String[] { index });
	}

	public void deleteMsgByTel(String tel) {
		SQLiteDatabase database = this.db;
		String table = "message";
		StringBuilder where = new StringBuilder(
				String.valueOf("fromNum"));
		where.append("=?");
		String[] whereArgs = new String[1];
		whereArgs[0] = tel;
		database.delete(table, where.toString(), whereArgs);
		return;
	}

	/**
	 * True when at least one row has this ind. The list built here only serves the count and the
	 * log.
	 */
	public boolean findMsgById(String index) {
		Cursor cursor = this.db.query("message", null,
				"ind" + "=?", new String[] {index}, null, null, null);
		List msgs = new ArrayList();
		if (cursor.moveToFirst()) {
			do {
				msgs.add(new ShotMsg(cursor.getString(cursor
						.getColumnIndex("id")),
						cursor.getString(cursor
								.getColumnIndex("ind")),
						cursor.getString(cursor
								.getColumnIndex("fromNum")),
						cursor.getString(cursor
								.getColumnIndex("toNum")),
						cursor.getString(cursor
								.getColumnIndex("dateTime")),
						cursor.getString(cursor
								.getColumnIndex("content")),
						cursor
								.getString(cursor
										.getColumnIndex("status")),
						cursor
								.getString(cursor
										.getColumnIndex("location"))));
				Log.d("icase.db", new StringBuilder(
						"selectMsgsByIndex:").append(((ShotMsg) (msgs.get(msgs
						.size() - 1))).index).toString());
			} while (cursor.moveToNext());
		}

		cursor.close();
		return (msgs.size() > 0);
	}

	/**
	 * dateTime is a text column, so newest-first holds only while its strings sort in time order.
	 */
	public List<ShotMsg> getAllMsgs() {
		Cursor cursor = this.db.query("message", null,
				null, null, null, null,
				new StringBuilder(String.valueOf("dateTime"))
						.append(" DESC").toString());
		List msgs = new ArrayList();
		if (cursor.moveToFirst()) {
			do {
				msgs.add(new ShotMsg(cursor.getString(cursor
						.getColumnIndex("id")),
						cursor.getString(cursor
								.getColumnIndex("ind")),
						cursor.getString(cursor
								.getColumnIndex("fromNum")),
						cursor.getString(cursor
								.getColumnIndex("toNum")),
						cursor.getString(cursor
								.getColumnIndex("dateTime")),
						cursor.getString(cursor
								.getColumnIndex("content")),
						cursor
								.getString(cursor
										.getColumnIndex("status")),
						cursor
								.getString(cursor
										.getColumnIndex("location"))));
				Log.d("icase.db", new StringBuilder(
						"getAllMsgs:").append(((ShotMsg) (msgs.get(msgs.size() - 1))).id).toString());
			} while (cursor.moveToNext());
		}

		cursor.close();
		return msgs;
	}

	public SQLiteDatabase getDefaultDatabase() {
		return this.db;
	}

	/**
	 * Grouping gives one row per distinct fromNum, plus one null entry if any row has no sender.
	 * Column 0 is fromNum because it is the only column projected.
	 */
	public List<String> getFromTelGroup() {
		Cursor cursor = this.db.query("message", new String[] {"fromNum"}, null,
				null, "fromNum", null, null);
		List tels = new ArrayList();
		// An empty table gives an empty list.
		if (cursor.getCount() > 0 && cursor.getColumnCount() > 0) {
			Log.d("SqlManager", "cursor.getCount(="+cursor.getCount());
			Log.d("SqlManager", "cursor.getColumnCount(="+cursor.getColumnCount());
			if(cursor.moveToFirst()){
				while (!cursor.isAfterLast()) {
					tels.add(cursor.getString(0));
					cursor.moveToNext();
				}
			}
		}

		cursor.close();
		return tels;
	}

	public void insertMessages(List<ShotMsg> msgs) {
		// Walks the list backwards, so the last element is inserted first and gets the lowest id.
		// A failed insert is only logged and the loop goes on.
		for (int i = msgs.size() - 1; i >= 0; i--) {
			ContentValues values = new ContentValues();
			values.put("ind", (msgs.get(i).index));
			values.put("fromNum", msgs.get(i).fromNumber);
			values.put("toNum", msgs.get(i).toNumber);
			values.put("dateTime", msgs.get(i).dateTime);
			values.put("content", msgs.get(i).content);
			values.put("status", msgs.get(i).status);
			values.put("location", msgs.get(i).location);
			if (-1L == this.db.insert("message", null, values)) {
				Log.d("icase.db", new StringBuilder(
						"insertMessages(index = ").append(msgs.get(i).index)
						.append(") failed!!.").toString());
			}
		}
	}

	/**
	 * Rows are matched by ind. Entries with a null index are skipped, and null fields leave the
	 * stored value unchanged. If every other field is null, values is empty and update throws
	 * IllegalArgumentException.
	 */
	public void modifyMsgs(List<ShotMsg> msgs) {
		for (int i = msgs.size() - 1; i >= 0; i--) {
			ContentValues values = new ContentValues();
			if (msgs.get(i).index != null) {
				if ((msgs.get(i).fromNumber != null)) {
					values.put("fromNum",
							msgs.get(i).fromNumber);
				}

				if ((msgs.get(i).toNumber != null)) {
					values.put("toNum",
							msgs.get(i).toNumber);
				}

				if ((msgs.get(i).dateTime != null)) {
					values.put("dateTime",
							msgs.get(i).dateTime);
				}

				if ((msgs.get(i).content != null)) {
					values.put("content",
							msgs.get(i).content);
				}

				if ((msgs.get(i).status != null)) {
					values.put("status",
							msgs.get(i).status);
				}

				if ((msgs.get(i).location != null)) {
					values.put("location",
							msgs.get(i).location);
				}

				if (0 == this.db.update("message", values,
						new StringBuilder(String.valueOf("ind"))
								.append("=?").toString(),
						new String[] { msgs.get(i).index })) {
					Log.d("icase.db", new StringBuilder(
							"updateMessages(index = ").append(msgs.get(i).index)
							.append(") failed!!.").toString());
				}
			}
		}
	}

	public void onCreate(SQLiteDatabase database) {
		Log.d("sqlManager", "onCreateDb");
		if (database != null) {
			this.db = database;
			database.execSQL("create table if not exists " + "message"
					+ "(id integer PRIMARY KEY AUTOINCREMENT,ind VERCHAR(8) DEFAULT NULL,fromNum VERCHAR(45) DEFAULT NULL,toNum VERCHAR(45) DEFAULT NULL,dateTime VERCHAR(40) DEFAULT NULL,"
					+ "content VERCHAR(150) DEFAULT NULL,status VERCHAR(8) DEFAULT NULL,location VERCHAR(8) DEFAULT NULL)");
			// key is unique, so a second insert with the same key fails instead of adding a row.
			database.execSQL("create table if not exists " + "config"
					+ "(id integer PRIMARY KEY AUTOINCREMENT,key VERCHAR(40) DEFAULT NULL,value VERCHAR(150) DEFAULT NULL,UNIQUE(key))");
		}
	}

	/**
	 * A read-only open leaves db unassigned and the message table untouched.
	 */
	public void onOpen(SQLiteDatabase database) {
		if (!database.isReadOnly()) {
			this.db = database;
			// The message table is rebuilt empty on every open
			database.execSQL("drop table if exists " + "message");
			database.execSQL("create table if not exists " + "message"
					+ "(id integer PRIMARY KEY AUTOINCREMENT,ind VERCHAR(8) DEFAULT NULL,fromNum VERCHAR(45) DEFAULT NULL,toNum VERCHAR(45) DEFAULT NULL,dateTime VERCHAR(40) DEFAULT NULL,"
					+ "content VERCHAR(150) DEFAULT NULL,status VERCHAR(8) DEFAULT NULL,location VERCHAR(8) DEFAULT NULL)");
		}
	}

	/**
	 * Schema changes are not migrated. The public constructor always opens version 1.
	 */
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		return;
	}

	/**
	 * Empties the message table the same way onOpen does.
	 */
	public void reCreatMsgTable() {
		this.db.execSQL(("drop table if exists " + "message"));
		this.db.execSQL(("create table if not exists " + "message"
				+ "(id integer PRIMARY KEY AUTOINCREMENT,ind VERCHAR(8) DEFAULT NULL,fromNum VERCHAR(45) DEFAULT NULL,toNum VERCHAR(45) DEFAULT NULL,dateTime VERCHAR(40) DEFAULT NULL,"
				+ "content VERCHAR(150) DEFAULT NULL,status VERCHAR(8) DEFAULT NULL,location VERCHAR(8) DEFAULT NULL)"));
	}

	/**
	 * The where clause "1" matches every row. The return value is the number of rows removed.
	 */
	public int removeAllMsgs() {
		return this.db.delete("message", "1", null);
	}

	public List<ShotMsg> selectMsgsByFromTel(String tel) {
		Cursor cursor = this.db.query("message", null,
				"fromNum" + "=?", new String[] {tel}, null, null, null);
		List msgs = new ArrayList();
		if (cursor.moveToFirst()) {
			do {
				msgs.add(new ShotMsg(cursor.getString(cursor
						.getColumnIndex("id")),
						cursor.getString(cursor
								.getColumnIndex("ind")),
						cursor.getString(cursor
								.getColumnIndex("fromNum")),
						cursor.getString(cursor
								.getColumnIndex("toNum")),
						cursor.getString(cursor
								.getColumnIndex("dateTime")),
						cursor.getString(cursor
								.getColumnIndex("content")),
						cursor
								.getString(cursor
										.getColumnIndex("status")),
						cursor
								.getString(cursor
										.getColumnIndex("location"))));
				Log.d("icase.db", new StringBuilder(
						"selectMsgsByFromTel:").append(((ShotMsg) (msgs.get(msgs
						.size() - 1))).id).toString());
			} while (cursor.moveToNext());
		}

		cursor.close();
		return msgs;
	}

	public int sizeOfAllMessages() {
		// Counts rows only. An empty table gives 0.
		Cursor cursor = this.db.query("message", new String[] {"id"}, null, null, null, null, null);
		int size = cursor.getCount();
		cursor.close();
		return size; 
	}

	public int sizeOfNotReadMessages() {
		// status "0" marks an unread message
		Cursor cursor = this.db.query("message", new String[] {"id"}, "status" + "=?", new String[] {"0"}, null, null, null);
		int size = cursor.getCount();
		cursor.close();
		return size; 
	}
}
