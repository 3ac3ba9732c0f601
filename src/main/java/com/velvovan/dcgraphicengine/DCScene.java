/*
 * Plain cocos2d scene whose protected constructor forces creation through node().
 */
package com.velvovan.dcgraphicengine;

import org.cocos2d.layers.CCScene;

public class DCScene extends CCScene
{
	protected DCScene()
	{
		
	}
	
	public static DCScene node()
	{
		return new DCScene();
	}
}
