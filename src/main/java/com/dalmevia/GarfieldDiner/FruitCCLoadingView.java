/*
 * Builds a loading screen: a full-screen background, a thumbnail and a label base that holds a
 * fixed "Loading" caption and a percentage readout, which updateLabel rewrites. The preload
 * overrides queue textures in the shared texture manager, load sprite-frame sheets into the frame
 * cache and report fixed progress fractions. preloadPlist runs the whole chain in a fixed order on
 * one background thread. setPosition scales every direct child to screen height and, on small
 * devices, shrinks the children toward the horizontal centre.
 */
package com.dalmevia.GarfieldDiner;

import android.app.Activity;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgraphicengine.DCTextureManager;
import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.prettytemplate.PrettyCCLoadingView;
import com.velvovan.text.TextFormat;
import com.velvovan.text.TextFormatManager;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSpriteFrameCache;

public class FruitCCLoadingView extends PrettyCCLoadingView {

    protected int loadingProgress = 0;
    protected CCLabel_iPhone gdLoadingFixLabel, gdLoadingLabel;
    /**
     * Looked up by name in onConfigureImagePaths. The field has no initializer, so a value
     * assigned while the superclass constructor runs is not overwritten afterwards.
     */
    protected TextFormat GD_loadingLabelFont;

    public FruitCCLoadingView(Activity activity){
        super(activity);
        GameUnit.scale(iBg, GameUnit.ScaleType.STRETCH_TO_FULL_SCREEN);
        DCSprite gdThumbnail = new DCSprite("UI_loading.png");
        gdThumbnail.setAnchorPoint(0.5f, 0.5f);
        gdThumbnail.setPosition(posFromXIB(240, 128));
        
        
        addChild(gdThumbnail, 2);
        DCSprite gdLoadingLabelBase = new DCSprite("gd_report_notice.png");
        gdLoadingLabelBase.setAnchorPoint(0.5f, 0.5f);
        gdLoadingLabelBase.setPosition(posFromXIB(240, 260));
        addChild(gdLoadingLabelBase, 2);
        
         // Both labels exist only if the font was set by this point; otherwise the screen shows no
         // text and updateLabel does nothing.
         if(GD_loadingLabelFont != null) {
         	gdLoadingFixLabel = CCLabel_iPhone.makeLabel("Loading", GD_loadingLabelFont);
         	gdLoadingFixLabel.setAnchorPoint(0.5f, 0.5f);
         	// The caption sits 20 SD-scale pixels left of the base's centre and the percentage
         	// sits 30 pixels in from its right edge. Both are children of the base, so they move
         	// and scale with it.
         	gdLoadingFixLabel.setPosition((gdLoadingLabelBase.getContentSize().width/2) - GameUnit.pixelWidthFromSDScale(20), (gdLoadingLabelBase.getContentSize().height/2));
         	gdLoadingLabelBase.addChild( gdLoadingFixLabel, 1);
         	gdLoadingLabel = CCLabel_iPhone.makeLabel("0%", GD_loadingLabelFont, false);
         	gdLoadingLabel.setAnchorPoint(0.5f, 0.5f);
         	gdLoadingLabel.setPosition(gdLoadingLabelBase.getContentSize().width - GameUnit.pixelWidthFromSDScale(30), (gdLoadingLabelBase.getContentSize().height/2));
         	gdLoadingLabelBase.addChild( gdLoadingLabel, 1);
         }
    }
  

	
   protected void onConfigureImagePaths()
    {
        super.onConfigureImagePaths();
        loadingBarBgPath = null;

        loadingBarPath = null;
        bgPath   ="gd_bg2.png";
        titlePath = null;
        loadingCharPath = "arial16.fnt";
        loadingIconPath = null;
        GD_loadingLabelFont = TextFormatManager.sharedManager().getTextFormat("GD_loadingLabelFont");

    } 

  protected void onConfigureSoundPaths()
  {
      super.onConfigureSoundPaths();
   
  }
  
  /**
   * Takes a fraction: 0.357 gives Math.round(35.7) = 36 and the text "36%".
   */
  public void updateLabel(float percent) {
  	if(gdLoadingLabel != null) {
  		gdLoadingLabel.setString(String.format("%d%%", Math.round(percent * 100)));
  	}
  }
  
