/*
 * Keeps one shared SQLite helper for a message table and a configuration table, and maps message
 * rows to ShotMsg objects. The factories and both constructors store the newest helper, its
 * context and the database name in static fields. They then call getWritableDatabase, which runs
 * onCreate when the file is first created and onOpen on every open. Those callbacks fill the
 * shared db handle that every query and write method uses. Because onOpen drops and recreates the
 * message table, stored messages do not carry over from one open of the database to the next.
 * Callers read message lists, count rows, or insert, update and delete rows keyed by the index or
 * sender column.
 */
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

public class SqlManager extends SQLiteOpenHelper {
	/**
	 * Captured from MainActivity when this class is first loaded, so getDefaultManager can only
	 * create a helper if that context was already set; the constructors overwrite it.
	 */
	static Context context = MainActivity.context;
	/**
	 * Assigned only in onCreate and onOpen; every query and write method dereferences it, so it
	 * stays null until getWritableDatabase has run once.
	 */
	static SQLiteDatabase db = null;
	static SqlManager instance = null;
	static String name = SQL.DB_NAME;

	/**
	 * Creates the helper on the first call that passes a non-null context and ignores the argument
	 * afterwards; a null context before any instance exists returns null.
	 */
	public static SqlManager getDatabaseManager(Context context) {
		if (SqlManager.instance == null && context != null) {
			SqlManager.instance = new SqlManager(context);
			SqlManager.instance.getWritableDatabase();
		}
		return SqlManager.instance;
	}

	/**
	 * Same lazy creation as getDatabaseManager, but using the static context instead of a caller's
	 * one.
	 */
	public static SqlManager getDefaultManager() {
		if (SqlManager.instance == null && SqlManager.context != null) {
			SqlManager.instance = new SqlManager(SqlManager.context);
			SqlManager.instance.getWritableDatabase();
		}
		return SqlManager.instance;
	}

	/**
	 * The protected constructor has already published instance and opened the database, so this
	 * second getWritableDatabase call returns the already open database.
	 */
	public SqlManager(Context context) {
		this(context, SqlManager.name, null, SQL.DB_VERSION);
		SqlManager.instance.getWritableDatabase();
	}

	protected SqlManager(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		SqlManager.context = context;
		SqlManager.name = name;
		SqlManager.instance = this;
		// Opening here triggers onCreate and onOpen, which set db; without this call the instance
		// methods would work on a null handle.
		SqlManager.instance.getWritableDatabase();
	}

	/**
	 * Removes every row whose index column equals the argument; when no row matches, nothing
	 * happens and no error is raised.
	 */
	public void deleteMsgById(String index) {
		this.db.delete(
				SQL.MSG_TABLE_NAME,
				SQL.MSG_COLUMN_INDEX + "=?",
				new String[] { index });
	}

	public void deleteMsgByTel(String tel) {
		this.db.delete(SQL.MSG_TABLE_NAME, SQL.MSG_COLUMN_FROM + "=?",
				new String[] { tel });
	}

	/**
	 * Returns true when at least one row has this index; it builds full ShotMsg objects and logs
	 * each index, but only the list size decides the result.
	 */
	public boolean findMsgById(String index) {
		Cursor cursor = this.db.query(SQL.MSG_TABLE_NAME, null,
				SQL.MSG_COLUMN_INDEX + "=?", new String[] {index}, null, null, null);
		List<ShotMsg> msgs = new ArrayList<ShotMsg>();
		if (cursor.moveToFirst()) {
			do {
				msgs.add(new ShotMsg(cursor.getString(cursor
						.getColumnIndex(SQL.MSG_COLUMN_ID)),
						cursor.getString(cursor
								.getColumnIndex(SQL.MSG_COLUMN_INDEX)),
						cursor.getString(cursor
								.getColumnIndex(SQL.MSG_COLUMN_FROM)),
						cursor.getString(cursor
								.getColumnIndex(SQL.MSG_COLUMN_TO)),
						cursor.getString(cursor
								.getColumnIndex(SQL.MSG_COLUMN_TIME)),
						cursor.getString(cursor
								.getColumnIndex(SQL.MSG_COLUMN_CONTENT)),
						cursor
								.getString(cursor
										.getColumnIndex(SQL.MSG_COLUMN_STATUS)),
						cursor
								.getString(cursor
										.getColumnIndex(SQL.MSG_COLUMN_LOCATION))));
				Log.d("icase.db", "selectMsgsByIndex:" + msgs.get(msgs.size() - 1).index);
			} while (cursor.moveToNext());
		}

		cursor.close();
		return (msgs.size() > 0);
	}

