/*
 * Builds objects from class names by reflection and resolves each Class through
 * GameSetting.getClassByName. Any failure prints a stack trace and returns null. The three
 * overloads differ only in how they choose a constructor: the public no-argument one, the first
 * public constructor, or the public constructor whose parameter types exactly match a given list.
 */
package com.velvovan.iPhoneToAndroid;

import com.velvovan.dcgt.GameSetting;

import java.lang.reflect.Constructor;

@SuppressWarnings("unchecked")
public class AutoClass{

	public static Object newInstance(String classNameWithPackageName)
	{
		Object obj = null;
		try 
		{
			// For "com.game.Foo" the parts are com, game and Foo, so "Foo" and the full name are
			// both passed on. The else branch is reached only when split returns no parts, for
			// example a name made only of dots.
			String[] classNameSplitted = classNameWithPackageName.split("\\.");
			Class targetClass = null;
			if(classNameSplitted.length > 0)
			{
				targetClass = GameSetting.getClassByName(classNameSplitted[classNameSplitted.length-1], classNameWithPackageName);
			}
			
			else
			{
				targetClass = GameSetting.getClassByName(classNameWithPackageName);
			}
			// Requires a public no-argument constructor. Otherwise NoSuchMethodException is caught
			// and the result is null.
			Constructor ctr = targetClass.getConstructor();
			obj = ctr.newInstance();
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		return obj;
	}
	
	public static Object newInstance(String classNameWithPackageName, Object...paras)
	{
		Object obj = null;
		try 
		{
			String[] classNameSplitted = classNameWithPackageName.split("\\.");
			Class targetClass = null;
			if(classNameSplitted.length > 0)
			{
				targetClass = GameSetting.getClassByName(classNameSplitted[classNameSplitted.length-1], classNameWithPackageName);
			}			
			else
			{
				targetClass = GameSetting.getClassByName(classNameWithPackageName);
			}
			// Java does not define the order of getConstructors, so paras must fit whichever
			// constructor comes first. A mismatch throws IllegalArgumentException, which is caught
			// here, and null is returned.
			Constructor ctr = targetClass.getConstructors()[0];
			obj = ctr.newInstance(paras);
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		return obj;
	}
	
	public static Object newInstance(String classNameWithPackageName, Class[] constructorParaType , Object...paras)
	{
		Object o = null;
		try
		{
			boolean correctConstructor;
			String[] classNameSplitted = classNameWithPackageName.split("\\.");
			Class targetClass = null;
			if(classNameSplitted.length > 0)
			{
				targetClass = GameSetting.getClassByName(classNameSplitted[classNameSplitted.length-1], classNameWithPackageName);
			}			
			else
			{
				targetClass = GameSetting.getClassByName(classNameWithPackageName);
			}
			
			// Types are compared with exact Class identity, so int.class does not match
			// Integer.class and a subclass does not match its parent. With an empty type array the
			// inner loop never runs and each constructor is treated as a match. When several
			// constructors match, each one is invoked and o keeps the last object.
			for(int i=0; i<targetClass.getConstructors().length; i++)
			{
				correctConstructor = true;
				for(int j=0; j<constructorParaType.length; j++)
				{
					if(constructorParaType.length != targetClass.getConstructors()[i].getParameterTypes().length)
					{
						correctConstructor = false;
					}
					else if(constructorParaType[j] != targetClass.getConstructors()[i].getParameterTypes()[j])
					{
						correctConstructor = false;
					}
					
				}
				if(correctConstructor)
				{
					o = targetClass.getConstructors()[i].newInstance(paras);
				}
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return o;
	}

	
}
