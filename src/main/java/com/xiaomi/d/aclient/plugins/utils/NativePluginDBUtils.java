/*
 * Keeps plugin records in a local SQLite table whose text _id is the primary key and whose
 * pluginInfo column holds the plugin as JSON. getInstance hands out one shared instance. Each
 * operation opens the database through the counted openDataBase and releases it through
 * closeDabaBase. insert, update and delete handle a failure in three steps: they balance the
 * count, run checkRecoveryError, and retry once. getInfos parses rows back into PluginEntity
 * objects keyed by id.
 */
package com.xiaomi.d.aclient.plugins.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.xiaomi.d.aclient.lib.utils.JSONUtil;
import com.xiaomi.d.aclient.plugins.entity.PluginEntity;

import java.util.HashMap;

public class NativePluginDBUtils {

	/**
	 * Inner non-static helper, so it reads tableName and the column names from the enclosing
	 * instance. Every helper built here receives bDataDefault, which is true.
	 */
	class DBHelpter extends SQLiteOpenHelper {
        private boolean bDefault = true;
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
			String strTablePlugins = "create table " + tableName + " (" + tb_KEYID + " text primary key," + tb_PluginInfo + " text)";
			db.execSQL(strTablePlugins);
		}
		
		private void dropTable(SQLiteDatabase db){
			String sql = "drop table " + tableName;
			db.execSQL(sql);   			    	   
		}
		
