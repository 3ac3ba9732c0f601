/*
 * Holds the game's single system row: selected profile index, points, version, a last-updated time
 * in seconds and a data string. getContentValues maps the fields to the dcsysprofile columns with
 * idx fixed at 1. The data string carries a Java-serialized, Base64-encoded dictionary. dict()
 * turns it into a dictionary kept in the manager's pool under "-1", and serializeCachedDict turns
 * the pooled dictionary back into data before DCProfileManager writes the row.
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

/**
 * 與 Profile 相同，但是比profile多了一些遊戲支援資料
 */
public class DCSystemProfile {
	/// 本profile在profile dictionary pool中的index
	public int index = DCProfileManager.SYSTEM_PROFILE_DICT_INDEX;
	/// 本遊戲的目前選取的profile的index（負數代表沒選取任何profile） 
    public int curProfileIndex = DCProfileManager.UNDEFINED_PROFILE_INDEX;
    /// 本遊戲的上次更新時的系統時間
    public int lastUpdatedDate = (int)(System.currentTimeMillis()/1000);
    /// 本遊戲的遊戲點數
    public int gamePoint = 0;
    /// 本遊戲的版本號
    public String version = "1.0";

    /**
     * Base64 text of the serialized dictionary; null until serializeCachedDict or a database load
     * sets it, and dict() treats null as an empty dictionary.
     */
    public String data = null;

    public ContentValues getContentValues() {
    	ContentValues cv = new ContentValues();
    	// Fixed at 1, matching the single row onCreate inserts.
    	cv.put("idx", 1);
        cv.put("curProfileIndex", curProfileIndex);
        cv.put("lastUpdatedDate", lastUpdatedDate);
        cv.put("gamePoint", gamePoint);
        cv.put("version", version);
        cv.put("data", data);
        return cv;
    }
    
    /**
     * 設定 lastUpdatedDate 的時間為目前系統時間
     */
    public void setLastUpdatedDateNow() {
    	// Seconds, not milliseconds: 1,700,000,000,123 ms becomes 1,700,000,000.
    	lastUpdatedDate = (int)(System.currentTimeMillis()/1000);
    }
    
    /**
	 * 將pool中的cachedDict序列化並Base64 encode後存入data<br>
	 * 將需要儲存的dictionary經過這個api後再存入資料庫，即可將現在的dictionary存入，下次可從資料庫存取。
     */
    public void serializeCachedDict() {
		// Reads the pool entry for this index; if it is missing or not an NSDictionary, data keeps
		// its previous value.
		Object cachedDictObj = DCProfileManager.sharedManager().getProfileDictPool().objectForKey(Integer.toString(index));
		NSDictionary cachedDict = null;
		if(cachedDictObj instanceof NSDictionary) {
			cachedDict = (NSDictionary) cachedDictObj;
		}
    	if(cachedDict != null) {
    		ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    	ObjectOutputStream oos = null;
			try {
				oos = new ObjectOutputStream(baos);
				oos.writeObject(cachedDict);
				oos.close(); 
				this.data = Base64.encodeBytes(baos.toByteArray());
			} catch (IOException e) {
				// On failure data is left unchanged, so a following save writes the older content.
				e.printStackTrace();
			}
    	}
	}
    
    /**
	 * 取得此profile的dictionary<br>
	 * 若profile dictionary pool中已有，直接傳回；否則將data的內容Base64 decode成為一個dictionary，放入pool並傳回<br>
	 * 若data為null，則new出一個新的NSMutableDictionary並放入pool<br>
	 * decode失敗時亦new出一個新的NSMutableDictionary並放入pool
	 * @return 此profile内容的dictionary
	 * @see DCProfileManager.getProfileDictPool:
	 */
	public NSMutableDictionary dict()
	{
		NSMutableDictionary dict = null;
		
		Object cachedDictObj = DCProfileManager.sharedManager().getProfileDictPool().objectForKey(Integer.toString(index));
		// A pooled dictionary wins over data, so data is decoded at most once until
		// removeProfileDictAtIndex drops the entry.
		if(cachedDictObj instanceof NSMutableDictionary) {
			dict = (NSMutableDictionary) cachedDictObj;
		}
		if(dict != null) return dict;
	
		if(this.data == null)
		{
			dict = new NSMutableDictionary();
			DCProfileManager.sharedManager().getProfileDictPool().setObjectForKey(dict, Integer.toString(index));
		}
		else {
			ObjectInputStream ois;
			try {
				// Reverses the saving path: Base64 text to bytes, then Java deserialization.
				byte[] binaryData = Base64.decode(data);
				ByteArrayInputStream bis = new ByteArrayInputStream(binaryData);
				ois = new ObjectInputStream(bis);
				Object obj = ois.readObject(); //Obj would be a NSDictionary
				ois.close();
				if(obj instanceof NSDictionary) {
					dict = (NSMutableDictionary) obj;
					DCProfileManager.sharedManager().getProfileDictPool().setObject(dict, Integer.toString(index));
				}
			} 
			catch (OptionalDataException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// Unreadable data also starts a new dictionary, as DCProfile.dict does; the next save
		// replaces that data.
		if(dict == null)
		{
			dict = new NSMutableDictionary();
			DCProfileManager.sharedManager().getProfileDictPool().setObjectForKey(dict, Integer.toString(index));
		}
		return dict;
	}
}