  @Override
  public void preloadFacilities() {
      // 0.25 / 0.7 is about 0.357. Together with the 0.15 / 0.7 (about 0.214) from
      // preloadObstacles, the total is 0.4 / 0.7, about 0.571.
      preloadProgress(0.25f / 0.7f);
  }
  
  @Override
  public void preloadObstacles() {
      // Adds one wall texture for each level from 1 through 14 to the preload queue, for example
      // garfield_lv1_wall.png.
      for(int lv = 1; lv <= 14; ++lv) {
          DCTextureManager.sharedManager().addFileToPreloadTextureQueue(GameSetting.getAssetPath("image", String.format("garfield_lv%d_wall.png", lv)));
      }
      
      preloadProgress(0.15f / 0.7f);
  }
  
  @Override
  public void preloadEffects() {
      // Only queues the seven effect sheets and reports no progress.
      DCTextureManager.sharedManager().addFileToPreloadTextureQueue(GameSetting.getAssetPath("image", "dv002_ef.plist"));
      DCTextureManager.sharedManager().addFileToPreloadTextureQueue(GameSetting.getAssetPath("image", "dv003_ef.plist"));
      DCTextureManager.sharedManager().addFileToPreloadTextureQueue(GameSetting.getAssetPath("image", "dv004_ef.plist"));
      DCTextureManager.sharedManager().addFileToPreloadTextureQueue(GameSetting.getAssetPath("image", "dv005_ef.plist"));
      DCTextureManager.sharedManager().addFileToPreloadTextureQueue(GameSetting.getAssetPath("image", "dv006_ef.plist"));
      DCTextureManager.sharedManager().addFileToPreloadTextureQueue(GameSetting.getAssetPath("image", "dv007_ef.plist"));
      DCTextureManager.sharedManager().addFileToPreloadTextureQueue(GameSetting.getAssetPath("image", "dv008_ef.plist"));
  }
  
  @Override
  public void preloadOthers() {
      // Unlike the queued files, these sheets go straight into the sprite frame cache on the
      // calling thread; under preloadPlist that is the background thread.
      CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames(GameSetting.getAssetPath("image", "bubbles.plist"));
      CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames(GameSetting.getAssetPath("image", "facilities.plist"));
      CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames(GameSetting.getAssetPath("image", "obstacles.plist"));
  }
  

  public void preloadPlist() {
      // Returns at once. The steps run one after another on a new thread in this order, so each
      // progress report follows the work before it.
      new Thread(new Runnable() {

        public void run() {
            preloadAudio();
            preloadStagePList();
            preloadObstacles();
            preloadEffects();
            preloadFacilitiesUsers();
            preloadFacilities();
            preloadDialogues();
            preloadStaffs();
            preloadOthers();
            preloadSound(soundArray);
        }
    }).start();
  }
  
  @Override
  public void setPosition() {
   super.setPosition();
   
   // The small-device shrink runs last because it multiplies the scale and position already set.
   setViewScale(GameUnit.ScaleType.SCREEN_HEIGHT_SCALE);	

   tuneViewForSmallDevices(0.95f);

  } 
  
  public void setViewScale(GameUnit.ScaleType scale) {
  	for(CCNode c : children_)
  		GameUnit.scale(c, scale);
  }
  
  // Shrinks every child by f, pulling it toward the horizontal screen center
  public void tuneViewForSmallDevices(float f) {
        if(!GameUnit.isUsingLD() && GameUnit.isSmallDevice()) {
                for(CCNode c : children_) {
                        GameUnit.scaleBy(c, f);
                        
                        // With f = 0.95 and a screen 800 wide, x = 700 becomes 665 + 0.05 × 400 =
                        // 685, and y is unchanged.
                        c.setPosition((c.getPosition().x * f) + ((1 - f) * (GameUnit.getDeviceScreenSize().width/2)), c.getPosition().y);
                }
        }
  }

@Override
public void changeProgramState()
{
	// Does not call the base implementation; clearing this shared flag is its whole effect.
	DCTextureManager.sharedManager().STOP = false;
}

}