		/**
		 * Drops and recreates the table, losing every row, only when bDefault is false; a failure
		 * there returns false. With true it does nothing and returns true.
		 */
		public boolean checkUpateDB(SQLiteDatabase db,boolean bDefault){
			boolean bResult = true;
			if( !bDefault ){
				try{
					dropTable(db);
					createNewTable(db);
				}
				catch(Exception ex){
					bResult = false;
				}				
			}			
			return bResult;
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			 Log.d(TAG, "---sqllite---oldVersion----" + oldVersion + "----newVersion----" + newVersion);             
			 // Because bDataDefault is true, raising DATABASE_VERSION still reaches this call but
			 // keeps the existing table and its rows.
			 checkUpateDB(db,this.bDefault);				
		}		

    }
	
	 
	private static final String TAG = "NativePluginDBUtils";


	public static final String DATABASE_NAME = "native_pluginDB.db";
	private final int DATABASE_VERSION = 4;
	private final boolean bDataDefault = true;
	private DBHelpter mDbOpener;
	
	private SQLiteDatabase m_sqlDatabase;
	
	private static NativePluginDBUtils m_instance = null;
	private Context context ;
	
	
	
	private final String tableName = "plugins";
	private final String tb_KEYID = "_id";
	private final String tb_PluginInfo = "pluginInfo";
	/**
	 * Counts openDataBase calls not yet matched by closeDabaBase; the handle is closed when the
	 * count returns to zero.
	 */
	private Integer nbOpenedInstances = new Integer(0);
	
	public NativePluginDBUtils(Context _context) {
		context = _context;
	}
	
	/**
	 * The first caller's context is kept; later calls return the same instance and ignore their
	 * argument.
	 */
	public static synchronized NativePluginDBUtils getInstance(Context _context) {
		if (m_instance == null) {
			m_instance = new NativePluginDBUtils(_context);
		}
		return m_instance;
	}
	
	/**
	 * Returns false when the id already exists, because SQLiteDatabase.insert reports a
	 * primary-key conflict as -1 instead of throwing.
	 */
	public synchronized boolean addNewInfo(String Id, String strInfo) {
		ContentValues cv = new ContentValues();
		cv.put(this.tb_KEYID, Id);
		cv.put(this.tb_PluginInfo, strInfo);
		return insert(tableName, null, cv);
	}

	/**
	 * A null id returns false without opening the database; otherwise the result is true only if a
	 * row was removed.
	 */
	public synchronized boolean delInfo(String pluginId) {
    	int nResult = 0;
    	if(pluginId != null){
    		nResult = delete(tableName, "_id=?", new String[] {pluginId});
    	}
		
    	return (nResult > 0)? true:false;       
    }
	
	/**
	 * Returns false when the table was already empty, since no row was removed.
	 */
	public synchronized boolean delAllInfos(){
		return delete(tableName,null,null) > 0;
	}
	
	/**
	 * Rewrites only the pluginInfo column; an unknown id changes nothing and returns false.
	 */
	public synchronized boolean editInfo(String Id, String aPluginInfo) {
		ContentValues cv = new ContentValues();
		boolean bResult = false;
        cv.put(this.tb_PluginInfo, aPluginInfo);
		bResult = update(tableName, cv, "_id=?", new String[] {Id}) > 0;
		return bResult;
	}



	/**
	 * The getInfos lookup chooses the path. A found row is updated in place. A null map, meaning
	 * either no row or a failed read, leads to an insert with the id. Calling twice with 1936
	 * inserts first and updates second.
	 */
	public synchronized boolean addUpdateInfo(String itemPluginId, String aPluginInfos) {
		boolean bResult = true;
		ContentValues cv = new ContentValues();
		
		HashMap<String, PluginEntity> map = getInfos(new String[]{itemPluginId});
		if( map != null ){	
			cv.put(this.tb_PluginInfo,aPluginInfos);
			bResult = update(tableName, cv, "_id=?", new String[] {itemPluginId}) > 0;
		}
		else{
			cv.put(this.tb_KEYID,itemPluginId);
			cv.put(this.tb_PluginInfo,aPluginInfos);
			bResult = insert(tableName,null,cv);
		}
				
		return bResult;
	}	


	/**
	 * With vIds null, every row is read; otherwise the selection has one placeholder, so exactly
	 * one id is expected. Both an empty result and a failed read return null, never an empty map.
	 */
	public HashMap<String, PluginEntity> getInfos(String[] vIds) {

        // Only the shared m_sqlDatabase field is used below. If opening failed, the field is null,
        // the query throws, and the catch leads to a null result.
        openDataBase();
		
		HashMap<String,PluginEntity> vPlugins = null;
		
	    Cursor cursor = null;
        try {
        	vPlugins = new HashMap<String, PluginEntity>();
        	if( vIds == null ){
        		cursor = m_sqlDatabase.query(tableName,null, null, null, null, null, null);
        	}
        	else{
        		cursor = m_sqlDatabase.query(tableName, null,"_id=?", vIds,null, null,null,null);
        	}

            while (cursor.moveToNext()) {  	   
                String itemId = cursor.getString(cursor.getColumnIndex(this.tb_KEYID));
                String strDesc =  cursor.getString(cursor.getColumnIndex(tb_PluginInfo));
                PluginEntity plugInItem = JSONUtil.parse(strDesc,PluginEntity.class);
                vPlugins.put(itemId, plugInItem);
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
        closeDabaBase();
        
        if( vPlugins != null ){
        	if( vPlugins.isEmpty() ){
        		vPlugins = null;
        	}
        }

        return vPlugins;
	}


	/**
	 * A new helper and writable handle are made when the count is zero or no handle exists. The
	 * count rises even when opening fails, which keeps the caller's closeDabaBase balanced. For
	 * example, addUpdateInfo's read moves the count 0→1→0 and its update moves it 0→1→0 again, so
	 * the file opens twice.
	 */
	private synchronized SQLiteDatabase openDataBase() {
	    synchronized (nbOpenedInstances) {
            if ( nbOpenedInstances == 0 || m_sqlDatabase == null ) {
                try {
                    mDbOpener = new  DBHelpter(context, DATABASE_NAME, null, DATABASE_VERSION,bDataDefault);
                    m_sqlDatabase = mDbOpener.getWritableDatabase();
                }
                catch (Exception e) {
                    Log.d(TAG, e.getCause() + "||" + e.getMessage());
                }
            }
            nbOpenedInstances++;
	    }
		return m_sqlDatabase;
	}
	
	/**
	 * Never lets the count fall below zero; only the call that brings it to zero closes the
	 * handle.
	 */
	private synchronized void closeDabaBase(){
	    synchronized (nbOpenedInstances) {
            if ( nbOpenedInstances > 0 ) {
                nbOpenedInstances--;
            }
            if (nbOpenedInstances == 0 ) {
                if(m_sqlDatabase != null && m_sqlDatabase.isOpen()){ // null when opening failed
                    m_sqlDatabase.close();
                }
            }
	    }
	}

	/**
	 * Calls checkUpateDB with true, which changes nothing, so the result is false only when no
	 * handle could be opened.
	 */
	private boolean checkRecoveryError(){
		boolean bRetoreSucceed = true;
		m_sqlDatabase = openDataBase();
		if( m_sqlDatabase == null ){
			bRetoreSucceed = false;
		}
		else{
			if( mDbOpener == null ){
                mDbOpener = new  DBHelpter(context, DATABASE_NAME, null, DATABASE_VERSION,bDataDefault);				
			}	    
			if( mDbOpener == null || !mDbOpener.checkUpateDB(m_sqlDatabase, true) ){
				bRetoreSucceed = false;
			}
		}
		closeDabaBase(); // the retry opens the database for itself
		return bRetoreSucceed;
	}
	
	/**
	 * Returns whether a row was stored. An exception from the retry after recovery is not caught
	 * here and reaches the caller.
	 */
	private boolean insert(String table, String nullColumnHack,
			ContentValues values) {
		boolean nInsertResult = true;
		try{
			openDataBase();
			nInsertResult = m_sqlDatabase.insert(table,nullColumnHack,values) != -1; // -1: nothing stored
			closeDabaBase();
		}
		catch (Exception e){
			Log.d(TAG, "F: insert E:  " + e.toString() );
			closeDabaBase(); // the failed attempt's open
			if( checkRecoveryError() ){
				Log.d(TAG, "F: insert 恢复成功！"  );
				openDataBase();				
    			nInsertResult = m_sqlDatabase.insert(table,nullColumnHack,values) != -1;
    			closeDabaBase();
			}
			else{
				Log.d(TAG, "F: insert 恢复失败！"  );
				nInsertResult = false;
			}    		
    	}
		
		return nInsertResult;
	}
	
	/**
	 * Returns the number of rows changed, or -1 when recovery fails; callers count anything above
	 * zero as success.
	 */
	private int update(String table, ContentValues values, String whereClause, String[] whereArgs){
		int nUpdateResult = -1;		
		try{
			openDataBase();
			nUpdateResult = m_sqlDatabase.update(table,values,whereClause,whereArgs); 
			closeDabaBase();
		}
		catch(Exception ex){			
			Log.d(TAG, "F: update E:  " + ex.toString() );
			closeDabaBase(); // the failed attempt's open
			if( checkRecoveryError() ){
				Log.d(TAG, "F: update 恢复成功！"  );
				openDataBase();
	    	    nUpdateResult = m_sqlDatabase.update(table,values,whereClause,whereArgs);	    	    
	    	    closeDabaBase();
			}
			else {
				Log.d(TAG, "F: update 恢复失败！"  );
			}    		
		}		
    	return nUpdateResult;
	}
	
	/**
	 * Follows the same open, recover and retry pattern as update, and returns the rows removed or
	 * -1 when recovery fails.
	 */
	private int delete(String table, String whereClause,String[] whereArgs){
		int nUpdateResult = -1;
		
		try{
			openDataBase();
			nUpdateResult = m_sqlDatabase.delete(table,whereClause,whereArgs); 
			closeDabaBase();
		}
		catch(Exception ex){			
			Log.d(TAG, "F: update E:  " + ex.toString() );
			closeDabaBase(); // the failed attempt's open
			if( checkRecoveryError() ){
				Log.d(TAG, "F: update 恢复成功！"  );
				openDataBase();
	    	    nUpdateResult = m_sqlDatabase.delete(table,whereClause,whereArgs);	    	    
	    	    closeDabaBase();
			}
			else {
				Log.d(TAG, "F: update 恢复失败！"  );
			}    		
		}
		
    	return nUpdateResult;
	}



}
