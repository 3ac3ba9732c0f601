/*
 * Button for the staff boost item that creates StaffBoost objects by reflection. The
 * three-argument constructor uses "StaffBoost" as the dictionary name. The update, finalize and
 * setBtnEnable overrides only delegate to the parent.
 */
package com.velvovan.prettytemplate;

import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.GameSetting;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.cocos2d.opengl.CCBitmapFontAtlas;

public class StaffBoostBtn extends PrettyConsumableItemButton {

	public StaffBoostBtn(DCSprite btn, CCBitmapFontAtlas countLabel,PrettyStage pStage) {
		super(btn,countLabel,pStage,"StaffBoost");
	}
	public StaffBoostBtn(DCSprite btn, CCBitmapFontAtlas countLabel,PrettyStage pStage,String pNameInDict) {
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
	 * Resolves the class through GameSetting and calls its (PrettyStage,
	 * PrettyConsumableItemButton) constructor with this button's stage and itself. A caught
	 * reflection failure is printed and yields null, and a class that is not StaffBoost fails the
	 * cast.
	 */
	public PrettyConsumableItem createItemInstance()
	{
		StaffBoost item = null;
		Class<?>[] params = new Class[2];
		params[0] = PrettyStage.class;
		params[1] = PrettyConsumableItemButton.class;
		String itemClassName = "com.velvovan.prettytemplate.StaffBoost";

		try
		{
			Class<?> tmpClass = GameSetting.getClassByName("StaffBoost", itemClassName);
			Constructor<?> ctr = tmpClass.getConstructor(params);
			item = (StaffBoost)ctr.newInstance( mStage,this);	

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

		// Returns "StaffBoostCountKey", not the "StaffBoost" name passed by the three-argument
		// constructor.
		return "StaffBoostCountKey";
	}
	

}
