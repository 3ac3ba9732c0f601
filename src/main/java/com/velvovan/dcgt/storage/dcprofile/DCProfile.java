/*
 * Holds one saved profile as a row of fields plus a lazily decoded dictionary. The dictionary
 * lives in a pool shared through DCProfileManager, keyed by the index as text (index 3 uses "3");
 * dict() fills that pool from the Base64 data string on first use, and serializeCachedDict writes
 * the pool entry back into data. serializeCachedDict has to run before getContentValues, or
 * changes made through dict() are missing from the row.
 */
package com.velvovan.dcgt.storage.dcprofile;

import android.content.ContentValues;

import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSMutableDictionary;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;

import org.cocos2d.utils.Base64;

public class DCProfile{
	public static final String KEY_INDEX = "idx";
	public static final String KEY_PARENT_PROFILE = "parentProfile";
	public static final String KEY_CREATED_DATE = "createdDate";
	public static final String KEY_DATA = "data";
	public static final String KEY_LAST_UPDATED_DATE = "lastUpdatedDate";
	public static final String KEY_NAME = "name";
	public int index;
	public String name;
	public int parentProfile;
	public String data;
	public int createdDate;
	public int lastUpdatedDate;
	
	/**
	 * Dates are whole seconds cast to int, so 1,700,000,000,999 ms becomes 1,700,000,000; both
	 * dates start equal and parentProfile starts at -1.
	 */
	public DCProfile(){
		this.index = 0;
		this.parentProfile = -1;
		this.createdDate = (int)(System.currentTimeMillis()/1000L);
		this.lastUpdatedDate = this.createdDate;
		this.name = "";
		this.data = null;
	}
	/**
	 * index is not put into these values; the column names match the KEY_ constants.
	 */
	public ContentValues getContentValues(){
		ContentValues cv = new ContentValues();
		cv.put("parentProfile", this.parentProfile);
		cv.put("createdDate", this.createdDate);
		cv.put("lastUpdatedDate", this.lastUpdatedDate);
		cv.put("name", this.name);
		cv.put("data", this.data);
		return cv;
	}
	public void setCreatedDateNow(){
		this.createdDate = (int)(System.currentTimeMillis()/1000L);
	}
	public void setLastUpdatedDateNow(){
		this.lastUpdatedDate = (int)(System.currentTimeMillis()/1000L);
	}
	/**
	 * Leaves data unchanged when the pool holds no dictionary for this index or serialization
	 * fails.
	 */
	public void serializeCachedDict(){
		Object cachedDictObj = DCProfileManager.sharedManager().getProfileDictPool().objectForKey(Integer.toString(this.index));
		NSDictionary cachedDict = null;
		if( cachedDictObj instanceof NSDictionary){
			cachedDict = (NSDictionary)cachedDictObj;
		}else{
			cachedDict = null;
		}
		if(cachedDict != null){
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos;
			try {
				oos = new ObjectOutputStream(baos);
				oos.writeObject(cachedDict);
				oos.close();
				this.data = Base64.encodeBytes(baos.toByteArray());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Lookup order is the pool entry, then the decoded data, then a new empty dictionary of
	 * capacity 10; a decoded or new dictionary is stored in the pool, so later calls return that
	 * same object.
	 */
	public NSMutableDictionary dict(){
		Object cachedDictObj = DCProfileManager.sharedManager().getProfileDictPool().objectForKey(Integer.toString(this.index));
		NSMutableDictionary cachedDict = null;
		if(cachedDictObj == null){
			if(this.data != null){
				try{
					ByteArrayInputStream bis = new ByteArrayInputStream(Base64.decode(this.data));
					ObjectInputStream ois = new ObjectInputStream(bis);
					cachedDictObj = ois.readObject();
					if( cachedDictObj instanceof NSDictionary){
						cachedDict = (NSMutableDictionary)cachedDictObj;
					}else{
						cachedDict = null;
					}	
					ois.close();
					if(cachedDict != null){DCProfileManager.sharedManager().getProfileDictPool().setObject(cachedDict, Integer.toString(this.index));}
				}catch (OptionalDataException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
	
		}else{
			cachedDict = (NSMutableDictionary)cachedDictObj;
		}
		if(cachedDict == null){
			cachedDict = NSMutableDictionary.dictionaryWithCapacity(10);
			DCProfileManager.sharedManager().getProfileDictPool().setObject(cachedDict, Integer.toString(this.index));
		}
		
		return cachedDict;
	}
	@Override
	public String toString() {
		return this.name;
	}
}
