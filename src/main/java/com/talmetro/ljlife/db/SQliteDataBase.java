/*
 * Opens the app's SQLite file through SQLiteOpenHelper and creates the usercase table when the
 * database is first created, using the column names from LjhuiDBConstant.UserCase. The helper
 * compares DATABASE_VERSION with the stored version to decide whether onCreate or onUpgrade runs.
 */
package com.talmetro.ljlife.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQliteDataBase extends SQLiteOpenHelper {

	/** 数据库版本号 */
	private static final int DATABASE_VERSION = 2;

	public static final String DATABASE_NAME = "ljhui.db";

	/**
	 * Passing a null CursorFactory makes SQLite use its default cursors; the file is named by
	 * DATABASE_NAME.
	 */
	public SQliteDataBase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		/*userCase数据*/
		createTable_User(db);
	}

	/**
	 * SQLiteOpenHelper calls this when the stored version is below DATABASE_VERSION; the body
	 * makes no schema change.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 创建用户信息表
	 */
	private void createTable_User(SQLiteDatabase db) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder
				.append("CREATE TABLE "
						+ LjhuiDBConstant.UserCase.TABLE_NAME
						+ "(" + LjhuiDBConstant.UserCase.Cursor._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append( LjhuiDBConstant.UserCase.Cursor.BUILDINGCELL + " TEXT,")
				.append( LjhuiDBConstant.UserCase.Cursor.BUILDINGID + " TEXT,")
				.append( LjhuiDBConstant.UserCase.Cursor.BUILDINGNAME + " TEXT,")
				.append( LjhuiDBConstant.UserCase.Cursor.CELLID + " TEXT,")
				.append( LjhuiDBConstant.UserCase.Cursor.CITYID + " TEXT,")
				.append( LjhuiDBConstant.UserCase.Cursor.CITYNAME + " TEXT,")
				.append( LjhuiDBConstant.UserCase.Cursor.COMMUNITYID + " TEXT,")
				.append( LjhuiDBConstant.UserCase.Cursor.COMMUNITYNAME + " TEXT," )
				.append( LjhuiDBConstant.UserCase.Cursor.HOUSEID + " TEXT," )
				.append( LjhuiDBConstant.UserCase.Cursor.HOUSENAME + " TEXT," )
				.append( LjhuiDBConstant.UserCase.Cursor.IDCARD + " TEXT," )
				.append( LjhuiDBConstant.UserCase.Cursor.TOKEN + " TEXT,")
				.append( LjhuiDBConstant.UserCase.Cursor.ROOMNUMBER + " TEXT);");
		// The builder yields one statement with id first, then the thirteen TEXT columns in the
		// order appended.
		db.execSQL(stringBuilder.toString());
	}

}