	/**
	 * Returns every message ordered by the time column descending; an empty table gives an empty
	 * list.
	 */
	public List<ShotMsg> getAllMsgs() {
		Cursor cursor = this.db.query(SQL.MSG_TABLE_NAME, null,
				null, null, null, null,
				SQL.MSG_COLUMN_TIME + " DESC");
		List<ShotMsg> msgs = new ArrayList<ShotMsg>();
		if (cursor.moveToFirst()) {
			do {
				msgs.add(new ShotMsg(cursor.getString(cursor
						.getColumnIndex(SQL.MSG_COLUMN_ID)),
						cursor.getString(cursor
								.getColumnIndex(SQL.MSG_COLUMN_INDEX)),
						cursor.getString(cursor
								.getColumnIndex(SQL.MSG_COLUMN_FROM)),
						cursor.getString(cursor
								.getColumnIndex(SQL.MSG_COLUMN_TO)),
						cursor.getString(cursor
								.getColumnIndex(SQL.MSG_COLUMN_TIME)),
						cursor.getString(cursor
								.getColumnIndex(SQL.MSG_COLUMN_CONTENT)),
						cursor
								.getString(cursor
										.getColumnIndex(SQL.MSG_COLUMN_STATUS)),
						cursor
								.getString(cursor
										.getColumnIndex(SQL.MSG_COLUMN_LOCATION))));
				Log.d("icase.db", "getAllMsgs:" + msgs.get(msgs.size() - 1).id);
			} while (cursor.moveToNext());
		}

		cursor.close();
		return msgs;
	}

	public SQLiteDatabase getDefaultDatabase() {
		return this.db;
	}

	/**
	 * Groups by the sender column, so each distinct sender appears once, with all null senders
	 * folded into one group; the order is whatever SQLite returns.
	 */
	public List<String> getFromTelGroup() {
		Cursor cursor = this.db.query(SQL.MSG_TABLE_NAME, new String[] {SQL.MSG_COLUMN_FROM}, null,
				null, SQL.MSG_COLUMN_FROM, null, null);
		List<String> tels = new ArrayList<String>();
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

	/**
	 * Inserts from the last list element to the first, so rows are added in reverse list order,
	 * and the id field of each ShotMsg is not written. A failed insert is only logged, and the
	 * loop moves on to the next element.
	 */
	public void insertMessages(List<ShotMsg> msgs) {
		for (int i = msgs.size() - 1; i >= 0; i--) {
			ContentValues values = new ContentValues();
			values.put(SQL.MSG_COLUMN_INDEX, msgs.get(i).index);
			values.put(SQL.MSG_COLUMN_FROM, msgs.get(i).fromNumber);
			values.put(SQL.MSG_COLUMN_TO, msgs.get(i).toNumber);
			values.put(SQL.MSG_COLUMN_TIME, msgs.get(i).dateTime);
			values.put(SQL.MSG_COLUMN_CONTENT, msgs.get(i).content);
			values.put(SQL.MSG_COLUMN_STATUS, msgs.get(i).status);
			values.put(SQL.MSG_COLUMN_LOCATION, msgs.get(i).location);
			if (-1L == this.db.insert(SQL.MSG_TABLE_NAME, null, values)) {
				Log.d("icase.db", "insertMessages(index = " + msgs.get(i).index
						+ ") failed!!.");
			}
		}
	}

	/**
	 * Updates the rows matched by index and writes only the fields that are non-null, so a null
	 * field keeps the stored value. Entries with a null index are skipped, and an update that
	 * touches zero rows is only logged.
	 */
	public void modifyMsgs(List<ShotMsg> msgs) {
		for (int i = msgs.size() - 1; i >= 0; i--) {
			ContentValues values = new ContentValues();
			if (msgs.get(i).index != null) {
				if ((msgs.get(i).fromNumber != null)) {
					values.put(SQL.MSG_COLUMN_FROM,
							msgs.get(i).fromNumber);
				}

				if ((msgs.get(i).toNumber != null)) {
					values.put(SQL.MSG_COLUMN_TO,
							msgs.get(i).toNumber);
				}

				if ((msgs.get(i).dateTime != null)) {
					values.put(SQL.MSG_COLUMN_TIME,
							msgs.get(i).dateTime);
				}

				if ((msgs.get(i).content != null)) {
					values.put(SQL.MSG_COLUMN_CONTENT,
							msgs.get(i).content);
				}

				if ((msgs.get(i).status != null)) {
					values.put(SQL.MSG_COLUMN_STATUS,
							msgs.get(i).status);
				}

				if ((msgs.get(i).location != null)) {
					values.put(SQL.MSG_COLUMN_LOCATION,
							msgs.get(i).location);
				}

				if (0 == this.db.update(SQL.MSG_TABLE_NAME, values,
						SQL.MSG_COLUMN_INDEX + "=?",
						new String[] { msgs.get(i).index })) {
					Log.d("icase.db", "updateMessages(index = " + msgs.get(i).index
							+ ") failed!!.");
				}
			}
		}
	}

	/**
	 * Runs only when the database file is first created, before onOpen; it creates both tables and
	 * sets the shared handle.
	 */
	public void onCreate(SQLiteDatabase database) {
		Log.d("sqlManager", "onCreateDb");
		if (database != null) {
			this.db = database;
			database.execSQL(SQL.MSG_CREATE_TABLE);
			database.execSQL(SQL.CONF_CREATE_TABLE);
		}
	}

	public void onOpen(SQLiteDatabase database) {
		// A read-only open leaves db unchanged, so it may stay null.
		if (!database.isReadOnly()) {
			this.db = database;
			// The message table is rebuilt empty on every open
			database.execSQL(SQL.MSG_DROP_TABLE);
			database.execSQL(SQL.MSG_CREATE_TABLE);
		}
	}

	/**
	 * A version bump does nothing, so an existing configuration table, which is created only in
	 * onCreate, is never altered.
	 */
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		return;
	}

