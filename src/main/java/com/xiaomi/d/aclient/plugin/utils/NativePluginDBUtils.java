/*
 * Stores plugin descriptions as text rows keyed by id in a one-table SQLite database and reads
 * them back as PluginEntity objects. Every write goes through the private insert, update or delete
 * helper, which, like getInfos, wraps its work in openDataBase and closeDabaBase. Those two keep a
 * count of open users: a connection is made when the count is zero and closed when it returns to
 * zero. If a write throws, the helper balances the count, runs checkRecoveryError and retries
 * once.
 */
package com.xiaomi.d.aclient.plugin.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.xiaomi.d.aclient.entity.PluginEntity;
import com.xiaomi.d.aclient.lib.utils.JSONUtil;

import java.util.HashMap;

public class NativePluginDBUtils {
	private static final String TAG = "NativePluginDBUtils";

	public static final String DATABASE_NAME = "native_pluginDB.db";
	private final int DATABASE_VERSION = 4;
	private final boolean bDataDefault = true;

	private final String tableName = "plugins";
	private final String tb_KEYID = "_id";
	private final String tb_PluginInfo = "pluginInfo";

	private SQLiteDatabase m_sqlDatabase;
	private DBHelpter mDbOpener;
	/**
	 * Count of callers currently between openDataBase and closeDabaBase; it is raised even when
	 * opening fails, so each close stays paired with an open.
	 */
	private Integer nbOpenedInstances = new  Integer(0);

	private static NativePluginDBUtils m_instance = null;
	private Context context;

