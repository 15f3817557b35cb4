/*
 * Keeps one SQLite row per package name for apps the SDK downloaded, with the ad and source that
 * led to each. insert replaces any row for the same package, update changes only the ad id, and
 * find turns a row back into a DownloadRecord. Every method closes the helper when done, so each
 * call opens the database again.
 */
package com.fenberix.hlg.download.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenberix.hlg.protocols.bd.DownloadRecord;

/**
 * SDK 下载过的应用记录（SQLite），按包名查找
 */
public class DownloadDao {
	private static final String DB_NAME = "fenberix_download.db";
	private static final String TABLE = "download_record";
	/**
	 * The order here is the cursor index order read in find (0 package_name to 6 mobs_type);
	 * changing one means changing the other.
	 */
	private static final String[] COLUMNS = { "package_name", "source", "apk_name", "download_time",
			"download_url", "mob_id", "mobs_type" };

	private SQLiteOpenHelper helper;

	public DownloadDao(Context context) {
		// Uses the application Context so the helper does not hold an Activity; schema version 1,
		// and onUpgrade does nothing.
		helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// package_name as primary key means each package has at most one row.
				db.execSQL("CREATE TABLE " + TABLE + " (package_name TEXT PRIMARY KEY, source TEXT, apk_name TEXT,"
						+ " download_time TEXT, download_url TEXT, mob_id TEXT, mobs_type TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public boolean exists(String packageName) {
		return find(packageName) != null;
	}

	public void update(String packageName, String mobId) {
		ContentValues values = new ContentValues();
		values.put("mob_id", mobId);
		// When the package has no row nothing is changed and nothing is inserted.
		helper.getWritableDatabase().update(TABLE, values, "package_name = ?", new String[] { packageName });
		helper.close();
	}

	public void insert(DownloadRecord record) {
		ContentValues values = new ContentValues();
		values.put("package_name", record.getPackageName());
		values.put("source", record.getSource());
		values.put("apk_name", record.getApkName());
		values.put("download_time", record.getDownloadTime());
		values.put("download_url", record.getDownloadUrl());
		values.put("mob_id", record.getMobId());
		values.put("mobs_type", record.getMobsType());
		// CONFLICT_REPLACE lets a repeated download of the same package overwrite its earlier row
		// instead of failing.
		helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		helper.close();
	}

	/**
	 * 包名对应的记录，没有时 null
	 */
	public DownloadRecord find(String packageName) {
		// A null name returns null without touching the database.
		if (packageName == null) {
			return null;
		}
		DownloadRecord record = null;
		Cursor cursor = helper.getReadableDatabase().query(TABLE, COLUMNS, "package_name = ?",
				new String[] { packageName }, null, null, null);
		try {
			// With package_name as the key, at most one row can match, so only the first is read.
			if (cursor.moveToFirst()) {
				record = new DownloadRecord();
				record.setPackageName(cursor.getString(0));
				record.setSource(cursor.getString(1));
				record.setApkName(cursor.getString(2));
				record.setDownloadTime(cursor.getString(3));
				record.setDownloadUrl(cursor.getString(4));
				record.setMobId(cursor.getString(5));
				record.setMobsType(cursor.getString(6));
			}
		} finally {
			cursor.close();
			helper.close();
		}
		return record;
	}
}
