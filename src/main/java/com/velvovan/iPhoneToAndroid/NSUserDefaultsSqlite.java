/*
 * Keeps settings as text rows in the GameData table of the SQLite database "pps", one row per key,
 * through the inner controller. Each typed setter converts its value to a string, and the numeric
 * and boolean getters parse that string back; booleans are stored as "1" or "0". The constructor
 * opens the database, and if the table has no keys it copies each entry of the "GamePref"
 * SharedPreferences into it. Values written by NSUserDefaultsSharedPreferences thus become
 * readable here.
 */
package com.velvovan.iPhoneToAndroid;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.velvovan.utilities.SqliteController;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class NSUserDefaultsSqlite extends NSUserDefaults {

	/**
	 * The controller is built from NSObject.sharedActivity during field initialization, so that
	 * activity must be set before this class is constructed.
	 */
	private NSUserDefaultsSqliteController dbController =  new NSUserDefaultsSqliteController(sharedActivity);
	public NSUserDefaultsSqlite(){

		dbController.open();

		
		// migrate data from SharedPreferences to SQLite
		
		if(this.getAllKeys().count()==0){
			// Runs only when the table is empty, so rows already in SQLite are not overwritten.
			// For example, preferences {sound=true, level=3} become the rows sound="1" and
			// level="3".
			SharedPreferences settings = sharedActivity.getSharedPreferences("GamePref", Context.MODE_PRIVATE);
			Set<?> keys = settings.getAll().entrySet();
			Iterator<?> it = keys.iterator();
			while (it.hasNext()) {
				@SuppressWarnings("unchecked")
				Map.Entry<String, ?> pairs = (Map.Entry<String, ?>)it.next();

		        Log.i("test", pairs.getKey() + " = " + pairs.getValue()+" ("+pairs.getValue().getClass()+")");
		        // The exact-class checks send Boolean, Integer and Float to their setters.
		        // Anything else, such as a Long 5, is stored through its string form "5".
		        Class c = pairs.getValue().getClass();
		        if(c== Boolean.class ){
		        	
		        	setBool((Boolean)pairs.getValue(), pairs.getKey());
		        	
		        }else if(c == Integer.class){
		        	
		         	setInteger((Integer)pairs.getValue(), pairs.getKey());
		         	
		        }else if(c == Float.class){
		        	
		         	setFloat((Float)pairs.getValue(), pairs.getKey());
		         	
		        }else	{

		        	setString(""+pairs.getValue(), pairs.getKey());

		        }

			 }

			
			
		}
	}


	/**
	 * Closes the database that the constructor opened.
	 */
	public void finialize() throws Throwable{
		dbController.close();

	}

	@Override
	public void setBool(boolean value, String key) {
		// true is stored as 1 and false as 0, so boolForKey treats any positive integer as true
		// and a missing key as false.
		setInteger(value?1:0,key);
	}


	@Override
	public boolean boolForKey(String key) {
		return integerForKey(key)>0;
	}

	@Override
	public void setInteger(int value, String key) {
		String str = Integer.toString(value);
		setString(str, key);
	}

	@Override
	public int integerForKey(String key) {
		String str = stringForKey(key) ;
		// A missing key gives null and so 0. A stored value that isn't an integer string makes
		// Integer.parseInt throw NumberFormatException; for example, "1.5" written by setFloat
		// does.
		return str==null? 0:Integer.parseInt(str);
	}

	@Override
	public void setFloat(float value, String key) {
		String str = Float.toString(value);
		setString(str, key);

	}


	@Override
	public float floatForKey(String key) {
		String str = stringForKey(key) ;
		// A missing key gives 0.0f. Integer and boolean values parse as floats, so "1" becomes
		// 1.0f.
		return str==null? 0.0f:Float.parseFloat(stringForKey(key));
	}

	@Override
	public void setString(String value, String key) {
		// createOrSet turns a null value into "", because the value column is NOT NULL.
		dbController.createOrSet(key, value);
	}

	@Override
	public String stringForKey(String key) {
		return dbController.get(key);
	}

	@Override
	public void removeObjectForKey(String key) {
		dbController.remove(key);
		
	}

	@Override
	public NSArray getAllKeys() {
		
		return new NSArray(dbController.getAllKeys());
	}

	@Override
	public boolean contains(String key) {
		return dbController.contains(key);
	}

	
	
	/**
	 * Single-table key/value helper; its queries run on the db field inherited from
	 * SqliteController.
	 */
	private class NSUserDefaultsSqliteController extends SqliteController{

		public static final String databaseName= "pps";
		public static final String tableName= "GameData";
		public static final int databaseVersion=1;

		public static final String KEY = "gdKey";
		public static final String VALUE = "gdValue";
		public NSUserDefaultsSqliteController(Context ctx) {    
			super(ctx, databaseName, databaseVersion);

		}

		@Override
		protected String getDatabaseCreateQuery() {
			// The UNIQUE key column allows at most one row per key, which lets get and createOrSet
			// read just the first row.
			String sql=   "CREATE TABLE "+tableName+" ("
					+BaseColumns._ID+" integer NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE,"
					+KEY+" text NOT NULL UNIQUE,"
					+VALUE+" text NOT NULL)"
					;
			return sql;
		}

		@Override
		protected void onDatabaseCreated(SQLiteDatabase db) {
			
		}

		@Override
		protected void onDatabaseUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			
		}
		
		
		/**
		 * Makes up to three attempts. Each one reads the key's row and then updates it if the
		 * value differs, counts an identical value as success, or inserts a new row when none
		 * exists. A positive result ends the loop. If every attempt yields 0 or less (no row
		 * updated, or insert returned -1), a RuntimeException is thrown. Setting "3" over a stored
		 * "3" writes nothing and succeeds at once.
		 */
		public void createOrSet(String key, String value){

			if(value == null){
			  value = "";
			}
			long result = 0;
			int retryMax = 3;
			for(int i=0;i<retryMax;++i){
				Cursor c  = db.query(tableName, new String[]{VALUE}, KEY+"=?", new String[]{String.valueOf(key)}, null, null, null);
				ContentValues cv = new ContentValues();
				cv.put(VALUE, value);
				
				if(c != null && c.moveToFirst()){
				    	if(!c.getString(0).equals(value)){
					result = db.update(tableName, cv, KEY+"=?", new String[]{String.valueOf(key)});
						}else{
							result = 1;
				        }
				
				}else{
					cv.put(KEY, key);
					result = db.insert(tableName, null, cv);

				}
				
				// The cursor is closed on every attempt, including those that are retried.
				if(c != null) c.close();

				if(result>0){
					break;
				}
			}
			
			// create data fail
			if(result<=0){
				throw new RuntimeException("DB Exception in NSUserDefaultsSqliteController.createOrSet");
			}
			
		}

		/**
		 * Returns the stored text, or null when the key has no row; contains and the typed getters
		 * rely on that null.
		 */
		public String get(String key){
			String result = null;
			Cursor c  = db.query(tableName, new String[]{VALUE}, KEY+"=?", new String[]{String.valueOf(key)}, null, null, null);

			if(c != null && c.moveToFirst()){
				result = c.getString(0);
			}
			
			 if(c != null) c.close();
			
			return result;
			
		}
		
		public void remove(String key){
			
			 db.delete(tableName, KEY+"=?", new String[]{key});
		}

		/**
		 * Fills an array sized by the cursor's row count; an empty table gives a zero-length
		 * array. If the rows read differ from getCount, a RuntimeException is thrown.
		 */
		public String[] getAllKeys(){
			Cursor c  = db.query(tableName, new String[]{KEY}, null, null, null, null, null);
			String[] result;
			int i=0;
			int count = 0;

			if(c != null && c.moveToFirst()){
				count = c.getCount();
				result = new String[count];
				do{
					result[i] = c.getString(0);
					i++;
				}while(c.moveToNext());
			}else{
				result = new String[i];
			}

			if(c != null) c.close();
			
			if(i!=count){
				throw new RuntimeException("DB Exception in NSUserDefaultsSqliteController.getAllKeys");
			}

			return result;
		}

		/**
		 * A key stored with the value "" still counts as present.
		 */
		public boolean contains(String key){
			return get(key)!=null;
		}

	}
	

}