	public NativePluginDBUtils(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the first instance for the process; the Context passed on later calls is ignored.
	 */
	public static synchronized NativePluginDBUtils getInstance(Context context) {
		if (m_instance == null) {
			m_instance = new NativePluginDBUtils(context);
		}

		return m_instance;
	}

	public synchronized boolean addNewInfo(String keyid, String strInfo) {

		ContentValues cv = new ContentValues();
		cv.put(tb_KEYID, keyid);
		cv.put(tb_PluginInfo, strInfo);

		return insert(tableName, null, cv);
	}

	/**
	 * A null id returns false without touching the database; a failed, unrecovered delete gives -1
	 * and so also false.
	 */
	public synchronized boolean delInfo(String cursorId) {
		boolean bRet = false;

		if (cursorId != null) {
			int result = delete(tableName,
					"_id=?", new String[] { cursorId });

			bRet = (result > 0);
		}
		return bRet;

	}

	/**
	 * Returns false both when the table was already empty and when the delete could not be
	 * recovered.
	 */
	public synchronized boolean delAllInfos() {
		boolean bRet = false;
		int result = delete(tableName, null, null);
		bRet = (result > 0);
		return bRet;
	}

	public synchronized boolean editInfo(String cursorId, String editInfo) {
		ContentValues cv = new ContentValues();
		cv.put(tb_PluginInfo, editInfo);

		int result = update(tableName, cv,
				"_id=?", new String[] { cursorId });
		return (result > 0);
	}

	/**
	 * Upsert by id: getInfos returns null when no row matches, so for example a new key leads to
	 * an insert of both columns, while an existing key only has its pluginInfo replaced.
	 */
	public synchronized boolean addUpdateInfo(String keyId, String info) {
		ContentValues cv = new ContentValues();
		boolean bRet = true;

		HashMap<String, PluginEntity> vPlugins = getInfos(new String[] { keyId });
		if (vPlugins != null) {
			cv.put(tb_PluginInfo, info);
			int result = update(tableName, cv,
					"_id=?", new String[] { keyId });
			bRet = result > 0;
		} else {
			cv.put(tb_KEYID, keyId);
			cv.put(tb_PluginInfo, info);
			bRet = insert(tableName, null, cv);
		}
		return bRet;
	}

	/**
	 * A null array reads every row; otherwise the ids fill a single "_id=?" placeholder, so the
	 * array must hold exactly one value. An empty result, including a failure before any row is
	 * read, yields null rather than an empty map.
	 */
	public HashMap<String, PluginEntity> getInfos(String[] vIds) {
		HashMap<String, PluginEntity> vPlugins = null;
		openDataBase();
		Cursor cursor = null;
		try {
			vPlugins = new HashMap<String, PluginEntity>();
			if (vIds == null) {
				cursor = m_sqlDatabase.query(tableName, null, null,
						null, null, null, null);
			} else {
				cursor = m_sqlDatabase.query(tableName, null,
						"_id=?", vIds, null, null, null, null);
			}

			while (cursor.moveToNext()) {
				String _id = cursor.getString(cursor.getColumnIndex(("_id")));
				String strDesc = cursor.getString(cursor
						.getColumnIndex((tb_PluginInfo)));

				PluginEntity plugInItem = JSONUtil.parse(strDesc, PluginEntity.class);
				vPlugins.put(_id, plugInItem);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {

				try {
					cursor.close();
				} catch (Exception e) {
				}
			}
		}
		// Pairs with the openDataBase call above even when the query threw, because the exception
		// is caught inside.
		closeDabaBase();
		if (vPlugins != null && vPlugins.isEmpty()) {
			vPlugins = null;
		}
		return vPlugins;
	}

	private synchronized SQLiteDatabase openDataBase() {
		synchronized (nbOpenedInstances) {
			// A null connection, left by an earlier failed open, forces a fresh attempt even while
			// the count is above zero.
			if (nbOpenedInstances ==0 || m_sqlDatabase == null) {
				try{
					mDbOpener = new DBHelpter(this.context, DATABASE_NAME,
						null, DATABASE_VERSION,bDataDefault);
					m_sqlDatabase = mDbOpener.getWritableDatabase();
				}  catch (Exception e) {
					Log.d(TAG, e.getCause() + "||" + e.getMessage());
				} 

			}
			nbOpenedInstances = nbOpenedInstances + 1;
		}


		return m_sqlDatabase;
	}

	private synchronized void closeDabaBase() {
		synchronized (nbOpenedInstances) {
			if (nbOpenedInstances >0) {
					  nbOpenedInstances--;
			}

			if (nbOpenedInstances == 0) {
				if (m_sqlDatabase != null && m_sqlDatabase.isOpen()) { // null when opening failed
					m_sqlDatabase.close();
				}
			}
		}

	}

	class DBHelpter extends SQLiteOpenHelper {
		private boolean bDefault;
		public DBHelpter(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version, boolean bDefault) {
			super(context, name, factory, version);
			this.bDefault = bDefault;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createNewTable(db);
		}

		private void createNewTable(SQLiteDatabase db) {
			db.execSQL("create table plugins (" + tb_KEYID + " text primary key,"
					+ tb_PluginInfo  + " text" + ")");
		}

		private void dropTable(SQLiteDatabase db) {
			db.execSQL("drop table plugins");
		}

		/**
		 * With bDefault true the table is left as is and true is returned; only false drops and
		 * recreates it, losing all rows, and reports false if that fails.
		 */
		public boolean checkUpateDB(SQLiteDatabase db, boolean bDefault) {
			boolean bRet = true;
			if (!bDefault) {
				try {
					dropTable(db);
					createNewTable(db);
				} catch (Exception e) {
					bRet = false;
				}
			}
			return bRet;
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.d(TAG, "---sqllite---oldVersion----" + oldVersion
					+ "----newVersion----" + newVersion);
			// bDefault comes from bDataDefault, which is true, so a version change keeps the
			// existing table and its rows.
			checkUpateDB(db, bDefault);
		}
	}

	/**
	 * Reopens the database and, because it passes true, reports success whenever a connection
	 * could be obtained; the table itself is not rebuilt.
	 */
	private boolean checkRecoveryError() {
		boolean bRet = false;

			m_sqlDatabase = openDataBase();
		if (m_sqlDatabase != null) {
			if (mDbOpener == null) {
				mDbOpener = new DBHelpter(this.context, DATABASE_NAME,
						null, DATABASE_VERSION, true);

			}

			if (mDbOpener != null) {
				bRet = mDbOpener.checkUpateDB(m_sqlDatabase, true);
			}

		}
		closeDabaBase(); // the retry opens the database for itself
		return bRet;
	}

	/**
	 * Returns true whenever no exception is raised, whatever row id SQLiteDatabase.insert gives
	 * back. An exception during the retry is not caught and reaches the caller.
	 */
	private boolean insert(String table, String nullColumnHack,
			ContentValues values) {
		boolean bRet = true;
		try {
			openDataBase();
			m_sqlDatabase.insert(table, nullColumnHack, values);
			closeDabaBase();

		} catch (Exception e) {
			Log.d(TAG, "F: insert" + " E:  " + e.toString());
			closeDabaBase(); // the failed attempt's open
			if (checkRecoveryError()) {
				Log.d(TAG, "F: insert " + "恢复成功！");
				openDataBase();
				m_sqlDatabase.insert(table, nullColumnHack, values);
				closeDabaBase();
			} else {
				Log.d(TAG, "F: insert 恢复失败！");
				bRet = false;
			}
		}

		return bRet;
	}

	private int update(String table, ContentValues values, String whereClause,
			String[] whereArgs) {
		// Stays -1 when both the first attempt and recovery fail, which callers read as false
		// since they test for a positive count.
		int nUpdateResult = -1;
		try {
			openDataBase();
			nUpdateResult = m_sqlDatabase.update(table, values, whereClause,
					whereArgs);
			closeDabaBase();
		} catch (Exception e) {
			Log.d(TAG, "F: update" + " E:  " + e.toString());
			closeDabaBase(); // the failed attempt's open
			if (checkRecoveryError()) {
				Log.d(TAG, "F: update " + "恢复成功！");
				openDataBase();
				nUpdateResult = m_sqlDatabase.update(table, values,
						whereClause, whereArgs);
				closeDabaBase();
			} else {
				Log.d(TAG, "F: update 恢复失败！");

			}
		}

		return nUpdateResult;
	}

	private int delete(String table, String whereClause, String[] whereArgs) {
		int nUpdateResult = -1;
		try {
			openDataBase();
			nUpdateResult = m_sqlDatabase.delete(table, whereClause, whereArgs);
			closeDabaBase();
		} catch (Exception e) {
			Log.d(TAG, "F: update" + " E:  " + e.toString());
			closeDabaBase(); // the failed attempt's open
			if (checkRecoveryError()) {
				Log.d(TAG, "F: update " + "恢复成功！");
				openDataBase();
				nUpdateResult = m_sqlDatabase.delete(table,  whereClause, whereArgs);
				closeDabaBase();
			} else {
				Log.d(TAG, "F: update 恢复失败！");

			}
		}

		return nUpdateResult;
	}

}
