/*
 * Keeps game profiles in a SQLite database with two tables: one row per player profile, and a
 * system row holding the selected profile index, points, version and an encoded data string. A
 * lazily built singleton, which needs setContext first, opens the database, and onCreate creates
 * both tables and the system row. Profile objects are cached in mProfilePool by index. Their
 * working dictionaries live separately in profileDictPool under the index as a string, with the
 * system dictionary under "-1". Saving serializes a pooled dictionary, Base64-encodes it into the
 * data field and updates the row; the system profile and current index are read from the database
 * once and then held in memory.
 */
package com.velvovan.dcgt.storage.dcprofile;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.util.Log;

import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSMutableDictionary;
import com.velvovan.iPhoneToAndroid.NSNotificationCenter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Vector;

import org.cocos2d.utils.Base64;

/**
 * 這個物件是用來管理DCProfile的物件<br>
 * 負責管理app與database之間的讀取與同步
 *
 */
public class DCProfileManager extends SQLiteOpenHelper{
	
	/// 這個常數用來表示DCProfileManager::setCurrentProfileIndex:沒有定義任何一個Profile
	public static final int UNDEFINED_PROFILE_INDEX = -1;
	/// 當目前選取的profile改變時(使用DCProfileManager::setCurrentProfileIndex:),DCProfileManager會發出CurrentProfileDidChangeNotification。\n請註冊此事件來取得當profile改變時的相關資訊。
	public static final String CurrentProfileDidChangeNotification = "CurrentProfileDidChangeNotification";
	public static final String PROFILE_DBNAME = "dcprofile_db";
	public static final int DB_VERSION = 1; 
	public static final String DCSYSPROFILE_TABLENAME = "dcsysprofile";
	public static final String DCPROFILE_TABLENAME = "dcprofile";
	/// 這個系統中的表格在設定與尋取時dictionary pool時的index
	public static final int SYSTEM_PROFILE_DICT_INDEX = -1;
	
	/**
	 * Shared instance; created by sharedManager and cleared by shutdown, so a later sharedManager
	 * call builds a fresh one with empty pools.
	 */
	private static DCProfileManager profileManager = null;
	
	/**
	 * Working dictionaries keyed by Integer.toString(index); the system dictionary sits under
	 * "-1".
	 */
	private NSMutableDictionary profileDictPool;
	/**
	 * Profile objects by index; getProfileFromIndex hands out these same instances, so callers
	 * share them.
	 */
	private HashMap<Integer, DCProfile> mProfilePool;
	private DCSystemProfile mSystemProfile;
	/**
	 * Mirror of the stored current index; holds -1 until getSystemProfile reads the system row,
	 * which is why the getters call that first.
	 */
	private int mCurProfileIndex;

	/**
	 * 取得DCProfileManager物件(singleton)
	 * @return DCProfileManager物件
	 */
	public static DCProfileManager sharedManager() {
	    // Returns null without building anything if setContext has not been called; once the
	    // instance exists, the cached context is not read again.
	    if (profileManager == null) {
	    	if(cachedContext == null) {
	    		Log.e("DCProfileManager", "Context must be supplied on first call to sharedManager");
	    		return null;
	    	}
	        profileManager = new DCProfileManager(cachedContext);
	    }
	    return profileManager;
	}
	
	/**
	 * This API is for developer to shutdown DCProfileManager properly.
	 * 
	 * It closes the database and releases the shared instance.
	 * 
	 */
	public static void shutdown() 
	{
		if(profileManager != null) {
			// close() from SQLiteOpenHelper closes the open database; the in-memory pools go with
			// the dropped instance, so unsaved dictionaries are lost unless saveAllProfiles ran
			// first.
			profileManager.close();
		}
		profileManager = null;	
	}
	
