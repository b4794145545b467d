/*
 * Stores string key/value settings in the config table, through a database handle that all
 * instances share and that each getConfigManager call sets.
 */
package com.rallevia.wifihotspot.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ConfigManager {
	static SQLiteDatabase db = null;
	static SqlManager manager = null;
	
	private ConfigManager() {
	}
	
	/**
	 * Returns null when no database manager exists; otherwise it replaces the static handle used
	 * by every existing instance.
	 */
	public static ConfigManager getConfigManager(Context context){
		manager = SqlManager.getDatabaseManager(context);
		if (manager != null){
			db = manager.getDefaultDatabase();
			return new ConfigManager();
		} else {
			return null;
		}
	}
	
	/**添加配置记录
	 * @param key 键名
	 * @param value 值
	 * @return true-添加成功 false-添加失败
	 */
	public boolean addConfig(final String key, Object value){
		// String.valueOf turns a null Object into the text "null", so such a value is stored
		// rather than rejected.
		return addConfig(key, String.valueOf(value));
	}
	
	/**添加配置记录
	 * @param key 键名
	 * @param value 值
	 * @return true-添加成功 false-添加失败
	 */
	public boolean addConfig(final String key, final String value){
		boolean ret = false;
		if (key == null || key.length() <= 0 || value == null){
			Log.d("ConfigManager", "addConfig error. key or value is null.");
		} else {
			ContentValues values = new ContentValues();
			values.put(SQL.CONF_COLUMN_KEY, key);
			values.put(SQL.CONF_COLUMN_VALUE, value);
			// The key column is unique, so inserting a key already present fails with -1 and
			// returns false; modifyConfig changes existing keys.
			if (-1L == db.insert(SQL.CONF_TABLE_NAME, null, values)){
				Log.d("ConfigManager", "addConfig error. keyname exists.");
			} else {
				ret = true;
			}
		}
		
		return ret;
	}
	
	/**清除所有记录
	 * 
	 */
	public void clearConfig(){
		// Dropping and recreating the table removes all rows in two statements.
		db.execSQL(SQL.CONF_DROP_TABLE);
		db.execSQL(SQL.CONF_CREATE_TABLE);
	}
	
	/**根据键名删除记录
	 * @param key 键名
	 */
	public void deleteConfig(final String key){
		if (key != null && key.length() > 0){
			String whereClause = SQL.CONF_COLUMN_KEY + "=?";
			String[] whereArgs = {key};
			db.delete(SQL.CONF_TABLE_NAME, whereClause, whereArgs);
		}
	}
	
	/**根据键名修改配置记录的值
	 * @param key 键名
	 * @param value 值
	 */
	public void modifyConfig(final String key, Object value){
		if (key == null || key.length() <= 0  || value == null){
			Log.d("ConfigManager", "addConfig error. key or value is null.");
		} else {
			ContentValues values = new ContentValues();
			values.put(SQL.CONF_COLUMN_KEY, key);
			values.put(SQL.CONF_COLUMN_VALUE, String.valueOf(value));
			String whereClause = SQL.CONF_COLUMN_KEY + "=?";
			String[] args = {key};
			// Update only: a key not yet stored is not created, and the call just logs.
			if (db.update(SQL.CONF_TABLE_NAME, values, whereClause, args) == 0){
				Log.d("ConfigManager", "addConfig error. no change occur.");
			}
		}
	}
	
	/**根据键名返回值
	 * @param key 键名
	 * @return 对应的配置值,不存在或失败返回""
	 */
	public String valueOf(final String key){
		// A missing key, and a null or empty key, both yield "".
		String ret = "";
		if (key != null && key.length() > 0){
			Cursor cursor = db.query(SQL.CONF_TABLE_NAME, new String[]{SQL.CONF_COLUMN_VALUE}, SQL.CONF_COLUMN_KEY + "=?", new String[]{key}, null, null, null);
			if (cursor.moveToFirst()){
				ret = cursor.getString(0);
				
				cursor.close();
			} else {
				cursor.close();
			}
		}
		
		return ret;
	}
	
}
