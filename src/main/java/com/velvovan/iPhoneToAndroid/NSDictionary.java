/*
 * String-keyed map over a HashMap, used for property-list data and JSON. A static cache keyed by
 * file path makes repeated loads of one plist return the same instance. Conversion runs both ways
 * with org.json objects. getData walks a slash-separated path through nested dictionaries and
 * arrays, and getNSNumber turns the value it reaches into an NSNumber.
 */
package com.velvovan.iPhoneToAndroid;

import android.util.Log;

import com.velvovan.dcgt.Localization;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NSDictionary extends NSSet {
	
	private static final long serialVersionUID = -5449013494237138425L;

	/**
	 * Cached dictionaries are shared objects, so changing one is seen by every later load of the
	 * same path until removeAllPlistFromCache runs.
	 */
	private static HashMap<String, NSDictionary> plist_cache = new HashMap<String, NSDictionary>(); 
	
	protected HashMap<String, Object> _hash;
	
	public static void removeAllPlistFromCache() {
		plist_cache = new HashMap<String, NSDictionary>();		
	}
  
  public static NSDictionary dictionaryWithContentsOfFile(String path) {
	// Get object from cache if it exists
	NSObject obj;
	// Only non-null results are cached, so a path that fails to load is read again on each call. A
	// root that is not a dictionary throws ClassCastException.
	if (plist_cache.containsKey(path))
		obj = plist_cache.get(path);
	else {
	  obj = NSPropertyListReader.propertyListFromFilePathName(path);
	  if (obj != null) {
		plist_cache.put(path, (NSDictionary)obj);
	  }
	}
	return (NSDictionary) obj;
  }

  public static NSDictionary dictionaryWithDictionary(NSDictionary itemData) {
    // HashMap.clone is shallow, so the new dictionary has its own key set but shares the value
    // objects with itemData.
    return new NSDictionary(itemData._hash);
  }
  
  public static NSDictionary dictionaryWithObject(String key, Object value) {
	NSDictionary result = new NSDictionary();
	result._hash.put(key, value);
	return result;
  }
  
  public static NSDictionary dictionaryWithObjectsAndKeys(Object ...objects) {
	NSDictionary result = new NSDictionary();
	// Arguments alternate key and value: ("a", 1, "b", 2) gives a→1 and b→2. Integer division
	// drops a trailing unpaired element, and each key must be a String or the cast throws.
	for (int i = 0;i < objects.length / 2; i++) {
		String key = (String)objects[i * 2];
		Object value = objects[i * 2 + 1];
		result._hash.put(key, value);
	}	
	return result;
  }  
  

  public NSDictionary() {
    // A dictionary keeps its entries only in _hash and not in the inherited list, which is why
    // count is overridden.
    _array = null;
    _hash = new HashMap<String, Object>();
  }
  
  public NSDictionary(HashMap<String, Object> hash) {
	  _hash = (HashMap<String, Object>) hash.clone();
  }
  
  /**
   * Iterates over the keys, not the values, in HashMap order, which is not specified.
   */
  public Iterator<Object> iterator() {
    return allKeys().iterator();
  }
  
  public Iterator<Object> valueIterator() {
	    return _hash.values().iterator();
	  }
  
  public Object objectForKey(Object key) {
	// The key must be non-null because toString is called on it. Unlike the two-argument overload,
	// no localization rewriting happens.
	String strKey = key.toString();
	return valueForKey(strKey);
  }
  
  public Object objectForKey(Object key, Object defValue) {
	// The key must be a String, and it is rewritten by the localization manager before lookup.
	// String values are also passed through replaceValueBackSlash. The default is returned when
	// the key is missing or maps to null.
	key = Localization.shareManager().replaceSpecialKey((String) key);
	Object o = _hash.get(key);
	if (o instanceof String)
		o = Localization.shareManager().replaceValueBackSlash((String) o);
	return (o != null)?o:defValue;
  }
  
  public Object valueForKey(String key) {
    return _hash.get(key);
  }
  
  
  public NSArray allKeys() {
    
    Set<String> keys = _hash.keySet();    
    
    return new NSArray(keys.toArray(new String[keys.size()]));
  }
  
  public NSArray allValues() {
	return new NSArray(_hash.values().toArray());
  }
  
  public int count() {

    return _hash.size();
  }
  
  
  public void removeAllObjetcs(){
	  _hash.clear();
  }
  
  public void setObjectForKey(Object obj, String key)
  {
	  if (_hash.containsKey(key))
		  _hash.remove(key);
	  _hash.put(key,obj);  
  }
  
  /**
   * Converts the dictionary to a JSON Object
   * @return The JSON representation of the dictionary
   * @throws JSONException
   */
  public JSONObject toJSONObject() throws JSONException
  {
	JSONObject json = new JSONObject();
	NSArray keys = allKeys();
	Iterator<Object>  keysIterator =  keys.iterator();
    while(keysIterator.hasNext())
    {
    	String key = (String)keysIterator.next();
    	// Values must be non-null, because getClass is called on each one. Nested dictionaries and
    	// arrays recurse, and other values go to JSONObject as they are.
    	Object value = valueForKey(key);
    	// If the value is a dictionary then recursively convert to JsonObject
    	if(NSDictionary.class.isAssignableFrom(value.getClass()))
    	{
    		NSDictionary dict = (NSDictionary)value;
    		json.put(key, dict.toJSONObject());
    	}
    	else if(value instanceof NSArray)
    	{
    		json.put(key, toJSONArray((NSArray)value));
    	}
    	else
    	{
    		json.put(key, value);
    	}
    }
	return json;
  }

  /**
   * Mirrors toJSONObject for lists, recursing into nested dictionaries and arrays so the whole
   * tree becomes org.json types.
   */
  private static JSONArray toJSONArray(NSArray array) throws JSONException
  {
	JSONArray jsonArray = new JSONArray();
	for (int i = 0; i < array.count(); i++)
	{
		Object item = array.objectAtIndex(i);
		if (item instanceof NSDictionary)
			jsonArray.put(((NSDictionary)item).toJSONObject());
		else if (item instanceof NSArray)
			jsonArray.put(toJSONArray((NSArray)item));
		else
			jsonArray.put(item);
	}
	return jsonArray;
  }
  
  public String JSONString()
  {
	  // Stays null when conversion throws JSONException, so callers must handle a null result.
	  String result = null;
	  try
	  {
		result = toJSONObject().toString();
	  }
	  catch(JSONException e)
	  {
		  
	  }
	  return result;
  }
  
  /**
   *  Converts from the JSONFormat to the dictionary format
   * @param jsonString
   * @return the dictionary
   */
  public static NSDictionary dictionaryWithJson(String jsonString)
  {
	  // Only top-level keys are copied, and nested values stay as org.json JSONObject or JSONArray
	  // rather than becoming NSDictionary or NSArray. Invalid JSON logs an error and returns null.
	  NSMutableDictionary result = new NSMutableDictionary(); 
	  try
	  {
		  JSONObject json = new JSONObject(jsonString); 

		  JSONArray names = json.names();
		  // names() is null for an empty object
		  if (names != null)
		  {
			  for(int i=0; i<names.length() ; i++ )
			  {
				  String name = names.getString(i);
				  result.setObject(json.get(name), name);
			  }
		  }
	  }
	  catch (JSONException e) 
	  {
		  Log.e("NSDictionary","Fail in dictionaryWithJson");
		  result = null;
	  }
	  return result;
  }

  /**
   * Example: "levels/2/name" looks up "levels", takes index 2 of that array, and then takes "name"
   * from the dictionary found there. A segment used on an array must be an integer or parseInt
   * throws NumberFormatException.
   */
  public Object getData(String keyPath)
  {
	  	Object current = this;
	  	Object resultObject = null;
	  	NSArray array = null;
	  	NSDictionary dict = null;
		/* TIP:
		 *  - Check for whether it is dictionary, array, string
		 *  - Dictionary use the objectForKey
		 *  - Array use the objectAtIndex
		 */

		String[] pathParts =  keyPath.split("/");
		NSMutableArray keyArray = new NSMutableArray();

		// Split the key path into its parts
		for(int i=0; i< pathParts.length; i++)
		{
			keyArray.addObject(pathParts[i]);
		}

		for(int i=0; i < keyArray.count(); i++)
		{
			if(current instanceof NSDictionary || current instanceof NSMutableDictionary)
			{
				dict = (NSDictionary)current;
				current = dict.objectForKey(keyArray.objectAtIndex(i));
			}
			else if(current instanceof NSArray || current instanceof NSMutableArray)
			{
				array = (NSArray)current;
				current = array.objectAtIndex(Integer.parseInt(keyArray.objectAtIndex(i).toString()));
			}
			else{
				current = null;
			}

			// A String ends the walk even if segments remain, so "title/x" returns the title
			// string. A missing key, or a step into anything that is neither dictionary nor array,
			// returns null.
			if(current == null)
			{
				return  null;//return nothing
			} 
			else if(current instanceof String)
			{
				return current ;
			}

			resultObject = current;
		}

		return resultObject;
	
  }
  
  public NSNumber getNSNumber(String keyPath)
  {
		Object result = getData(keyPath);
		// A string such as "3.5" is parsed into an NSNumber of 3.5, and a non-numeric string
		// throws NumberFormatException. Any other type, including a plain Integer from JSON, gives
		// null.
		if(result != null && result instanceof String) 
		{
			result = NSNumber.numberWithDouble(Double.parseDouble((String)result));

		}
		else if(result instanceof NSNumber)
		{
			result = (NSNumber)result;
		}
		else
		{
			return null;
		}
		return (NSNumber) result;
  }

}
