/*
 * Keeps a private SQLite database named "mobi_ads" with three tables: ads holds one row per ad
 * with its assets and status, mt holds one row per package with a stored rv value and cache time,
 * and sp holds key/value pairs. getInstance opens the database and creates a process-wide
 * singleton whose constructor runs initSchema. Reads map cursor rows to HotServerAdEntity or
 * ResultData. Freshness checks compare a stored millisecond timestamp against an hour limit read
 * from SharedPrefsHelper under "pg_ct" (default 12), and expired rows are deleted by package name.
 */
package com.evdador.sdk;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class AdDatabase {
	/**
	 * Set only by getInstance; stays null until a call supplies a non-null Context and opening
	 * succeeds.
	 */
	private static AdDatabase instance;
	/**
	 * Shared handle used by every query and delete; getInstance assigns it before calling the
	 * constructor, which initSchema relies on.
	 */
	private static SQLiteDatabase database;

	private AdDatabase() {
		initSchema();
	}

	/**
	 * Copies the current row of an ads cursor into a new entity by looking up each column by name,
	 * so column order does not matter but every listed column must exist. The offers text is
	 * turned back into objects through the entity's own parseOffersJson. The cursor is neither
	 * moved nor closed here.
	 */
	private HotServerAdEntity readEntity(Cursor cursor) {
		HotServerAdEntity doc = new HotServerAdEntity();

		doc.setApp_info_id(cursor.getInt(cursor.getColumnIndex("app_info_id")));
		doc.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		doc.setTransactionId(cursor.getString(cursor
				.getColumnIndex("transactionId")));
		doc.setIcon_url(cursor.getString(cursor.getColumnIndex("icon_url")));
		doc.setCover_url(cursor.getString(cursor.getColumnIndex("cover_url")));
		doc.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
		doc.setRating(cursor.getString(cursor.getColumnIndex("rating")));
		doc.setFavors(cursor.getString(cursor.getColumnIndex("favors")));
		doc.setPackage_name(cursor.getString(cursor
				.getColumnIndex("package_name")));
		doc.setCategory(cursor.getString(cursor.getColumnIndex("category")));
		doc.setRv_cache_time(cursor.getInt(cursor
				.getColumnIndex("rv_cache_time")));
		doc.setRv(cursor.getString(cursor.getColumnIndex("rv_value")));
		doc.setCreate_time(cursor.getString(cursor.getColumnIndex("create_time")));
		doc.setRv_status(cursor.getInt(cursor.getColumnIndex("rv_status")));
		doc.setRv_retry_count(cursor.getInt(cursor
				.getColumnIndex("rv_retry_count")));
		doc.setOffer_id(cursor.getString(cursor.getColumnIndex("offer_id")));
		doc.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
		doc.setExtra_info(cursor.getString(cursor.getColumnIndex("extra_info")));
		doc.setClick_status(cursor.getInt(cursor.getColumnIndex("click_status")));
		doc.setClick_temp(cursor.getString(cursor.getColumnIndex("click_temp")));
		doc.setImp_temp(cursor.getString(cursor.getColumnIndex("imp_temp")));
		doc.setOffers(doc.parseOffersJson(cursor.getString(cursor.getColumnIndex("offers"))));
		return doc;
	}

	/**
	 * 获取AdDatabase实例，首次调用时打开数据库
	 *
	 * @return AdDatabase，context为null且尚未初始化时返回null
	 */
	public static AdDatabase getInstance(Context context) {
		// With a null context and no instance yet, nothing is opened and null is returned; a later
		// call with a context still creates the instance.
		if (instance == null) {
			synchronized (AdDatabase.class) {
				if (context != null) {
					try {
						// Using the application context keeps the database from holding on to an
						// Activity, and MODE_PRIVATE limits the file to this app.
						database = context.getApplicationContext()
								.openOrCreateDatabase("mobi_ads",
												Context.MODE_PRIVATE, null);
						instance = new AdDatabase();
					} catch (Exception e) {
						// Failures from opening the file or setting up the schema reach the
						// caller, and instance stays null, so a later call tries again.
						throw e;
					}
				}
			}
		}
		return instance;

	}

	/**
	 * INSERT OR REPLACE together with the UNIQUE package_name constraint on mt acts as an upsert:
	 * a second insert for the same package replaces the earlier row. The eight placeholders match
	 * the order of bindArgs in insertMt.
	 */
	private String getInsertMtSql() {
		String sql = "INSERT OR REPLACE INTO mt(package_name,rv_value,click_temp,mt_type,rv_cache_time,version_code,version_name,transactionId)"
				+"VALUES (?,?,?,?,?,?,?,? ) ;";
		return sql;
	}

	/**
	 * Returns a new list filled through addAllAds, which copies loadAllAds' result. The list is
	 * empty, not null, when the table is empty or the query fails.
	 */
	private List<HotServerAdEntity> queryAllAds() {
		ArrayList<HotServerAdEntity> list = new ArrayList<HotServerAdEntity>();
		addAllAds(list);
		return list;
	}

	private void initSchema(){
		// Version 7 is the only schema this class builds. Any lower version, including 0 for a
		// newly created file, drops all three tables and discards their data, so the blocks below
		// recreate them with the current columns.
		int version = database.getVersion();
		if(version < 7){
			//升级数据库版本，从旧版本升到这个版本的，直接删除旧的数据表
			Logger.logDebug("db update,db version old version="+version+" new version = 7");
			database.execSQL("DROP TABLE IF EXISTS ads");
			database.execSQL("DROP TABLE IF EXISTS mt");
			database.execSQL("DROP TABLE IF EXISTS sp");
			database.setVersion(7);
		}
		//app信息和素材表
		if (!tableExists(database,"ads")) {
			// app_info_id is UNIQUE ON CONFLICT REPLACE, so an ad inserted with an existing id
			// replaces that row. Most content columns are NOT NULL, so an insert must supply them.
			String sql = "create table ads ("
					+ "_id integer primary key autoincrement, "
					+ "app_info_id int UNIQUE ON CONFLICT REPLACE, "
					+ "title text not null, "
					+ " transactionId text, "
					+ " icon_url text not null, "
					+ " cover_url text not null, "
					+ " desc text not null, "
					+ " rating text not null, "
					+ " favors text not null, "
					+ " package_name text not null, "
					+ " imp_temp text not null, "
					+ " click_temp text not null, "
					+ " offers text not null, "
					+ " category text, "
					+ " rv_cache_time int not null, "
					+ " rv_value text , "
					+ " create_time text , "
					+ " rv_status int not null, "
					+ " rv_retry_count int not null, "
					+ " click_status int not null, "
					+ " offer_id text, "
					+ " uuid text, "
					+ "extra_info text );";
			database.execSQL(sql);
			Logger.logDebug("create table ads");
		}

		//referrer和点击链接表
		if (!tableExists(database,"mt")) {
			// package_name uniqueness with REPLACE is what makes insertMt overwrite. rv_cache_time
			// is declared as text but holds a millisecond timestamp, which the expiry checks parse
			// with Long.parseLong.
			String sql = "create table mt ("
					+ "_id integer primary key autoincrement, "
				+ "package_name text not null UNIQUE ON CONFLICT REPLACE, "
					+ " rv_value text , "
					+ " click_temp text , "
					+ " mt_type int , "
					+ " rv_cache_time text  , "
					+"version_code int , "
					+"transactionId text , "
					+"version_name text "
					+ " );";
			database.execSQL(sql);
			Logger.logDebug("create table mt");
		}

		//sp存储数据表
		if (!tableExists(database,"sp")) {
			// A repeated key replaces the old row, so the table keeps at most one value per key.
			String sql = "create table sp ("
					+ "_id integer primary key autoincrement, "
					+ "key text not null UNIQUE ON CONFLICT REPLACE, "
					+ " value text  );";
			database.execSQL(sql);
			Logger.logDebug("create table sp");
		}
	}

	private void addAllAds(List<HotServerAdEntity> dst) {
		dst.addAll(loadAllAds());
	}

	/**
	 * Counts sqlite_master entries of type table with the trimmed name. An empty name, or any
	 * query error (printed), is reported as not existing.
	 */
	private boolean tableExists(SQLiteDatabase database, String tableName) {
		if (TextUtils.isEmpty(tableName)) {
			return false;
		}
		boolean exist = false;
		Cursor cursor = null;
		try {
			String sql = "select count(*) as c from sqlite_master where type ='table' and name ='"
					+ tableName.trim() + "' ";
			cursor = database.rawQuery(sql, null);
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					exist = true;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return exist;
	}

	/**
	 * Walks every ads row from first to last through readEntity. A failure partway is printed, and
	 * the rows read before it are returned.
	 */
	private List<HotServerAdEntity> loadAllAds() {
		List<HotServerAdEntity> azlist = new ArrayList<HotServerAdEntity>();
		String sql = "select * from ads";
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(sql, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					azlist.add(readEntity(cursor));
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return azlist;
	}

	public HotServerAdEntity findAdByPackage(String name) {
		return findAdByColumn("package_name", name);
	}

	/**
	 * Returns the first matching ads row, or null. The column name goes into the selection text as
	 * given, while the value is bound as an argument, so column must be an actual ads column.
	 */
	public HotServerAdEntity findAdByColumn(String column, String value) {
		HotServerAdEntity doc = null;
		Cursor cursor = database.query("ads", null, column + "=?",
				new String[] { value }, null, null, null, null);
		try {
			if (cursor != null && cursor.moveToNext()) {
				doc = readEntity(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return doc;
	}

	/**
	 * Reads the mt row for pkg into a ResultData, mapping mt_type to sendTime and version_code to
	 * flag. It returns null for an empty pkg, for no row, for an expired row (checked before the
	 * other fields are read) and for any read error. An empty rv_cache_time counts as not expired.
	 */
	public ResultData findMtByPackage(Context context, String pkg) {
		if (TextUtils.isEmpty(pkg))
			return null;
		ResultData doc = null;
		Cursor cursor = database.query("mt", null, "package_name=?",
				new String[] { pkg }, null, null, null, null);
		try {
			String count = "";
			if(cursor != null)
				count = cursor.getCount() + "";
			Logger.logDebug("cursor --------------- " + count);

			if (cursor != null && cursor.moveToNext()) {
				doc = new ResultData();
				String s1 = cursor.getString(cursor
						.getColumnIndex("rv_cache_time"));

				doc.cacheTime = s1;

				// Returning here still runs the finally block, so the cursor is closed.
				if(isExpired(context,s1))
					return null;

				doc.name = cursor.getString(cursor
						.getColumnIndex("package_name"));
				doc.value = cursor.getString(cursor
						.getColumnIndex("rv_value"));
				doc.sendTime = cursor.getInt(cursor
						.getColumnIndex("mt_type"));
				doc.flag = cursor.getInt(cursor
						.getColumnIndex("version_code"));
				doc.versionName = cursor.getString(cursor
						.getColumnIndex("version_name"));
				doc.transactionId = cursor.getString(cursor
						.getColumnIndex("transactionId"));

			}
		} catch (Exception e) {
			e.printStackTrace();
			doc = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return doc;
	}

	/**
	 * Returns the stored rv value only while it is younger than the pg_ct hour limit. Unlike
	 * isExpired, this compares raw milliseconds with a strict greater-than. An empty or
	 * non-numeric time ends in the catch block and also gives null.
	 */
	public String getValidRvValue(Context context, String pkg) {
		if (TextUtils.isEmpty(pkg))
			return null;
		final SQLiteDatabase db = database;
		Cursor cursor = db.query("mt", null, "package_name=?",
				new String[] { pkg }, null, null, null, null);
		try {
			if (cursor != null && cursor.moveToNext()) {
				String rv = cursor.getString(cursor
						.getColumnIndex("rv_value"));
				if (TextUtils.isEmpty(rv)) {
					return null;
				}
				String s1 = cursor.getString(cursor
						.getColumnIndex("rv_cache_time"));
				Logger.logDebug("createTime -------------- " + s1 + ":::"
						+ Long.parseLong(s1));
				if (TextUtils.isEmpty(s1)) {
					return null;
				}
				int cacheHours = SharedPrefsHelper.getInt2(context,"pg_ct", 12);
				// With the default of 12 hours the limit is 12*60*60*1000 = 43,200,000 ms, so a
				// row stored 43,200,001 ms ago returns null.
				if (System.currentTimeMillis() - Long.parseLong(s1) > cacheHours
						* 60 * 60 * 1000) {//过期
					return null;
				}
				return rv;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}


	/**
	 * Loads all ads and deletes each one that AdCacheChecker reports as expired. The delete is by
	 * package name, so any other ads row with the same package goes too. A failed delete is
	 * printed and the loop continues.
	 */
	public void deleteExpiredAds(Context context) {
		List<HotServerAdEntity> list = queryAllAds();
		for (HotServerAdEntity entity : list) {
			if (AdCacheChecker.isExpired(context,entity)) {
				try {
					AdDatabase.getInstance(context)
					.deleteByPackage("ads", entity.getPackage_name());
					Logger.logError("---------delete expreid data,"+"--pkg="+entity.getPackage_name());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Writes doc through the upsert SQL: sendTime goes to mt_type, flag to version_code and
	 * cacheTime to rv_cache_time, the same mapping findMtByPackage reads back. Errors, including a
	 * null doc, are printed and the write is dropped.
	 */
	public void insertMt(final ResultData doc) {
		try {
			Logger.logDebug(" --------syncDM -------- " + doc.name+":::::"+getInsertMtSql());
			final SQLiteDatabase db = database;
			Object[] bindArgs = {doc.name,doc.value,doc.clickUrl,doc.sendTime,doc.cacheTime,doc.flag,doc.versionName,doc.transactionId};
			db.execSQL(getInsertMtSql(), bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteAd(String name) {
		deleteByPackage("ads", name);
	}

	/**
	 * df is the table name and is joined into the statement text, while pkg is bound. An empty
	 * value for either makes the call do nothing.
	 */
	public void deleteByPackage(String df, String pkg) {
		if (TextUtils.isEmpty(pkg) || TextUtils.isEmpty(df))
			return;
		try {
			final SQLiteDatabase db = database;
			String sql = "delete from " + df + " where package_name=?";
			db.execSQL(sql, new Object[] { pkg });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * All deletes share one transaction. An exception skips setTransactionSuccessful, so
	 * endTransaction rolls back every delete in the batch.
	 */
	public void deleteAllByPackages(String df, List<String> list) {
		if (TextUtils.isEmpty(df) || list == null || list.isEmpty())
			return;
		final SQLiteDatabase db = database;
		db.beginTransaction();
		try {
			for (String pkg : list) {
                String sql = "delete from " + df + " where package_name=?";
                db.execSQL(sql, new Object[] { pkg });
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Age is counted in whole hours by integer division and compared with >=. With the default 12,
	 * a timestamp 11h59m old gives 11 and is fresh, and one 12h00m old gives 12 and is expired. An
	 * empty time counts as fresh, and a non-numeric time throws NumberFormatException to the
	 * caller.
	 */
	public boolean isExpired(Context context, String time){
		if(TextUtils.isEmpty(time))
			return false;
		int cacheHours = SharedPrefsHelper.getInt2(context,"pg_ct", 12);
		Logger.logDebug("checkDB --------------------- " + time
				+ " ::::: "
				+ ((System.currentTimeMillis() - Long.parseLong(time))/(60*60*1000)));
		if ((System.currentTimeMillis() - Long.parseLong(time))/(60*60*1000) >= cacheHours) {
			return true;
		}
		return false;
	}

	/**
	 * Checks the first row for pkg in table df. For ads it needs an unexpired create_time and a
	 * click_status of 1. For mt it needs a non-empty rv_value and an unexpired rv_cache_time.
	 * Expired rows are deleted along the way. Any other table name counts as valid once a row
	 * exists. No row, an empty argument or an exception gives false.
	 */
	public boolean isValid(Context context, String df, String pkg) {
		Logger.logDebug("checkDB ----------0----------- " + df + " ::: "
				+ pkg);
		if (TextUtils.isEmpty(pkg) || TextUtils.isEmpty(df))
			return false;
		Cursor cursor = null;
		try {
			cursor = database.query(df, null, "package_name=?",
					new String[] { pkg }, null, null, null, null);

			if (cursor != null
					&& cursor.getCount() > 0
					&& cursor.moveToFirst()) {
				Logger.logDebug("checkDB --------------------- " + df + " ::: "
						+ pkg);
				if ("ads".equals(df)) {

					String time = cursor.getString(cursor
							.getColumnIndex("create_time"));
					if(isExpired(context, time)) {
						deleteByPackage("ads", pkg);
						return false;
					}else{
						int state = cursor.getInt(cursor
								.getColumnIndex("click_status"));
						if (state != 1) {
							return false;
						}
					}
				} else if ("mt".equals(df)) {
					String ref = cursor.getString(cursor
							.getColumnIndex("rv_value"));

					Logger.logDebug("checkDB --------------------- " + ref
							+ " ::::: "
							+ cursor.getColumnIndex("rv_cache_time"));
					if (TextUtils.isEmpty(ref))
						return false;

					if(isExpired(context, cursor.getString(cursor
							.getColumnIndex("rv_cache_time")))){
						Logger.logDebug("checkDB ------------referrer  validity --------- ");
						deleteByPackage("mt", pkg);
						return false;
					}else{
						Logger.logDebug("checkDB ------------123--------- ");
					}
				}
			} else {
				return false;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * Same lookup as findAdByPackage, but it returns null at once for an empty pkg and logs how
	 * many rows matched.
	 */
	public HotServerAdEntity findAd(String pkg) {
		if (TextUtils.isEmpty(pkg))
			return null;
		HotServerAdEntity doc = null;
		Cursor cursor = database.query("ads", null,
				"package_name=?", new String[] { pkg }, null, null, null, null);
		try {
			String count = "";
			if(cursor != null)
				count = cursor.getCount() + "";
			Logger.logDebug("cursor --------------- " + count);

			if (cursor != null && cursor.moveToNext()) {
				doc = readEntity(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return doc;
	}

	/**
	 * Collects the names of expired packages first and deletes them only after the cursor is
	 * closed, in one transaction through deleteAllByPackages. The test uses milliseconds with a
	 * strict greater-than, like getValidRvValue. A row whose time fails to parse ends the scan,
	 * and only packages gathered before it are deleted.
	 */
	public void deleteExpiredMt(Context context) {
		List<String> list = new ArrayList<String>();
		String sql = "select * from mt";
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(sql, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String time = cursor.getString(cursor
							.getColumnIndex("rv_cache_time"));
					long l = Long.parseLong(time);

					String pkg = cursor.getString(cursor
							.getColumnIndex("package_name"));

					Logger.logDebug("deleteDM------------- " + pkg
							+ ":::" + l);
					// Read again for each row, so a change to the preference during the scan
					// affects the rows after it.
					int cacheHours = SharedPrefsHelper.getInt2(context,"pg_ct", 12);
					if (System.currentTimeMillis() - l > cacheHours
							* 60 * 60 * 1000) {
						if (!TextUtils.isEmpty(pkg)) {
							Logger.logDebug("deleteDM-------add------ "
									+ pkg);
							list.add(pkg);
						}
					}
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (!list.isEmpty()) {
			deleteAllByPackages("mt", list);
		}
	}


}
