/*
 * Names the SQLite database and its version, plus the tables, columns and create and drop
 * statements for stored messages and for key/value configuration.
 */
package com.rallevia.wifihotspot.database;

public final class SQL {
	public static final String DB_NAME = "icase.db";//数据库名字
	public static final int DB_VERSION = 1;//数据库版本
	
	public static final String MSG_TABLE_NAME = "message";//数据库中消息记录的表名
	public static final String MSG_COLUMN_ID = "id";//数据中消息栏的ID名
	public static final String MSG_COLUMN_INDEX = "ind";//数据中消息栏的索引名
	public static final String MSG_COLUMN_FROM = "fromNum";//消息发送方列名
	public static final String MSG_COLUMN_TO = "toNum";//消息接收方列名
	public static final String MSG_COLUMN_TIME = "dateTime";//消息时间列名
	public static final String MSG_COLUMN_CONTENT = "content";//消息内容列名
	public static final String MSG_COLUMN_STATUS = "status";//消息状态列名
	public static final String MSG_COLUMN_LOCATION = "location";//消息地点列名
	
	/**
	 * Every column besides the autoincrement id defaults to NULL; SQLite does not enforce the
	 * lengths in these type names.
	 */
	public static final String MSG_CREATE_TABLE = "create table if not exists " + MSG_TABLE_NAME + 
			"(" +
			MSG_COLUMN_ID + " integer PRIMARY KEY AUTOINCREMENT," +
			MSG_COLUMN_INDEX + " VERCHAR(8) DEFAULT NULL," +
			MSG_COLUMN_FROM + " VERCHAR(45) DEFAULT NULL," +
			MSG_COLUMN_TO + " VERCHAR(45) DEFAULT NULL," +
			MSG_COLUMN_TIME + " VERCHAR(40) DEFAULT NULL," +
			MSG_COLUMN_CONTENT + " VERCHAR(150) DEFAULT NULL," +
			MSG_COLUMN_STATUS + " VERCHAR(8) DEFAULT NULL," +
			MSG_COLUMN_LOCATION + " VERCHAR(8) DEFAULT NULL" +
			")";//创建消息表的SQL语言
	//AUTOINCREMENT 递增
	
	public static final String MSG_DROP_TABLE = "drop table if exists " + MSG_TABLE_NAME;
	
	public static final String CONF_TABLE_NAME = "config";//数据库中配置表的名字
	public static final String CONF_COLUMN_ID = "id";//数据中配置项栏的编号名
	public static final String CONF_COLUMN_KEY = "key";//数据中配置项目栏的键名
	public static final String CONF_COLUMN_VALUE = "value";//数据中配置项栏的值
	/**
	 * The UNIQUE constraint on the key column is what makes ConfigManager.addConfig fail for a key
	 * that is already present.
	 */
	public static final String CONF_CREATE_TABLE = "create table if not exists " + CONF_TABLE_NAME +
			"(" +
			CONF_COLUMN_ID + " integer PRIMARY KEY AUTOINCREMENT," +
			CONF_COLUMN_KEY + " VERCHAR(40) DEFAULT NULL," +
			CONF_COLUMN_VALUE + " VERCHAR(150) DEFAULT NULL," +
			"UNIQUE(" + CONF_COLUMN_KEY + ")" +
			")";//创建配置项表的SQL语言
	
	/**
	 * ConfigManager.clearConfig runs this, then CONF_CREATE_TABLE, to empty the table.
	 */
	public static final String CONF_DROP_TABLE = "drop table if exists " + CONF_TABLE_NAME;
}
