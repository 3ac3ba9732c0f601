/*
 * Static key-value store over one SharedPreferences instance, which setSharedPreferencesReference
 * must install before any other call, or each access throws NullPointerException. When a key is
 * missing, getters return the caller's default, or null, zero or false in the one-argument forms.
 * Objects are kept as Java-serialized bytes turned into Base64 text, so setObjectForKey and
 * getObjectForKey carry a Serializable value through a string preference.
 */
package com.velvovan.dcgt.storage;

import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

import org.cocos2d.utils.Base64;

public class DataManager {
static private SharedPreferences sharedPreferencesRef;

public static void setSharedPreferencesReference(SharedPreferences pref){
	sharedPreferencesRef = pref;
}

static public String getStringForKey(String key){
	return sharedPreferencesRef.getString(key,null);
}
static public String getStringForKey(String key,String defValue){
	return sharedPreferencesRef.getString(key,defValue);
}
/**
 * commit writes to storage synchronously and its boolean result is discarded; every setter here
 * does the same.
 */
static public void setStringForKey(String key,String value){
	sharedPreferencesRef.edit().putString(key, value).commit();	//make changes and commit
}
static public int getIntForKey(String key){
	return sharedPreferencesRef.getInt(key,0);
}
static public int getIntForKey(String key,int defValue){
	return sharedPreferencesRef.getInt(key,defValue);
}
static public void setIntForKey(String key,int value){
	sharedPreferencesRef.edit().putInt(key, value).commit();	//make changes and commit
}
static public float getFloatForKey(String key){
	return sharedPreferencesRef.getFloat(key,0.0f);
}
static public float getFloatForKey(String key,float defValue){
	return sharedPreferencesRef.getFloat(key,defValue);
}
static public void setFloatForKey(String key,float value){
	sharedPreferencesRef.edit().putFloat(key, value).commit();	//make changes and commit
}
static public boolean getBoolForKey(String key){
	return sharedPreferencesRef.getBoolean(key,false);
}
static public boolean getBoolForKey(String key,boolean defValue){
	return sharedPreferencesRef.getBoolean(key,defValue);
}
static public void setBoolForKey(String key,boolean value){
	sharedPreferencesRef.edit().putBoolean(key, value).commit();	//make changes and commit
}
static public Object getObjectForKey(String key){
	Object o = null;
	// The literal "DEFAULT" stands for a missing key, so a value stored as exactly that string is
	// also treated as absent and yields null.
	String objcode = sharedPreferencesRef.getString(key ,"DEFAULT");
	
	if(objcode.equals("DEFAULT")){
		//object key not found
	}else{
		// Any decode or deserialization failure is only printed, leaving the result null.
		try {	
			byte[] decoded = Base64.decode(objcode);
			ByteArrayInputStream bais = new ByteArrayInputStream(decoded);
			ObjectInputStream ois = new ObjectInputStream(bais);
			o = ois.readObject();
		}catch (StreamCorruptedException e) {  
			e.printStackTrace();  
		}catch (IOException e) {  
			e.printStackTrace();  
		} catch (ClassNotFoundException e) {  
			e.printStackTrace();  
		} 
	}
	
	return o;
}

/**
 * This form decodes while streaming through a Base64.InputStream over the string's bytes; a
 * missing key returns defValue unchanged, while any decode or read failure returns null instead of
 * defValue.
 */
static public Object getObjectForKey(String key,Object defValue){
	String objcode = sharedPreferencesRef.getString(key ,"DEFAULT");
	
	if(objcode.equals("DEFAULT")){
		//object key not found
	}else{
		ByteArrayInputStream bais = new ByteArrayInputStream(objcode.getBytes());
		Base64.InputStream b64is = new Base64.InputStream(bais, 0);
		try {	
			ObjectInputStream ois = new ObjectInputStream(b64is);
			Object decodedObj = ois.readObject();
			defValue = decodedObj;
		}catch (StreamCorruptedException e) {  
			e.printStackTrace();  
			defValue = null;
		}catch (IOException e) {  
			e.printStackTrace();  
			defValue = null;
		} catch (ClassNotFoundException e) {  
			e.printStackTrace();  
			defValue = null;
		} 
	}
	return defValue;
}
/**
 * Serialized bytes flow through a Base64.OutputStream into baos; closing the ObjectOutputStream
 * before reading baos flushes the encoder's last bytes into the text. On IOException nothing is
 * stored and any earlier value for the key stays.
 */
static public void setObjectForKey(String key,Object value){
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	Base64.OutputStream b64os = new Base64.OutputStream(baos, Base64.ENCODE);
	try {
		ObjectOutputStream oos = new ObjectOutputStream(b64os);
		oos.writeObject(value);
		oos.close();
		String str = baos.toString();
		sharedPreferencesRef.edit().putString(key, str).commit();	//make changes and commit
	} catch (IOException e) {
		e.printStackTrace();
	}
	
}
}
