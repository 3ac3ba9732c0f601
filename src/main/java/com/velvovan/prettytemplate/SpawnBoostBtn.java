/*
 * Button for the spawn boost item that builds SpawnBoost objects by reflection and reports a fixed
 * item key. The three-argument constructor uses "SpawnBoost" as the dictionary name. The overrides
 * of update, finalize and setBtnEnable only delegate to the parent, and getBtnEnable exposes the
 * inherited flag.
 */
package com.velvovan.prettytemplate;

import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.GameSetting;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.cocos2d.opengl.CCBitmapFontAtlas;

public class SpawnBoostBtn extends PrettyConsumableItemButton {

	public boolean getBtnEnable(){
		return this.mBtnEnable;
	}	

	public SpawnBoostBtn(DCSprite btn, CCBitmapFontAtlas countLabel,PrettyStage pStage) {
		super(btn,countLabel,pStage,"SpawnBoost");
	}
		
	public SpawnBoostBtn(DCSprite btn, CCBitmapFontAtlas countLabel,PrettyStage pStage,String pNameInDict) {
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
	 * Gets the class from GameSetting by key and full name, then calls its public (PrettyStage,
	 * PrettyConsumableItemButton) constructor with this button's stage and the button itself. Any
	 * caught reflection failure is printed and null is returned, so callers must handle a null
	 * item. A resolved class that is not a SpawnBoost raises an uncaught ClassCastException.
	 */
	public PrettyConsumableItem createItemInstance()
	{
		SpawnBoost item = null;
		Class<?>[] params = new Class[2];
		params[0] = PrettyStage.class;
		params[1] = PrettyConsumableItemButton.class;
		String itemClassName = "com.velvovan.prettytemplate.SpawnBoost";

		try
		{
			Class<?> tmpClass = GameSetting.getClassByName("SpawnBoost", itemClassName);
			Constructor<?> ctr = tmpClass.getConstructor(params);
			item = (SpawnBoost)ctr.newInstance( mStage,this);	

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

		return "SpawnBoost";
	}
	

}
