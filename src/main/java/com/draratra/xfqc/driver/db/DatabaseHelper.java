/*
 * Creates and upgrades the local SQLite database of messages, pending orders, a city id, chat
 * records and a second order table with extra type and count columns. onCreate builds all five
 * tables on a fresh install. onUpgrade runs for any older stored version and touches only neworder
 * and info, leaving rmaps, chat and sviporder as they are. Coordinates, number and most flag
 * columns are VARCHAR text.
 */
package com.draratra.xfqc.driver.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper{
	
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade on devices holding an older
	 * database file.
	 */
	private static final int VERSION=7;
	
	public DatabaseHelper(Context context) {
		super(context, "QuJianPinChe.db", null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		//消息列表
		String sqlInfo="create table info"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "type INTEGER NOT NULL ,"
				+ " time VARCHAR(50) NOT NULL,"
				+ "content VARCHAR(100) NOT NULL,"
				+ "link VARCHAR(100));";
		// The statements run in order inside the helper's creation transaction, so an exception
		// from any one of them leaves no partial schema.
		db.execSQL(sqlInfo);
		//订单表
		String sqlNewOrder="create table neworder"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "order_id VARCHAR(10) NOT NULL, "
				+ "time VARCHAR(50) NOT NULL,"
				+ "start_place VARCHAR(50) NOT NULL,"
				+ "end_place VARCHAR(50) NOT NULL,"
				+ "slon VARCHAR(20) NOT NULL,"
				+ "slat VARCHAR(20) NOT NULL,"
				+ "elon VARCHAR(20) NOT NULL,"
				+ "elat VARCHAR(20) NOT NULL,"
				+ "number VARCHAR(10) NOT NULL,"
                + "yytime VARCHAR(50),"
				+ "remark VARCHAR(50),"
                + "chartered_bus VARCHAR(10),"
                + "p_status VARCHAR(10),"
                + "thank_tip VARCHAR(10),"
                + "others VARCHAR(10),"
                + "h_id VARCHAR(10),"
                + "mode VARCHAR(10) NOT NULL,"
                + "is_girl VARCHAR(10),"
                + "distances TEXT"+
				");";
		db.execSQL(sqlNewOrder);
        //记录城市Id
        String sqlRmaps="create table rmaps" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "city_id VARCHAR(10) NOT NULL" +
                ");";
        db.execSQL(sqlRmaps);
        //创建聊天表
        String sqlChat="create table chat" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "d_phone VARCHAR(15) NOT NULL," +
                "p_phone VARCHAR(15) NOT NULL," +
                "time VARCHAR(50) NOT NULL," +
                "content VARCHAR(200) NOT NULL," +
                "type VARCHAR(10) NOT NULL" +
                ");";
        db.execSQL(sqlChat);

		// This table shares most columns with neworder but makes the place and coordinate fields
		// optional, drops distances, and adds svip_type and numeral.
		String sqlSviporder="create table sviporder"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "order_id VARCHAR(10) NOT NULL, "
				+ "time VARCHAR(50) NOT NULL,"
				+ "start_place VARCHAR(50) ,"
				+ "end_place VARCHAR(50) ,"
				+ "slon VARCHAR(20) ,"
				+ "slat VARCHAR(20) ,"
				+ "elon VARCHAR(20),"
				+ "elat VARCHAR(20),"
				+ "number VARCHAR(10) NOT NULL,"
				+ "yytime VARCHAR(50),"
				+ "remark VARCHAR(50),"
				+ "chartered_bus VARCHAR(10),"
				+ "p_status VARCHAR(10),"
				+ "thank_tip VARCHAR(10),"
				+ "others VARCHAR(10),"
				+ "h_id VARCHAR(10),"
				+ "mode VARCHAR(10) NOT NULL,"
				+ "is_girl VARCHAR(10),"
				+ "svip_type VARCHAR(10),"
				+ "numeral INTEGER"+
				");";
		db.execSQL(sqlSviporder);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		//重建订单表，并为消息表补充link列
		String sqlDropNewOrder="DROP TABLE neworder";
		// Every stored order row is discarded here; the statement has no IF EXISTS, so a missing
		// table throws and stops the upgrade.
		db.execSQL(sqlDropNewOrder);
		// Failures while recreating the table are swallowed, so the upgrade still goes on to the
		// info column.
		try {
			String sqlNewOrder="create table neworder"
					+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "order_id VARCHAR(10) NOT NULL, "
					+ "time VARCHAR(50) NOT NULL,"
					+ "start_place VARCHAR(50) NOT NULL,"
					+ "end_place VARCHAR(50) NOT NULL,"
					+ "slon VARCHAR(20) NOT NULL,"
					+ "slat VARCHAR(20) NOT NULL,"
					+ "elon VARCHAR(20) NOT NULL,"
					+ "elat VARCHAR(20) NOT NULL,"
					+ "number VARCHAR(10) NOT NULL,"
					+ "yytime VARCHAR(50),"
					+ "remark VARCHAR(50),"
					+ "chartered_bus VARCHAR(10),"
					+ "p_status VARCHAR(10),"
					+ "thank_tip VARCHAR(10),"
					+ "others VARCHAR(10),"
					+ "h_id VARCHAR(10),"
					+ "mode VARCHAR(10) NOT NULL,"
					+ "is_girl VARCHAR(10),"
					+ "distances TEXT"+
					");";
			db.execSQL(sqlNewOrder);
		} catch (Exception e) {

		}

		// Where info already has link, the ALTER throws a duplicate-column error, which is caught
		// so the upgrade completes and the new version is recorded.
		try {
			String sqlAlert="alter table info add link VARCHAR(100)";
			db.execSQL(sqlAlert);
		} catch (Exception e) {

		}


	}

}
