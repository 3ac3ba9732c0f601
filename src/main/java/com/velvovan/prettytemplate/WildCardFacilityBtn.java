/*
 * Button for the wildcard item that builds WildCardFacility objects by reflection and reports the
 * key "WildCardFacility". The three-argument constructor uses "WildcardFacility" as the dictionary
 * name, spelled differently from the key. The update, finalize and setBtnEnable overrides only
 * delegate to the parent.
 */
package com.velvovan.prettytemplate;

import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.GameSetting;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.cocos2d.opengl.CCBitmapFontAtlas;

public class WildCardFacilityBtn extends PrettyConsumableItemButton {

	public WildCardFacilityBtn(DCSprite btn, CCBitmapFontAtlas countLabel,PrettyStage pStage) {
		super(btn,countLabel,pStage,"WildcardFacility");
	}
	
	public WildCardFacilityBtn(DCSprite btn, CCBitmapFontAtlas countLabel, PrettyStage pStage,String pNameInDict) {
		super(btn,countLabel,pStage,pNameInDict);
	}


	@Override
	public void update() {
		super.update();
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
	
	@Override
	public void setBtnEnable(boolean enable){
		super.setBtnEnable(enable);
	}

	/**
	 * Looks up the class through GameSetting and calls its public (PrettyStage,
	 * PrettyConsumableItemButton) constructor with this button's stage and itself. A caught
	 * reflection failure is printed and null is returned; a class that is not WildCardFacility
	 * raises an uncaught ClassCastException.
	 */
	public PrettyConsumableItem createItemInstance()
	{
		WildCardFacility item = null;
		Class<?>[] params = new Class[2];
		params[0] = PrettyStage.class;
		params[1] = PrettyConsumableItemButton.class;
		String itemClassName = "com.velvovan.prettytemplate.WildCardFacility";

		try
		{
			Class<?> tmpClass = GameSetting.getClassByName("WildCardFacility", itemClassName);
			Constructor<?> ctr = tmpClass.getConstructor(params);
			item = (WildCardFacility)ctr.newInstance( mStage,this);	

		} catch (IllegalArgumentException e) {

			e.printStackTrace();
		} catch (SecurityException e) {

			e.printStackTrace();
		} catch (InstantiationException e) {

			e.printStackTrace();
		} catch (IllegalAccessException e) {

			e.printStackTrace();
		} catch (InvocationTargetException e) {

			e.printStackTrace();
		} catch (NoSuchMethodException e) {

			e.printStackTrace();
		}	
		return item;
	}

	@Override
	public String getItemKey() {

		return "WildCardFacility";
	}
	
	/**
	 * Reads the inherited enable flag directly, so it reflects whatever setBtnEnable last stored.
	 */
	@Override
	public boolean getBtnEnable(){
		return this.mBtnEnable;
	}	
}
