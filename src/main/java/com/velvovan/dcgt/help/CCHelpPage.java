/*
 * Shows a paged help dialog. Each page's background image and up to two text blocks come from the
 * "DialogueDNA.plist" dictionary under the key "DNADict/HelpPage/<page>". The constructor first
 * runs configuration hooks that subclasses may override, then builds the sprites, buttons and
 * labels, then shows the current page. Touches on the left and right buttons move pageNumber
 * between 1 and NumberOfPages and redraw through goToHelpPage. Layout coordinates are given
 * against a 480x320 design and mapped to the screen by posFromXIB.
 */
package com.velvovan.dcgt.help;

import android.view.MotionEvent;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.stage.CCStageView;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.prettytemplate.PrettyManager;
import com.velvovan.text.TextFormat;
import com.velvovan.text.TextFormatManager;

import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class CCHelpPage extends CCStageView
{
	protected DCSprite helpBg;
	
	protected CCButton leftButton;
	protected CCButton rightButton;
	protected CCButton closeButton;	
	protected String leftButtonPath;
	protected String rightButtonPath;
	protected String closeButtonPath;
	
	protected CCLabel_iPhone desc;
	protected CCLabel_iPhone desc2;
	protected TextFormat descFont;
	
	protected int pageNumber = 1;
	protected int NumberOfPages = 9;
	
	protected DCSprite layerBg;
	protected String layerBgPath;
	
	protected int fontSize = GameUnit.isUsingHD()? 24 : 16;
    
	/**
	 * The order matters: setupElements reads the paths and descFont set by the hooks, and
	 * goToHelpPage needs helpBg, the buttons and the labels to exist already.
	 */
	public CCHelpPage()
	{
		onConfigureImagePaths();
		onConfigureNumberOfPages();
		setupElements();
		goToHelpPage();
	}
    
	/**
	 * The base version leaves every button path null, so setupButtons creates no buttons unless an
	 * override supplies paths.
	 */
	protected void onConfigureImagePaths()
	{
		layerBgPath = "white.png";
		
		leftButtonPath = null;
		rightButtonPath = null;
		closeButtonPath = null;
		
		descFont = TextFormatManager.sharedManager().getTextFormat("NORMAL_TEXT");
	}
	
	protected void onConfigureNumberOfPages()
	{
		NumberOfPages = 9;
	}
	
	protected void setupElements()
	{
		setupBackgroundSprite();
    	setupButtons();
    	setupInfoLabels();
    	setupPositions();
	}
    
	protected void setupBackgroundSprite()
	{
		CGSize size = GameUnit.getDeviceScreenSize();
		// Page 1's entry is always used to create helpBg; later pages only swap its texture in
		// goToHelpPage.
		NSDictionary iDict = ((NSDictionary)PrettyManager.sharedManager().getDNADict("DialogueDNA.plist").getData(String.format("DNADict/HelpPage/%d" ,1)));
		
		if(layerBgPath != null)
		{
			layerBg = new DCSprite(layerBgPath);
			layerBg.setPosition(STAGESIZE.width/2, STAGESIZE.height/2);
			GameUnit.scale(layerBg, GameUnit.ScaleType.STRETCH_TO_FULL_SCREEN);
			addChild(layerBg, 0);
		}
		
		helpBg = new DCSprite(String.format("%s", iDict.getData("imageName")));
		helpBg.setAnchorPoint(0.5f, 0.5f);
		// Label scaling and posFromXIB read the scale set here, so this must run before
		// setupInfoLabels.
		GameUnit.scale(helpBg, GameUnit.ScaleType.FIT_INSIDE_FULL_SCREEN);
		helpBg.setPosition(size.width/2, size.height/2);
		addChild(helpBg, 0);
	}
	
	protected void setupButtons()
	{				
		if(leftButtonPath != null)
		{
			leftButton = new CCButton(leftButtonPath);
			leftButton.setAnchorPoint(0.5f, 0.5f);
			willScaleToScreenSize(leftButton, false);
			// The x value 240 is the horizontal centre of the 480-wide design layout.
			leftButton.setPosition(posFromXIB(240, screenCenter().y));
			addChild(leftButton,1);
		}
		
		if(rightButtonPath != null)
		{
			rightButton = new CCButton(rightButtonPath);
			rightButton.setAnchorPoint(0.5f, 0.5f);
			willScaleToScreenSize(rightButton, false);
			rightButton.setPosition(posFromXIB(240, screenCenter().y));
			addChild(rightButton,1);
		}
		
		if(closeButtonPath != null)
		{
			closeButton = new CCButton(closeButtonPath);
			closeButton.setAnchorPoint(0.5f, 0.5f);
			willScaleToScreenSize(closeButton, false);
			closeButton.setPosition(posFromXIB(240, screenCenter().y));
			addChild(closeButton,1);
		}
	}
    
	protected void setupInfoLabels()
	{
		// wordWrap is set on the shared TextFormat, so it applies to both labels made from it.
		descFont.wordWrap = true;
		desc = CCLabel_iPhone.makeLabel("0", descFont);
		desc.setPosition(posFromXIB(240, screenCenter().y));
		// Scales the label by the ratio of helpBg's on-screen size to the 480x320 design; for
		// example, a 960-wide image at scale 0.5 gives 480/480 = 1.
		desc.setScaleX((helpBg.getScaleX()*helpBg.getContentSize().width)/480);
		desc.setScaleY((helpBg.getScaleY()*helpBg.getContentSize().height)/320);
		desc.setVisible(false);
		addChild(desc, 4);	
		
		desc2 = CCLabel_iPhone.makeLabel("0", descFont);
		desc2.setPosition(posFromXIB(240, screenCenter().y));
		desc2.setScaleX((helpBg.getScaleX()*helpBg.getContentSize().width)/480);
		desc2.setScaleY((helpBg.getScaleY()*helpBg.getContentSize().height)/320);
		desc2.setVisible(false);
		addChild(desc2, 4);	
	}
	 
	@Override
	public boolean ccTouchesBegan(MotionEvent event) 
	{	
		// page turning buttons	
		if(leftButton.containsTouch(event) && leftButton.getVisible())
		{
			// The guard keeps pageNumber from going below 1. The button is disabled while the page
			// is rebuilt.
			if (pageNumber != 1)
			{
				pageNumber--;
				leftButton.setButtonEnable(false);
				goToHelpPage();
				leftButton.setButtonEnable(true);
			}

		}
		if(rightButton.containsTouch(event) && rightButton.getVisible())
		{
			// The guard keeps pageNumber from going above NumberOfPages.
			if (pageNumber != NumberOfPages)
			{
				pageNumber++;
				rightButton.setButtonEnable(false);
				goToHelpPage();
				rightButton.setButtonEnable(true);
			}
		}
		
		// close button
		if(closeButton.containsTouch(event) && closeButton.getVisible())
		{	
			hideView();
		}
		// The event is always passed on to the superclass, even after a button handled it.
		return super.ccTouchesBegan(event);
	}
		
	public void goToHelpPage()
	{	
    	CGSize size = GameUnit.getDeviceScreenSize();
    	NSDictionary iDict = ((NSDictionary)PrettyManager.sharedManager().getDNADict("DialogueDNA.plist").getData(String.format("DNADict/HelpPage/%d" ,pageNumber)));
    	
		helpBg.setTextureWithFilename(String.format("%s", iDict.getData("imageName")));
		
		// On the first or last page, the button that leads past the end is greyed and disabled. On
		// middle pages, both buttons are restored to white, animated and enabled.
		if(pageNumber == 1)
		{	
			leftButton.setColor(ccColor3B.ccc3(127, 127, 127));
			leftButton.setButtonEnable(false);
		}
		else if(pageNumber == NumberOfPages)
		{	
			rightButton.setColor(ccColor3B.ccc3(127, 127, 127));
			rightButton.setButtonEnable(false);
		}
		else
		{
			leftButton.setColor(ccColor3B.ccWHITE);
			leftButton.setAnimationEnabled(true);
			rightButton.setColor(ccColor3B.ccWHITE);
			rightButton.setAnimationEnabled(true);
			
			leftButton.setButtonEnable(true);
			rightButton.setButtonEnable(true);
		}
		
		// On page 2 the left button leads to the first page, and on the second-to-last page the
		// right button leads to the last, so their animation is switched off.
		if(pageNumber == 2)
		{
			leftButton.setAnimationEnabled(false);
		}
		if(pageNumber == NumberOfPages-1)
		{
			rightButton.setAnimationEnabled(false);
		}
		
		// Both labels are hidden first, so text from the previous page stays hidden unless this
		// page has its own "1/desc" or "2/desc" entry.
		desc.setVisible(false);
		desc2.setVisible(false);
		
		if(iDict.getData("1/desc")!= null)
		{
			desc.setVisible(true);
			
			float desc_height = iDict.getNSNumber("1/height").floatValue();
			float desc_width = iDict.getNSNumber("1/width").floatValue();
			float desc_x = iDict.getNSNumber("1/x").floatValue();
			float desc_y = iDict.getNSNumber("1/y").floatValue();
			
			// The box size is given in design units and scaled like the background; for example,
			// width 200 with helpBg shown 480 wide gives 200*480/480 = 200.
			desc.dimensions = CGSize.make(desc_width*helpBg.getScaleX()*helpBg.getContentSize().width/480, desc_height*helpBg.getScaleY()*helpBg.getContentSize().height/320);
			desc.setAutoWrapStringWithHeightLimit(String.format("%s", iDict.getData("1/desc")));
			// The label is placed at the centre of its design box; for example, x 40 and width 200
			// give 140.
			desc.setPosition(posFromXIB(desc_x+desc_width/2, desc_y+desc_height/2));
	   	}
		
		if(iDict.getData("2/desc")!= null)
		{
			desc2.setVisible(true);
			
			float desc_height = iDict.getNSNumber("2/height").floatValue();
			float desc_width = iDict.getNSNumber("2/width").floatValue();
			float desc_x = iDict.getNSNumber("2/x").floatValue();
			float desc_y = iDict.getNSNumber("2/y").floatValue();
			
			desc2.dimensions = CGSize.make(desc_width*helpBg.getScaleX()*helpBg.getContentSize().width/480, desc_height*helpBg.getScaleY()*helpBg.getContentSize().height/320);
			desc2.setAutoWrapStringWithHeightLimit(String.format("%s", iDict.getData("2/desc")));
			desc2.setPosition(posFromXIB(desc_x+desc_width/2, desc_y+desc_height/2));
		}
		
	}
	
	@Override
	public void showView()
	{
		if(this!=null)
		{
			this.stopAllActions();
			this.CCScaleAppear();
		}
		
	}
	
	@Override
	public void hideView()
	{
		if(this!=null)
		{
			this.stopAllActions();
			this.CCScaleDisappear();
		}
		
	}
	
	@Override
	public CGPoint posFromXIB(float x, float y)
	{
		// In vertical orientation, coordinates are scaled by the image scale and y is flipped so
		// that design y is measured from the top of the screen.
		if(!GameSetting.HORIZONTALLY_ORIENTED) 
		{
			float newX = x*GameUnit.getImageScale().width;
			float newY = GameUnit.getDeviceScreenSize().height - (y*GameUnit.getImageScale().height);
			return CGPoint.ccp(newX, newY);
		}
		else
		{
			// In horizontal orientation, design coordinates are first mapped onto helpBg's
			// unscaled content size.
			float newX = (helpBg.getContentSize().width*x)/480;
			float newY = (helpBg.getContentSize().height*y)/320;
			
			// The result is then scaled and shifted so that it lines up with the centred helpBg.
			// For example, an 800-wide screen with a 960-wide image at scale 0.5 gives an offset
			// of 160, so design x 240 maps to 160 + 0.5*480 = 400.
			newX = ((GameUnit.getDeviceScreenSize().width - helpBg.getContentSize().width*helpBg.getScaleX())/2) +
				   helpBg.getScaleX() * newX;
			newY = GameUnit.getDeviceScreenSize().height - helpBg.getScaleY() * newY;
			return CGPoint.ccp(newX, newY);
		}
	}
}
