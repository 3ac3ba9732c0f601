/*
 * Keeps a process-wide registry of named TextFormat presets in a map keyed by string.
 * sharedManager builds the single instance by class name on its first call. Construction fills the
 * map with the default presets, so lookups work as soon as the instance exists. putTextFormat adds
 * or replaces presets and getTextFormat reads them. After releaseManager drops the shared
 * reference, the next sharedManager call builds a fresh instance that holds only the defaults.
 */
package com.velvovan.text;

import com.velvovan.iPhoneToAndroid.AutoClass;

import java.util.HashMap;

import org.cocos2d.nodes.CCLabel;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class TextFormatManager
{
	/**
	 * Shared instance. It is null until sharedManager first runs, and null again after
	 * releaseManager.
	 */
	private static TextFormatManager textFormatMgr = null;
	
	/**
	 * Untyped map from preset key to preset; getTextFormat casts each value back to TextFormat
	 * when it reads it.
	 */
	protected HashMap _textFormatHashMap = new HashMap();
	
	public TextFormatManager()
	{
		
		initDefaultTextFormat();
	}
	
	public static TextFormatManager sharedManager()
	{
		if (textFormatMgr == null)
		{
			// The instance is built from the class name through AutoClass rather than with new.
			textFormatMgr = (TextFormatManager) AutoClass.newInstance("com.velvovan.text.TextFormatManager");
		}
		return textFormatMgr;
	}
	
	public static void releaseManager()
	{
		if (textFormatMgr != null)
		{
			textFormatMgr = null;
		}
	}
	      
    /**
     * Registers eight presets. Each one is a fresh TextFormat, so editing one preset never changes
     * another, and a key that is already present is overwritten.
     */
    public void initDefaultTextFormat()
    {
    	TextFormat textFormat = null;
    	
    	// Title Text 
    	textFormat = new TextFormat(); 
    	textFormat.fontFile = "";
    	textFormat.alignment = CCLabel.TextAlignment.CENTER;
    	textFormat.fontSize = 48;
    	textFormat.color = ccColor3B.ccWHITE;
    	this._textFormatHashMap.put("TITLE", textFormat); 
    	
    	// Heading Text
    	textFormat = new TextFormat(); 
    	textFormat.fontFile = "";
    	textFormat.alignment = CCLabel.TextAlignment.CENTER;
    	textFormat.fontSize = 36;
    	textFormat.color = ccColor3B.ccWHITE;
    	this._textFormatHashMap.put("HEADING", textFormat); 
    	
    	
    	// Normal Text
    	textFormat = new TextFormat(); 
    	textFormat.fontFile = "";
    	textFormat.alignment = CCLabel.TextAlignment.CENTER;
    	textFormat.fontSize = 24;
    	textFormat.color = ccColor3B.ccWHITE;
    	this._textFormatHashMap.put("NORMAL_TEXT", textFormat); 
    	
    	textFormat = new TextFormat(); 
    	textFormat.fontFile = "";
    	textFormat.alignment = CCLabel.TextAlignment.CENTER;
    	textFormat.fontSize = 30;
    	textFormat.color = ccColor3B.ccWHITE;
    	this._textFormatHashMap.put("DAILY_REWARDS_BTN_LBL", textFormat); 
    	
    	textFormat = new TextFormat(); 
    	textFormat.fontFile = "";
    	textFormat.alignment = CCLabel.TextAlignment.LEFT;
    	textFormat.fontSize = 24;
    	textFormat.color = ccColor3B.ccWHITE;
    	this._textFormatHashMap.put("LOADING_TEXT", textFormat); 
    	
    	// Button Text
    	textFormat = new TextFormat(); 
    	textFormat.fontFile = "";
    	textFormat.alignment = CCLabel.TextAlignment.CENTER;
    	textFormat.fontSize = 36;
    	textFormat.color = ccColor3B.ccWHITE;
    	textFormat.autoScale = true;
    	textFormat.wordWrap = false;
    	this._textFormatHashMap.put("BUTTON_LABEL", textFormat); 
    	
    	// Small Text
    	textFormat = new TextFormat(); 
    	textFormat.fontFile = "";
    	textFormat.alignment = CCLabel.TextAlignment.CENTER;
    	textFormat.fontSize = 12;
    	textFormat.color = ccColor3B.ccBLACK;
    	this._textFormatHashMap.put("SMALL_TEXT", textFormat); 
    	
    	// Reward Label Text
    	textFormat = new TextFormat(); 
    	textFormat.fontFile = "";
    	// This is the only preset with a fixed box, 24 by 14, and its color stays at the
    	// TextFormat default.
    	textFormat.dimensions = CGSize.make(24, 14);
    	textFormat.alignment = CCLabel.TextAlignment.CENTER;
    	textFormat.fontSize = 12;
    	textFormat.wordWrap = false;
    	this._textFormatHashMap.put("REWARD_LABEL_TEXT", textFormat); 
    }
    
    public void putTextFormat(String key, TextFormat textFormat)
    {
    	this._textFormatHashMap.put(key, textFormat); 
    }
    
    public TextFormat getTextFormat(String key)
    {
    	// Returns null for a key that was never put.
    	return (TextFormat) this._textFormatHashMap.get(key); 
    }
}
