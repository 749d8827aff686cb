/*
 * Stores small JSON strings in the SQLite table "muchong", keyed by a type code and a mail column,
 * and keeps suggestion ids with timestamps in "suggestion_item". Type "2" holds the current user
 * as Gson JSON, "4" holds location JSON and "7" holds a seconds timestamp returned by
 * getNimingTime. The static open helper is created when the class loads, from
 * KYProApplication.getApplication(), so the application must exist before first use. Writing the
 * current user also copies its uid and creation date into the "account" preferences through
 * MySharePreferenceHelper.
 */
package com.garrora.kaoyanpro.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.daldaza.BaseApplication;
import com.daldaza.BaseHttpClient;
import com.garrora.kaoyanpro.KYProApplication;
import com.garrora.kaoyanpro.model.UserBasicInfoModel;

import java.util.ArrayList;

public class MCSqliteHelper {
	private MCSqliteHelper() {
	}

	/**
	 * Raising this runs onUpgrade, which drops both tables and erases every stored row.
	 */
	private static int ver = 9;
	private static String DB_NAME = "muchong.db";
	private static String DB_TABLE_NAME = "muchong";
	private static String COL_TYPE = "type";
	private static String COL_MAIL = "mail";
	private static String COL_CONTENT = "content";

	/**
	 * Columns are type (not null), mail and content, all text; callers use mail "" when they do
	 * not key by mail.
	 */
	private static String TABLE_CREATE_SQL = String.format(" create table " + DB_TABLE_NAME + "(%s text not null,%s text,%s text) ", COL_TYPE, COL_MAIL, COL_CONTENT);
	private static String TABLE_DROP_SQL = " drop table if exists " + DB_TABLE_NAME;

	private static MySqliteDataseHelper mSqliteOpenHelper = new MySqliteDataseHelper(KYProApplication.getApplication(), DB_NAME, ver);

	private static String SUGGESTION_ITEM_TABLE = "suggestion_item";
	/**
	 * suggestion_id is NTEXT not null and ctime is INTEGER not null; getSuggestionItem sorts on
	 * ctime.
	 */
	private static String SUGGESTION_ITEM_TABLE_CREATSQL = String.format(" create table %s ( %s NTEXT not null, " + " %s INTEGER not null )", SUGGESTION_ITEM_TABLE,
			"suggestion_id", "ctime");
	private static String SUGGESTION_ITEM_TABLE_DROPSQL = " drop table if exists " + SUGGESTION_ITEM_TABLE;

	static class MySqliteDataseHelper extends SQLiteOpenHelper {