	/**
	 * 设置context。 DCProfileManager是个单例模式，第一次调用sharedManager()创建DCProfileManager之前必须先设置context。
	 * 
	 * @param ctx Context from main activity
	 */
	public static void setContext(Context ctx) {cachedContext = ctx;}
	/**
	 * Held statically so sharedManager, which takes no arguments, can pass it to the constructor.
	 */
	private static Context cachedContext = null;
	private DCProfileManager(Context context) {
		// SQLiteOpenHelper opens nothing here; the database is opened or created on the first
		// getWritableDatabase call, which runs onCreate when the file does not exist yet.
		super(context, PROFILE_DBNAME, null, DB_VERSION);
		profileDictPool = new NSMutableDictionary();
		mProfilePool = new HashMap<Integer, DCProfile>();
		mCurProfileIndex = UNDEFINED_PROFILE_INDEX;
	}

	/**
	 * 此函数将会在背景自動初始化SQLite資料庫,在您呼叫此函式之後,之後的操作會比較快速
	 */
	public void backgroundInit() {
		DBInitializer init = new DBInitializer();
		// AsyncTask runs doInBackground off the calling thread; its returned database handle is
		// not used.
		init.execute();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Both CREATE TABLE statements and the system row commit together, so a failure leaves no
		// half-built schema.
		db.beginTransaction();
		try {
			// parentProfile falls back to -1 when an insert leaves it out.
			String query ="CREATE TABLE " 
						+ DCPROFILE_TABLENAME 
						+ " (" 
						+ DCProfile.KEY_INDEX							+ " INTEGER PRIMARY KEY AUTOINCREMENT, " 
						+ DCProfile.KEY_PARENT_PROFILE					+ " INTEGER DEFAULT -1, "
						+ DCProfile.KEY_CREATED_DATE					+ " INTEGER, "
						+ DCProfile.KEY_DATA							+ " TEXT, "
						+ DCProfile.KEY_LAST_UPDATED_DATE				+ " INTEGER, "
						+ DCProfile.KEY_NAME							+ " TEXT"
						+ ");";
			db.execSQL(query);
			query ="CREATE TABLE " 
				+ DCSYSPROFILE_TABLENAME 
				+ " (" 
				+ "idx"						+ " INTEGER PRIMARY KEY AUTOINCREMENT, " 
				+ "curProfileIndex"			+ " INTEGER, "
				+ "data"					+ " TEXT, "
				+ "gamePoint"				+ " INTEGER, "
				+ "lastUpdatedDate"			+ " INTEGER, "
				+ "version"					+ " TEXT"
				+ ");";
			db.execSQL(query);
			// Caches the default system profile so getSystemProfile skips the query;
			// mCurProfileIndex keeps its constructor value -1, which matches the default
			// curProfileIndex.
			mSystemProfile = new DCSystemProfile();
			// onCreate inserts only this one row, with idx 1 from getContentValues; the later
			// system-table updates have no WHERE clause and change it.
			db.insert(DCSYSPROFILE_TABLENAME, null, mSystemProfile.getContentValues());
			db.setTransactionSuccessful();
		}
		finally {
			db.endTransaction();
		}
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * 設定系統目前選取的Profile
	 * @param index 要設為目前的Profile的index值
	 */
	public void setCurrentProfileIndex(int index) {
		// The cached value, the system profile and the database row are all updated before
		// listeners are notified. The system profile is loaded through getSystemProfile if needed.
		getSystemProfile().curProfileIndex = index;
		this.mCurProfileIndex = index;
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		// Only the curProfileIndex column is written; gamePoint, data and the rest of the row keep
		// their stored values.
		cv.put("curProfileIndex", index);
		db.beginTransaction();
		try
		{
			// No WHERE clause: every row of the system table is updated, which here is the single
			// row from onCreate.
			db.update(DCSYSPROFILE_TABLENAME, cv, null, null);
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
		sendCurrentProfileDidChangeNotification();
	}
	
	/**
	 * 取消目前選取的Profile<br>
	 * 此api等同於呼叫setCurrentProfileIndex(DCProfileManager.UNDEFINED_PROFILE_INDEX)
	 */
	public void cancelCurrentProfile() {
		setCurrentProfileIndex(UNDEFINED_PROFILE_INDEX);	
	}
	
	/**
	 * 取得目前所選取的Profile的index<br>
	 * @return 目前所選取的Profile的index。<br>
	 * 回傳DCProfileManager.UNDEFINED_PROFILE_INDEX代表目前的profile還在undefined狀態
	 */
	public int getCurrentProfileIndex() {
		// Loads the system row on first use, which sets mCurProfileIndex from the stored value;
		// without it a fresh manager would report -1 even with a saved selection.
		getSystemProfile();
		return this.mCurProfileIndex;
	}
	
	/**
	 * 取得目前所選取的Profile
	 * @return 目前所選取的Profile<br>
	 * 回傳NULL代表目前的profile還在undefined狀態或是資料庫查詢失敗
	 */
	public DCProfile getCurrentProfile()
	{
		getSystemProfile();
		// Example: a stored index 3 whose row was removed gets null from getProfileFromIndex, the
		// same result as the undefined case.
		return this.mCurProfileIndex == UNDEFINED_PROFILE_INDEX ? null : getProfileFromIndex(this.mCurProfileIndex);
	}
	
	/**
	 * 取得這個遊戲的SystemProfile
	 * @return 這個遊戲的SystemProfile
	 */
	public DCSystemProfile getSystemProfile() {
		DCSystemProfile sysProfile;
		// Once set, the cached object is returned as is and the database is not read again, so
		// callers edit this shared instance and saveAllProfiles writes it back.
		if (this.mSystemProfile != null)
			sysProfile = this.mSystemProfile;
		else {
			sysProfile = new DCSystemProfile();
			SQLiteDatabase db = getWritableDatabase();
			Cursor r = db.query(DCSYSPROFILE_TABLENAME, null, null, null, null, null, null);
			// An empty table leaves the defaults (curProfileIndex -1, gamePoint 0, version "1.0")
			// and still caches them.
			if(r.moveToFirst())
			{
				sysProfile.curProfileIndex = r.getInt(r.getColumnIndex("curProfileIndex"));
				sysProfile.gamePoint = r.getInt(r.getColumnIndex("gamePoint"));
				sysProfile.data = r.getString(r.getColumnIndex("data"));
				// The stored current profile index is restored into mCurProfileIndex here.
				this.mCurProfileIndex = sysProfile.curProfileIndex;
				// Dates are stored as INTEGER seconds and read back as int.
				sysProfile.lastUpdatedDate = r.getInt(r.getColumnIndex("lastUpdatedDate"));
				sysProfile.version = r.getString(r.getColumnIndex("version"));
			}
			r.close();
			this.mSystemProfile = sysProfile;
		}
		return sysProfile;
	}
	
	/**
	 * 設定SystemProfile，DCSystemProfile.serializeCachedDict()將會被呼叫<br>
	 * @param sysProfile
	 */
	public void setSystemProfile(DCSystemProfile sysProfile) {
		SQLiteDatabase db = getWritableDatabase();
		// Copies the system dictionary from the pool into sysProfile.data first, so the update
		// carries it; with no system dictionary pooled, data keeps its old value.
		sysProfile.serializeCachedDict();
		db.beginTransaction();
		try
		{
			// Writes every column from getContentValues, including curProfileIndex; mSystemProfile
			// is not reassigned, so getSystemProfile still returns the earlier cached object.
			db.update(DCSYSPROFILE_TABLENAME, sysProfile.getContentValues(), null, null);
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}
	
	/**
	 * 發出CurrentProfileDidChangeNotification訊號<br>
	 * 當選取的Profile改變時,這個API會被自動呼叫
	 */
	public void sendCurrentProfileDidChangeNotification() {
		// Posted with this manager as sender and no user info, so listeners read the new selection
		// from the manager itself.
		NSNotificationCenter.defaultCenter().postNotification(
				CurrentProfileDidChangeNotification, 
				this, 
				null);
	}
	
	/**
	 * 根据Index从Profile列表中取得DCProfile
	 * @param index : Index是由DCProfileManager所管理，API使用者不另行取得或計算
	 * @return DCProfile data that have index
	 */
	public DCProfile getProfileFromIndex(int index) {
		// DCProfile will be remained in memory once they are allocated.
		DCProfile profile = null;
		// A hit returns the pooled object without reading the database, even if its row was
		// changed directly in the database.
		if(mProfilePool.containsKey(index)) {
			profile = mProfilePool.get(index);
		}
		else {
			SQLiteDatabase db = getWritableDatabase();
			Cursor c = db.rawQuery(
					"SELECT * FROM " + 	DCPROFILE_TABLENAME + 	" WHERE " + DCProfile.KEY_INDEX + "=" + Integer.toString(index) + ";" ,
					null);
			
			// No matching row: profile stays null and nothing is cached, so the next call queries
			// again.
			if(!c.moveToFirst())
			{
				c.close();
			}
			else
			{
				profile = new DCProfile();
				profile.createdDate 			= c.getInt(c.getColumnIndex(DCProfile.KEY_CREATED_DATE));
				profile.data 					= c.getString(c.getColumnIndex(DCProfile.KEY_DATA));
				profile.index 					= c.getInt(c.getColumnIndex(DCProfile.KEY_INDEX));
				profile.lastUpdatedDate 		= c.getInt(c.getColumnIndex(DCProfile.KEY_LAST_UPDATED_DATE));
				profile.name 					= c.getString(c.getColumnIndex(DCProfile.KEY_NAME));
				profile.parentProfile 			= c.getInt(c.getColumnIndex(DCProfile.KEY_PARENT_PROFILE));
				
				c.close();
				mProfilePool.put(new Integer(index), profile);
			}
		}
		return profile;
	}
	
	/**
	 * 取得所有資料庫中的profiles
	 * @return 資料庫中的profiles的Vector
	 */
	public Vector<DCProfile> getAllProfiles() {
		SQLiteDatabase db = getWritableDatabase();
		// No ORDER BY, so row order is whatever SQLite returns; the sorted variants below differ
		// only in their orderBy argument.
		Cursor r = db.query(DCPROFILE_TABLENAME, null, null, null, null, null, null);
		Vector<DCProfile> profileList = new Vector<DCProfile>();
		if(r.moveToFirst()) {
			do {	
				DCProfile profile = new DCProfile();
				profile.createdDate = r.getInt(r.getColumnIndex(DCProfile.KEY_CREATED_DATE));
				profile.data = r.getString(r.getColumnIndex(DCProfile.KEY_DATA));
				profile.index = r.getInt(r.getColumnIndex(DCProfile.KEY_INDEX));
				profile.lastUpdatedDate = r.getInt(r.getColumnIndex(DCProfile.KEY_LAST_UPDATED_DATE));
				profile.name = r.getString(r.getColumnIndex(DCProfile.KEY_NAME));
				profile.parentProfile = r.getInt(r.getColumnIndex(DCProfile.KEY_PARENT_PROFILE));
				profileList.add(profile);
				// Replaces any pooled object for this index with the new one, so instances
				// obtained earlier are no longer the pooled ones; dictionaries in profileDictPool
				// are keyed separately and are kept.
				mProfilePool.put(new Integer(profile.index), profile);
			} while (r.moveToNext());
		}
		r.close();
		return profileList;
	}
	
	/**
	 * 依照index遞增排序
	 * @return 排序後的profiles的Vector
	 */
	public Vector<DCProfile> getAllProfilesSortByIndex() {
		SQLiteDatabase db = getWritableDatabase();
		Cursor r = db.query(DCPROFILE_TABLENAME, null, null, null, null, null, DCProfile.KEY_INDEX + " ASC");
		Vector<DCProfile> profileList = new Vector<DCProfile>();
		if(r.moveToFirst()) {
			do {	
				DCProfile profile = new DCProfile();
				profile.createdDate = r.getInt(r.getColumnIndex(DCProfile.KEY_CREATED_DATE));
				profile.data = r.getString(r.getColumnIndex(DCProfile.KEY_DATA));
				profile.index = r.getInt(r.getColumnIndex(DCProfile.KEY_INDEX));
				profile.lastUpdatedDate = r.getInt(r.getColumnIndex(DCProfile.KEY_LAST_UPDATED_DATE));
				profile.name = r.getString(r.getColumnIndex(DCProfile.KEY_NAME));
				profile.parentProfile = r.getInt(r.getColumnIndex(DCProfile.KEY_PARENT_PROFILE));
				profileList.add(profile);
				mProfilePool.put(new Integer(profile.index), profile);
			} while (r.moveToNext());
		}
		r.close();
		return profileList;
	}
	
	/**
	 * 依照creaedDate遞增排序
	 * @return 排序後的profiles的Vector
	 */
	public Vector<DCProfile> getAllProfilesSortByCreatedDate() {
		SQLiteDatabase db = getWritableDatabase();
		// Profiles with equal createdDate come back in no set order among themselves.
		Cursor r = db.query(DCPROFILE_TABLENAME, null, null, null, null, null, DCProfile.KEY_CREATED_DATE + " ASC");
		Vector<DCProfile> profileList = new Vector<DCProfile>();
		if(r.moveToFirst()) {
			do {	
				DCProfile profile = new DCProfile();
				profile.createdDate = r.getInt(r.getColumnIndex(DCProfile.KEY_CREATED_DATE));
				profile.data = r.getString(r.getColumnIndex(DCProfile.KEY_DATA));
				profile.index = r.getInt(r.getColumnIndex(DCProfile.KEY_INDEX));
				profile.lastUpdatedDate = r.getInt(r.getColumnIndex(DCProfile.KEY_LAST_UPDATED_DATE));
				profile.name = r.getString(r.getColumnIndex(DCProfile.KEY_NAME));
				profile.parentProfile = r.getInt(r.getColumnIndex(DCProfile.KEY_PARENT_PROFILE));
				profileList.add(profile);
				mProfilePool.put(new Integer(profile.index), profile);
			} while (r.moveToNext());
		}
		r.close();
		return profileList;
	}
	
	/**
	 * 依照lastUpdateDate遞增排序
	 * @return 排序後的profiles的Vector
	 */
	public Vector<DCProfile> getAllProfilesSortByLastUpdatedDate() {
		SQLiteDatabase db = getWritableDatabase();
		Cursor r = db.query(DCPROFILE_TABLENAME, null, null, null, null, null, DCProfile.KEY_LAST_UPDATED_DATE + " ASC");
		Vector<DCProfile> profileList = new Vector<DCProfile>();
		if(r.moveToFirst()) {
			do {	
				DCProfile profile = new DCProfile();
				profile.createdDate = r.getInt(r.getColumnIndex(DCProfile.KEY_CREATED_DATE));
				profile.data = r.getString(r.getColumnIndex(DCProfile.KEY_DATA));
				profile.index = r.getInt(r.getColumnIndex(DCProfile.KEY_INDEX));
				profile.lastUpdatedDate = r.getInt(r.getColumnIndex(DCProfile.KEY_LAST_UPDATED_DATE));
				profile.name = r.getString(r.getColumnIndex(DCProfile.KEY_NAME));
				profile.parentProfile = r.getInt(r.getColumnIndex(DCProfile.KEY_PARENT_PROFILE));
				profileList.add(profile);
				mProfilePool.put(new Integer(profile.index), profile);
			} while (r.moveToNext());
		}
		r.close();
		return profileList;
	}
	
	/**
	 * 修改 DCProfile 。 DCProfile.serializeCachedDict 函数将被自动调用。
	 * 
	 * @param profile The new profile data
	 */
	public void setProfile(DCProfile profile) {
		SQLiteDatabase db = getWritableDatabase();
		// Refreshes profile.data from the pooled dictionary before the row is written.
		profile.serializeCachedDict();
		db.beginTransaction();
		try
		{
	    	// Matches by index; if no row has it, zero rows change and nothing reports it.
	    	db.update(DCPROFILE_TABLENAME,
	    			profile.getContentValues(),
					DCProfile.KEY_INDEX + "=?",
	    			new String[] { new Integer(profile.index).toString() });
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}
	
	/**
	 * 新增一個新的Profile, profile.index will be set in this method
	 * @return new created profile
	 */
	public DCProfile createProfile() {
		SQLiteDatabase db = getWritableDatabase();
		DCProfile profile = new DCProfile();
 		db.beginTransaction();
		try {
			// insert returns the new row id, or -1 on error; the id becomes the profile index, so
			// the first profile in a fresh table gets 1.
			profile.index = (int) db.insert(DCPROFILE_TABLENAME, null, profile.getContentValues());
			if(profile.index < 0)
			{
				// Without setTransactionSuccessful the insert is rolled back and null is returned;
				// nothing goes into the pool.
				profile = null;
			}
			else {
				// Called after the index is set and before the commit.
				profile.dict();
				db.setTransactionSuccessful();
			}
		}
		finally
		{
			db.endTransaction();
		}
		if(profile != null)
			mProfilePool.put(new Integer(profile.index), profile);
		return profile;
	}
	
	/**
	 * 從資料庫中移除指定profile
	 * @param profile 要被移除的profile
	 */
	public void removeProfile(DCProfile profile) {
		// Frist remove cached dict in DCProfilePool
		removeProfileDictAtIndex(profile.index);
		// Second remove the profile in database.
		SQLiteDatabase db = getWritableDatabase();
    	// delete returns the number of removed rows; 0 means no row had this index, which is
    	// logged but does not stop the pool removal below.
    	if(0 == db.delete(DCPROFILE_TABLENAME, DCProfile.KEY_INDEX + "=?", new String[] { Integer.toString(profile.index)}))
    	{
    		Log.e("DCProfileManager", "removeProfile query failed");
    	}
    	// The current selection is not changed; if it was this index, getCurrentProfile returns
    	// null afterwards.
    	mProfilePool.remove(new Integer(profile.index));
	}
	
	/**
	 * 將指定index的profile移除
	 * @param index 要被移除的profile index
	 * @see DCProfile.index
	 */
	public void removeProfileAtIndex(int index) {
		// Frist remove cached dict in DCProfilePool
		removeProfileDictAtIndex(index);
		// Second remove the profile in database.
		mProfilePool.remove(new Integer(index));
		// Both pools drop this index before the delete, so they lose it even when the delete
		// matches nothing.
		SQLiteDatabase db = getWritableDatabase();
    	if(0 == db.delete(DCPROFILE_TABLENAME, DCProfile.KEY_INDEX + "=?", new String[] { Integer.toString(index)}))
    	{
    		Log.e("DCProfileManager", "removeProfileAtIndex query failed");
    	}
	}
	
	/**
	 * 將所有已載入的profile的dictionary都存回資料庫<br>
	 * 連同SystemProfile也會被存下來，但只會發出一次SystemProfile的存檔舉動<br>
	 * 此API是為了方便遊戲在離開遊戲前，一次將所有的profile一併存下用的<br>
	 * 推薦遊戲在某些特殊時機點呼叫此API做一次存檔的舉動，而避免在每次要存資料到任何profile前都呼叫此API<br>
	 * 
	 * @see DCProfileManager.saveProfileDictAtIndex
	 */
	public void saveAllProfiles() {
    	// Only a system profile already loaded into memory is saved, and setSystemProfile writes
    	// it once.
    	if (this.mSystemProfile != null)
            setSystemProfile(this.mSystemProfile);
    	// Each pooled profile goes through saveProfileDictAtIndex; a profile with no pooled
    	// dictionary only logs an error.
    	for (DCProfile profile : mProfilePool.values())
    		saveProfileDictAtIndex(profile.index);		
	}
	
	/**
	 * 取得目前在DCProfileManager的pool中，放置的 system or profile dictionary
	 */
	public NSMutableDictionary getProfileDictPool() {
		// Returns the live dictionary, not a copy; DCSystemProfile.dict and serializeCachedDict
		// read and store entries in it directly.
		return this.profileDictPool;
	}
	
	/**
	 * 将Profile Dictionary Pool中的某Profile的Dictionary存回资料库(同步两边资料)<br>
	 * 如果pool中沒有該profile的dictionary，則記錄錯誤並不存檔<br>
	 * 如果存檔時發現profile不存在於資料庫中，則不存檔<br>
	 * @param index 這個dictionary對應的Profile的Index，若是request SystemProfile的dictionary，請使用DCProfileManager.SYSTEM_PROFILE_DICT_INDEX
	 * @see DCProfileManager.getProfileDictPool:
	 * @see DCProfileManager.SYSTEM_PROFILE_DICT_INDEX
	 */
	public void saveProfileDictAtIndex(int index) {
		// The system dictionary maps to the single system row; every other index goes to the
		// profile table.
		if(index == DCProfileManager.SYSTEM_PROFILE_DICT_INDEX) {
			// Loads the system row if needed, so the update below writes its current fields along
			// with the new data.
			DCSystemProfile sysProfile = getSystemProfile();
			Object cachedDictObj = profileDictPool.objectForKey(Integer.toString(index));
			NSDictionary cachedDict = null;
			if(cachedDictObj instanceof NSDictionary) {
				cachedDict = (NSDictionary) cachedDictObj;
			}
			if(cachedDict != null) {
				// The dictionary is written with Java serialization and the bytes are
				// Base64-encoded into a text column; DCSystemProfile.dict reverses this.
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				try {
					ObjectOutputStream oos = new ObjectOutputStream(bos);
					oos.writeObject(cachedDict);
					// If serialization throws, nothing is stored.
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
					// Returns before the database is touched, so the stored data stays as it was.
					return;
				}
				sysProfile.data = Base64.encodeBytes(bos.toByteArray());
				SQLiteDatabase db = getWritableDatabase();
		    	db.beginTransaction();
				try
				{
			    	// Rewrites the whole system row, including curProfileIndex and gamePoint from
			    	// the in-memory object.
			    	db.update(DCSYSPROFILE_TABLENAME,
			    			sysProfile.getContentValues(),
			    			null,
			    			null);
					db.setTransactionSuccessful();
				}
				finally
				{
			    	db.endTransaction();
				}
			}
			else {
				Log.e("DCProfileManager", "saveProfileDictAtIndex could not retrive a valid cachedDict");
			}
		}
		else {
			// Null means no row with this index exists; the method then returns without writing or
			// logging.
			DCProfile profile = getProfileFromIndex(index);
			if(profile != null)
			{
				Object cachedDictObj = profileDictPool.objectForKey(Integer.toString(index));
				NSDictionary cachedDict = null;
				if(cachedDictObj instanceof NSDictionary) {
					cachedDict = (NSDictionary) cachedDictObj;
				}
				if(cachedDict != null) {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					try {
						ObjectOutputStream oos = new ObjectOutputStream(bos);
						oos.writeObject(cachedDict);
						oos.close();
					} catch (IOException e) {
						e.printStackTrace();
						return;
					}
					// The new data is set on the pooled profile object before the write, so it
					// stays in memory even if the update fails.
					profile.data = Base64.encodeBytes(bos.toByteArray());
					SQLiteDatabase db = getWritableDatabase();
					db.beginTransaction();
					try
					{
				    	db.update(DCPROFILE_TABLENAME,
				    			profile.getContentValues(),
				    			DCProfile.KEY_INDEX + "=?",
				    			new String[] { new Integer(profile.index).toString() });
						db.setTransactionSuccessful();
					}
					catch(Exception e) {
						e.printStackTrace();
					}
					finally
					{
						db.endTransaction();
					}
				}
				else {
					Log.e("DCProfileManager", "saveProfileDictAtIndex could not retrive a valid cachedDict");
				}
			}
		}
	}
	
	/**
	 * 移除profile dictionary pool中某個profile的dingionary，以釋放記憶體<br>
	 * 將在下次要讀取時，做出新的dictionary。<br>
	 * 注意，此API不會自動存檔到database，若是該dictionary沒有存到資料庫，將會遺失所有資料<br>
	 * @param index
	 * @see DCProfileManager.getProfileDictPool:
	 */
	public void removeProfileDictAtIndex(int index) {
		// Only the pooled dictionary is dropped; the row's data is untouched, so the next dict
		// call decodes the last saved state.
		profileDictPool.removeObjectForKey(Integer.toString(index));
	}
	
	/**
	 * Runs the first database work off the main thread: getSystemProfile opens the database,
	 * running onCreate when needed, and caches the system row.
	 */
	private class DBInitializer extends AsyncTask<Void, Void, SQLiteDatabase> {
		@Override
		protected SQLiteDatabase doInBackground(Void... params) {
			getSystemProfile();
			// SQLiteOpenHelper keeps the database opened by getSystemProfile, so this returns that
			// same handle.
			SQLiteDatabase db = getWritableDatabase();
			return db;
		}
	}
}