	/**
	 * Same drop and create as onOpen, emptying the message table on demand.
	 */
	public void reCreatMsgTable() {
		this.db.execSQL(SQL.MSG_DROP_TABLE);
		this.db.execSQL(SQL.MSG_CREATE_TABLE);
	}

	/**
	 * The where clause "1" matches every row and makes delete return the count removed: with 5
	 * stored messages it returns 5.
	 */
	public int removeAllMsgs() {
		return this.db.delete(SQL.MSG_TABLE_NAME, "1", null);
	}

	/**
	 * Returns all messages from one sender in the order SQLite yields them, without sorting.
	 */
	public List<ShotMsg> selectMsgsByFromTel(String tel) {
		Cursor cursor = this.db.query(SQL.MSG_TABLE_NAME, null,
				SQL.MSG_COLUMN_FROM + "=?", new String[] {tel}, null, null, null);
		List<ShotMsg> msgs = new ArrayList<ShotMsg>();
		if (cursor.moveToFirst()) {
			do {
				msgs.add(new ShotMsg(cursor.getString(cursor
						.getColumnIndex(SQL.MSG_COLUMN_ID)),
						cursor.getString(cursor
								.getColumnIndex(SQL.MSG_COLUMN_INDEX)),
						cursor.getString(cursor
								.getColumnIndex(SQL.MSG_COLUMN_FROM)),
						cursor.getString(cursor
								.getColumnIndex(SQL.MSG_COLUMN_TO)),
						cursor.getString(cursor
								.getColumnIndex(SQL.MSG_COLUMN_TIME)),
						cursor.getString(cursor
								.getColumnIndex(SQL.MSG_COLUMN_CONTENT)),
						cursor
								.getString(cursor
										.getColumnIndex(SQL.MSG_COLUMN_STATUS)),
						cursor
								.getString(cursor
										.getColumnIndex(SQL.MSG_COLUMN_LOCATION))));
				Log.d("icase.db", "selectMsgsByFromTel:" + msgs.get(msgs.size() - 1).id);
			} while (cursor.moveToNext());
		}

		cursor.close();
		return msgs;
	}

	/**
	 * Counts rows by fetching only the id column and reading the cursor size.
	 */
	public int sizeOfAllMessages() {
		Cursor cursor = this.db.query(SQL.MSG_TABLE_NAME, new String[] {SQL.MSG_COLUMN_ID}, null, null, null, null, null);
		int size = cursor.getCount();
		cursor.close();
		return size; 
	}

	public int sizeOfNotReadMessages() {
		// status "0" marks an unread message
		Cursor cursor = this.db.query(SQL.MSG_TABLE_NAME, new String[] {SQL.MSG_COLUMN_ID}, SQL.MSG_COLUMN_STATUS + "=?", new String[] {"0"}, null, null, null);
		int size = cursor.getCount();
		cursor.close();
		return size; 
	}
}