		public MySqliteDataseHelper(Context context, String name, int version) {
			super(context, name, null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase sqliteDatabase) {
			// Dropping first lets onUpgrade reuse this method on a database whose tables already
			// exist.
			sqliteDatabase.execSQL(TABLE_DROP_SQL);
			sqliteDatabase.execSQL(TABLE_CREATE_SQL);

			sqliteDatabase.execSQL(SUGGESTION_ITEM_TABLE_DROPSQL);
			sqliteDatabase.execSQL(SUGGESTION_ITEM_TABLE_CREATSQL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			onCreate(db);
		}

	}

	/**
	 * Stores the anonymous user from getNimingUser(null) only when no type "2" row exists. Any
	 * failure is printed and ignored.
	 */
	public static void initData() {

		try {
			String userStr = getLoginedUser();
			if (TextUtils.isEmpty(userStr)) {
				UserBasicInfoModel curUser = UserBasicInfoModel.getNimingUser(null);
				insertCurUser(curUser);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static String getLocationInfo() {
		String result = getDBJson("", "4");
		return result;
	}

	/**
	 * Tries an update first. If no row changed, it inserts when no type "4" row exists and
	 * otherwise tries the update again, returning that result.
	 */
	public static Boolean insertLocationList(String locationJson) {
		Boolean isOk = true;

		if (updateLocation(locationJson)) {
			isOk = true;
		} else {
			Cursor cursor = mSqliteOpenHelper.getReadableDatabase().query(DB_TABLE_NAME, new String[] { COL_MAIL }, String.format(" %s='%s' ", COL_TYPE, "4"), null, null, null,
					null);
			try {
				if (cursor.getCount() == 0) {
					isOk = insertData(mSqliteOpenHelper.getWritableDatabase(), "4", "", locationJson);
				} else {
					isOk = updateLocation(locationJson);
				}
			} catch (Exception e) {
				e.printStackTrace();
				isOk = false;
			} finally {
				cursor.close();
			}

		}

		return isOk;
	}

	public static Boolean updateLocation(String newLocationJson) {
		boolean isOk = true;
		ContentValues cv = new ContentValues();
		cv.put(COL_CONTENT, newLocationJson);
		// update returns the number of matched rows, so 0 means there is no type "4" row yet.
		if (mSqliteOpenHelper.getWritableDatabase().update(DB_TABLE_NAME, cv, String.format(" %s='%s' ", COL_TYPE, "4"), null) <= 0) {
			isOk = false;
		}
		return isOk;
	}

	public static String getDBJson(String mail, String funType) {
		String tempStr = "";
		// Same as TextUtils.isEmpty(funType), which also treats null as empty; such input returns
		// "".
		if (!(funType != null && !TextUtils.isEmpty(funType))) {
			return tempStr;
		}
		Cursor cursor = null;
		if (mail != null && !TextUtils.isEmpty(mail)) {
			// With a non-empty mail the row must match both type and mail; otherwise any row of
			// that type matches.
			cursor = mSqliteOpenHelper.getReadableDatabase().query(DB_TABLE_NAME, new String[] { COL_TYPE, COL_MAIL, COL_CONTENT }, String.format(" %s=? and %s=? ", COL_TYPE, COL_MAIL), new String[] { funType, mail }, null,
					null, null);
		} else {
			cursor = mSqliteOpenHelper.getReadableDatabase().query(DB_TABLE_NAME, new String[] { COL_TYPE, COL_MAIL, COL_CONTENT }, String.format(" %s=? ", COL_TYPE), new String[] { funType }, null, null, null);
		}

		if (cursor != null && cursor.getCount() > 0) {
			// If several rows match, only the first in cursor order is read; no match leaves "".
			cursor.moveToFirst();
			int colIndex = cursor.getColumnIndexOrThrow(COL_CONTENT);
			tempStr = cursor.getString(colIndex);
		}
		cursor.close();
		cursor = null;
		return tempStr;
	}

	public static String getLoginedUser() {
		return getDBJson("", "2");
	}

	/**
	 * Returns null when no user row exists.
	 */
	public static UserBasicInfoModel getLoginedUserInfo() {
		UserBasicInfoModel curUser = null;
		String loginUserJson = getLoginedUser();
		if (!TextUtils.isEmpty(loginUserJson)) {
			Gson gson = new Gson();
			curUser = gson.fromJson(loginUserJson, UserBasicInfoModel.class);
		}
		return curUser;
	}

	/**
	 * Inserts only when updateCurUser matched no row. updateCurUser already copies the user into
	 * preferences on success, so both paths copy it.
	 */
	public static boolean insertCurUser(UserBasicInfoModel curUser) {
		boolean isOk = true;
		if (!updateCurUser(curUser)) {
			Gson gson = new Gson();
			String curUserJson = gson.toJson(curUser);
			isOk = insertData(mSqliteOpenHelper.getWritableDatabase(), "2", "", curUserJson);

			try {
				insertUserToSharePreference(curUser);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
		return isOk;
	}

	public static Boolean updateCurUser(UserBasicInfoModel newCurUser) {
		boolean isOk = true;
		Gson gson = new Gson();
		String newCurUserJson = gson.toJson(newCurUser);
		ContentValues cv = new ContentValues();
		cv.put(COL_CONTENT, newCurUserJson);
		// Rewrites every type "2" row, whatever its mail value.
		if (mSqliteOpenHelper.getWritableDatabase().update(DB_TABLE_NAME, cv, String.format(" %s=? ", COL_TYPE), new String[] { "2" }) <= 0) {
			isOk = false;
		}
		if (isOk) {
			insertUserToSharePreference(newCurUser);
		}
		return isOk;
	}

	public static void insertUserToSharePreference(UserBasicInfoModel newCurUser) {
		try {
			// Writes the uid as given, then overwrites it with "0" when it is empty. A null user
			// throws here, and the outer catch swallows it.
			MySharePreferenceHelper.setAccountID(newCurUser.uid);
			if (TextUtils.isEmpty(newCurUser.uid)) {
				MySharePreferenceHelper.setAccountID("0");
			}

			if (TextUtils.isEmpty(newCurUser.ctime)) {
				// Changes the passed model too, giving it the stored anonymous timestamp.
				newCurUser.ctime = getNimingTime();
			}

			long millis = 0;
			try {
				// An unparseable ctime leaves millis at 0. Seconds become milliseconds below, e.g.
				// "86400" becomes 86400000 before formatting as yyyyMMdd.
				millis = Long.parseLong(newCurUser.ctime);// 大家都是用的秒级精度的时间，需要毫秒级精度的转换
			} catch (Exception ex) {

			}
			MySharePreferenceHelper.SetAccountTime(TimeUtil.formateMillis(millis * 1000, "yyyyMMdd"));

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static Boolean logOutCurUser(KYProApplication mcApp) {

		try {
			// A failure to clear cookies does not stop the switch to the anonymous user.
			BaseHttpClient.clearCookies();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		UserBasicInfoModel curUser = UserBasicInfoModel.getNimingUser(getLoginedUserInfo());
		boolean isOk = insertCurUser(curUser);

		// The app's current user is replaced even when storing it failed; the return value reports
		// only the store.
		mcApp.setCurUserBasicInfo(curUser);
		return isOk;
	}

	public static boolean insertNimingTime(String content) {
		return insertData(mSqliteOpenHelper.getWritableDatabase(), "7", "", content);
	}

	/**
	 * Created lazily: the first call stores the current epoch seconds under type "7", and later
	 * calls return that same value, so it stays fixed across launches.
	 */
	public static String getNimingTime() {
		String json = getDBJson("", "7");
		if (TextUtils.isEmpty(json)) {
			json = "" + System.currentTimeMillis() / 1000;
			insertNimingTime(json);
		}
		return json;
	}

	/**
	 * 
	 * @param suggestion_id
	 * @param time
	 * @return 插入记录的产生的新的id
	 */
	public static long insertSuggestionItem(String suggestion_id, long time) {
		ContentValues values = new ContentValues();
		values.put("suggestion_id", suggestion_id);
		values.put("ctime", time);
		// Returns the new row id, or -1 if SQLiteDatabase.insert fails.
		return mSqliteOpenHelper.getWritableDatabase().insert(SUGGESTION_ITEM_TABLE, null, values);
	}

	public static ArrayList<String> getSuggestionItem(int limit) {
		// Newest first by ctime, capped by the LIMIT string, e.g. 3 gives "3".
		Cursor cursor = mSqliteOpenHelper.getWritableDatabase().query(SUGGESTION_ITEM_TABLE, new String[] { "suggestion_id" }, null, null, null, null, "ctime desc", limit + "");

		ArrayList<String> dataList = new ArrayList<String>();
		while (cursor.moveToNext()) {
			String result = cursor.getString(cursor.getColumnIndex("suggestion_id"));
			dataList.add(result);
		}
		cursor.close();

		return dataList;
	}

	/**
	 * 插入数据到sqlitedatabase
	 */
	public static Boolean insertData(SQLiteDatabase db, String funcType, String mail, String content) {

		// Inserts only when no row has this (mail, type) pair. An existing pair returns true
		// without replacing content, so changing a value needs an update. The check uses the
		// shared helper while the insert uses the db argument. An exception returns false.
		Cursor cursor = mSqliteOpenHelper.getWritableDatabase().query(DB_TABLE_NAME, new String[] { COL_MAIL }, String.format(" %s=? and %s=? ", COL_MAIL, COL_TYPE), new String[] { mail, funcType },
				null, null, null);
		try {
			if (cursor.getCount() == 0) {
				ContentValues cv = new ContentValues();
				cv.put(COL_CONTENT, content);
				cv.put(COL_TYPE, funcType);
				cv.put(COL_MAIL, mail);
				return db.insert(DB_TABLE_NAME, "", cv) > 0;
			} else {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			cursor.close();
			cursor = null;
		}
		return false;

	}

	/**
	 * Counts rows of every type in the main table.
	 */
	public static int getTableCount() {

		Cursor cursor = mSqliteOpenHelper.getWritableDatabase().query(DB_TABLE_NAME, new String[] { COL_MAIL }, null, null, null, null, null);

		int result = cursor.getCount();

		cursor.close();
		cursor = null;

		return result;
	}

	/**
	 * Errors while closing are ignored; a later getReadableDatabase or getWritableDatabase call
	 * opens the database again.
	 */
	public static void closeSqliteOpenHelper() {
		try {
			mSqliteOpenHelper.close();
		} catch (Exception ex) {

		}
	}

	/**
	 * Static access to the same "account" preferences that AppSettings wraps.
	 * insertUserToSharePreference writes the uid and the yyyyMMdd creation date here.
	 */
	static public class MySharePreferenceHelper {
		private static final String NEWS_SHAREPREFERNCES = "news_common_sp";

		public static SharedPreferences getAccountSharedPreference() {
			BaseApplication application = KYProApplication.getApplication();
			return application.getSharedPreferences("account", Context.MODE_PRIVATE);
		}

		public static String getAccountID() {
			// "0" is both the default and the value stored for an anonymous or empty uid.
			return getAccountSharedPreference().getString("uid", "0");
		}

		public static void setAccountID(String id) {

			getAccountSharedPreference().edit().putString("uid", id).commit();
		}

		public static void removeAccountID() {

			getAccountSharedPreference().edit().remove("uid").commit();
		}

		public static String getAccountTime() {
			// The default has eight zeros, the same length as a yyyyMMdd date.
			return getAccountSharedPreference().getString("create_date", "00000000");
		}

		public static void SetAccountTime(String time) {
			getAccountSharedPreference().edit().putString("create_date", time).commit();
		}

		public static void removeAccountTime() {
			getAccountSharedPreference().edit().remove("create_date").commit();
		}
	}
}
