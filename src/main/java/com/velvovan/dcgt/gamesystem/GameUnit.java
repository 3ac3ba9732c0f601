package com.velvovan.dcgt.gamesystem;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.velvovan.PathFindingSystem.Waypoint;
import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.dcgt.storage.dcprofile.DCSystemProfile;
import com.velvovan.iPhoneToAndroid.NSObject;
import com.velvovan.prettytemplate.PrettyManager;
import com.velvovan.utilities.Utilities;

import java.util.Vector;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

/**
 * Game coordinate unit used for collision detection and physics processing
 */
/**
 * @ingroup DCGT_Base
 * 
 * 
 *          Unit definition of game world.</br>
 *          To provide a standardized geometry for gameplay logic and detection,
 *          we normally set the unit as 1x1. </br>
 *          The logic dimensions are 48x32 in landscape and 32x48 in portrait.
 *          All gameplay coordinates are automatically translated into pixel
 *          based coordinates at this point.
 */
public class GameUnit {
   /**
    * Device screen size in pixels
    */
   protected static CGSize DEVICE_SCREEN_SIZE = CGSize.zero();
   /**
    * Unit size
    */
   public static CGSize UNIT_SIZE = CGSize.make(1.0f, 1.0f);
   /**
    * Flag to decide whether is high resolution file should be used
    */
   protected static boolean isHD = false;
   /**
    * Flag to decide whether is low resolution file should be used
    */
   protected static boolean isLD = false;
   /**
    * Size to be used to scale SD images
    */
   protected static CGSize SD_SCALE = CGSize.make(1.0f, 1.0f);
   /**
    * Size to be used to scale HD images
    */
   protected static CGSize HD_SCALE = CGSize.make(1.0f, 1.0f);
   /**
    * Size to be used to scale LD images
    */
   protected static CGSize LD_SCALE = CGSize.make(1.0f, 1.0f);
   /**
    * Scale to be used to adjust gaps related to density pixels
    */
   protected static float DPISCALE = 0;

   /**
    * Setting the screen size and detect HD
    * 
    * @param screenWidth
    * @param screenHeight
    */
   public static void setDeviceScreenSize(float screenWidth,
         float screenHeight) {
      Log.d("GameUnit", "setDeviceScreenSize:" + screenWidth + ","
            + screenHeight);
      // Called only for its side effect; the returned value is not used here.
      Utilities.getDeviceTotalMemory();

      DCSystemProfile SysProfile = DCProfileManager.sharedManager()
            .getSystemProfile();
      // A stored RESOLUTION_KEY of "SD" or "HD" overrides screen-size detection, because
      // USING_USER_PREFER_RESOLUTION then skips the DETECT_HD branch below. Any other stored value
      // leaves the flags as they were.
      if (SysProfile != null
            && SysProfile.dict().getData("RESOLUTION_KEY") != null) {
         if (SysProfile.dict().getData("RESOLUTION_KEY").equals("SD")) {
            GameSetting.USING_HD_ASSETS = false;
            isHD = false;
            GameSetting.USING_USER_PREFER_RESOLUTION = true;
         }
         if (SysProfile.dict().getData("RESOLUTION_KEY").equals("HD")) {
            GameSetting.USING_HD_ASSETS = true;
            isHD = true;
            GameSetting.USING_USER_PREFER_RESOLUTION = true;
         }
         DCProfileManager.sharedManager().saveAllProfiles();
      } else if (SysProfile.dict().getData("RESOLUTION_KEY") == null
            && PrettyManager.sharedManager().getDNADict(
                  "DeviceResolutionDict.plist") != null) {
         // Looks up the entry for this exact Build.MODEL first, then falls back to the "Default"
         // entry. The chosen value is written back to RESOLUTION_KEY, so later launches take the
         // first branch instead.
         String resolution = (String) PrettyManager.sharedManager()
               .getPlist("DeviceResolutionDict.plist")
               .getData(String.format("DeviceList/%s", Build.MODEL));
         if (resolution == null) {
            resolution = (String) PrettyManager.sharedManager()
                  .getPlist("DeviceResolutionDict.plist")
                  .getData(String.format("DeviceList/%s", "Default"));
         }
         // If neither the model entry nor "Default" exists, resolution is still null here and
         // equals() throws.
         if (resolution.equals("SD")) {
            GameSetting.USING_HD_ASSETS = false;
            isHD = false;
            GameSetting.USING_USER_PREFER_RESOLUTION = true;
            SysProfile.dict().setObject("SD", "RESOLUTION_KEY");
         } else if (resolution.equals("HD")) {
            GameSetting.USING_HD_ASSETS = true;
            isHD = true;
            GameSetting.USING_USER_PREFER_RESOLUTION = true;
            SysProfile.dict().setObject("HD", "RESOLUTION_KEY");
         }
         DCProfileManager.sharedManager().saveAllProfiles();
      }

      int orientation = NSObject.sharedActivity.getRequestedOrientation();
      // Portrait is used only when the activity requests it and the game is not forced horizontal;
      // every other orientation value falls to the landscape branch.
      if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            && !GameSetting.HORIZONTALLY_ORIENTED) {
         // The larger side is forced to be the height so a size reported in landscape still gives
         // a portrait stage. For example, 800x480 becomes 480x800.
         if (screenWidth > screenHeight) {
            DEVICE_SCREEN_SIZE = CGSize.make(screenHeight, screenWidth);
         } else {
            DEVICE_SCREEN_SIZE = CGSize.make(screenWidth, screenHeight);
         }
         // With a 480x800 stage, one unit is 15 x 16.67 pixels, so the 32x48 unit grid always
         // spans the full screen.
         UNIT_SIZE = CGSize.make(DEVICE_SCREEN_SIZE.width / 32,
               DEVICE_SCREEN_SIZE.height / 48);
         // TODO: set 320x480 as a defined value ?
         SD_SCALE = CGSize.make(DEVICE_SCREEN_SIZE.width / 320,
               DEVICE_SCREEN_SIZE.height / 480);
         // The HD reference is 768x1024 in portrait, so a 1536x2048 stage gives an HD scale of
         // 2x2.
         HD_SCALE = CGSize.make(DEVICE_SCREEN_SIZE.width / 768,
               DEVICE_SCREEN_SIZE.height / 1024);
         LD_SCALE = CGSize.make(DEVICE_SCREEN_SIZE.width / 240,
               DEVICE_SCREEN_SIZE.height / 320);

         // Skipped when the user or device list fixed the resolution, so those isHD values are
         // kept.
         if (!GameSetting.USING_USER_PREFER_RESOLUTION) {
            if (GameSetting.DETECT_HD) {
               // Uses the raw arguments, not the swapped stage size. In portrait the width is
               // tested against the HD height constant, which assumes the caller passes
               // landscape-style values.
               if (screenWidth >= GameSetting.DEFINED_HD_HEIGHT
                     && screenHeight >= GameSetting.DEFINED_HD_WIDTH) {
                  isHD = true;
               } else {
                  isHD = false;
               }
            } else {
               isHD = GameSetting.USING_HD_ASSETS;
            }
         }
         // LD is always re-evaluated, even when the user or device list fixed the resolution.
         if (GameSetting.DETECT_LD) {
            if (screenWidth <= GameSetting.DEFINED_LD_HEIGHT
                  && screenHeight <= GameSetting.DEFINED_LD_WIDTH) {
               isLD = true;
            } else {
               isLD = false;
            }
         } else {
            isLD = GameSetting.USING_LD_ASSETS;
         }
      } else {
         if (screenWidth > screenHeight) {
            DEVICE_SCREEN_SIZE = CGSize.make(screenWidth, screenHeight);
         } else {
            DEVICE_SCREEN_SIZE = CGSize.make(screenHeight, screenWidth);
         }
         // Landscape mirrors portrait: 48x32 units, and SD, HD and LD references of 480x320,
         // 1024x768 and 320x240.
         UNIT_SIZE = CGSize.make(DEVICE_SCREEN_SIZE.width / 48,
               DEVICE_SCREEN_SIZE.height / 32);
         SD_SCALE = CGSize.make(DEVICE_SCREEN_SIZE.width / 480,
               DEVICE_SCREEN_SIZE.height / 320);
         HD_SCALE = CGSize.make(DEVICE_SCREEN_SIZE.width / 1024,
               DEVICE_SCREEN_SIZE.height / 768);
         LD_SCALE = CGSize.make(DEVICE_SCREEN_SIZE.width / 320,
               DEVICE_SCREEN_SIZE.height / 240);

         if (!GameSetting.USING_USER_PREFER_RESOLUTION) {
            if (GameSetting.DETECT_HD) {
               if (screenWidth >= GameSetting.DEFINED_HD_WIDTH
                     && screenHeight >= GameSetting.DEFINED_HD_HEIGHT) {
                  isHD = true;
               } else {
                  isHD = false;
               }
            } else {
               isHD = GameSetting.USING_HD_ASSETS;
            }
         }

         if (GameSetting.DETECT_LD) {
            if (screenWidth <= GameSetting.DEFINED_LD_WIDTH
                  && screenHeight <= GameSetting.DEFINED_LD_HEIGHT) {
               isLD = true;
            } else {
               isLD = false;
            }
         } else {
            isLD = GameSetting.USING_LD_ASSETS;
         }
      }

      // The combined HD flag is set only when detection is on, HD was chosen and HD assets are
      // enabled. The SD-scale converters read these combined flags, not isHD.
      GameSetting
            .setSDHDInOneAndIsHD(GameSetting.DETECT_HD && isHD
                  && GameSetting.USING_HD_ASSETS);
      GameSetting
            .setSDLDInOneAndIsLD(GameSetting.DETECT_LD && isLD
                  && GameSetting.USING_LD_ASSETS);

      Log.i("GameUnit", String.format("isHD: %s; isLD: %s", isHD ? "true"
            : "false", isLD ? "true" : "false"));

      Log.i("GameUnit", "GameSetting.DETECT_HD " + GameSetting.DETECT_HD
            + " GameSetting.USING_HD_ASSETS " + GameSetting.USING_HD_ASSETS);
   }

   /**
    * Return whether is using hd assets.
    * 
    * @return
    */
   public static boolean isUsingHD() {
      return isHD;
   }

   /**
    * Return whether is using ld assets.
    * 
    * @return
    */
   public static boolean isUsingLD() {
      return isLD;
   }

   /**
    * Get the screen game stage size measured in pixel
    * 
    * @return
    */
   public static CGSize getDeviceScreenSize() {
      // Returns a new CGSize so callers cannot change the stored stage size.
      return CGSize.make(DEVICE_SCREEN_SIZE.width, DEVICE_SCREEN_SIZE.height);
   }

   /**
    * Get the DPI scale.
    * 
    * @return
    */
   public static float getDPIScale() {
      // Zero means not yet computed. When there is no context yet, 1.0 is returned without
      // caching, so a later call can still pick up the real density.
      if (DPISCALE == 0) {
         if (GameSetting.getContext() == null) {
            Log.w("GameUnit",
                  "WARNING: Context undefined at time of first getDPIScale call");
            return 1.0f;
         }
         WindowManager w = (WindowManager) GameSetting.getContext()
               .getSystemService(Context.WINDOW_SERVICE);
         DisplayMetrics metrics = new DisplayMetrics();
         w.getDefaultDisplay().getMetrics(metrics);
         DPISCALE = metrics.density;
      }
      return DPISCALE;
   }

   public static boolean isSmallDevice() {
      // Compares the stored stage size, not the raw input, against the LD constants.
      return (DEVICE_SCREEN_SIZE.width <= GameSetting.DEFINED_LD_WIDTH && DEVICE_SCREEN_SIZE.height <= GameSetting.DEFINED_LD_HEIGHT);
   }
   
   /**
    * Convert unit length to pixel length.
    * 
    * @param unitLength
    *           the unit length
    * @return the corresponding pixel length
    */
   public static float pixelLengthFromUnitLength(float unitLength) {
      // Averages the horizontal and vertical unit sizes because a length has no direction. With
      // units of 15x16, 2 units give 31 pixels.
      return (UNIT_SIZE.width + UNIT_SIZE.height) * unitLength / 2f;
   }

   /**
    * Convert pixel length to unit length.
    * 
    * @param pixelLength
    *           the pixel length
    * @return the corresponding unit length
    */
   public static float unitLengthFromPixelLength(float pixelLength) {
      // This is the exact inverse of pixelLengthFromUnitLength, using the same averaged unit size.
      return pixelLength * 2f / (UNIT_SIZE.width + UNIT_SIZE.height);
   }

   /**
    * Convert unit width to pixel width.
    * 
    * @param unitWidth
    *           the unit width
    * @return the corresponding pixel width
    */
   public static float pixelWidthFromUnitWidth(float unitWidth) {
      return UNIT_SIZE.width * unitWidth;
   }

   /**
    * Convert unit height to pixel height.
    * 
    * @param unitHeight
    *           the unit height
    * @return the corresponding pixel height
    */
   public static float pixelHeightFromUnitHeight(float unitHeight) {
      return UNIT_SIZE.height * unitHeight;
   }

   /**
    * Convert SD width to pixel width.
    * 
    * @param pixelWidth
    *           the SD width
    * @return the corresponding pixel width
    */
   public static float pixelWidthFromSDScale(float pixelWidth) {
      // Changes values only when the combined SD/HD or SD/LD flag from setDeviceScreenSize is set;
      // otherwise the SD value is returned unchanged. HD is checked first, so it wins if both
      // flags are set.
      if (GameSetting.getSDHDInOneAndIsHD()) {
         int orientation = NSObject.sharedActivity.getRequestedOrientation();
         if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
               && !GameSetting.HORIZONTALLY_ORIENTED) {
            // Maps SD width onto the HD reference width. For example, 100 SD pixels in portrait
            // become 240.
            pixelWidth = 768 * pixelWidth / 320;
         } else {
            pixelWidth = 1024 * pixelWidth / 480;
         }
      } else if (GameSetting.getSDLDInOneAndIsLD()) {
         int orientation = NSObject.sharedActivity.getRequestedOrientation();
         if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
               && !GameSetting.HORIZONTALLY_ORIENTED) {
            pixelWidth = 240 * pixelWidth / 320;
         } else {
            pixelWidth = 320 * pixelWidth / 480;
         }
      }

      return pixelWidth;
   }

   /**
    * Convert SD height to pixel height.
    * 
    * @param pixelHeight
    *           the SD height
    * @return the corresponding pixel height
    */
   public static float pixelHeightFromSDScale(float pixelHeight) {
      if (GameSetting.getSDHDInOneAndIsHD()) {
         int orientation = NSObject.sharedActivity.getRequestedOrientation();
         if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
               && !GameSetting.HORIZONTALLY_ORIENTED) {
            // Height uses the other reference axis: in portrait, 100 SD pixels become 213.3 HD
            // pixels.
            pixelHeight = 1024 * pixelHeight / 480;
         } else {
            pixelHeight = 768 * pixelHeight / 320;
         }
      } else if (GameSetting.getSDLDInOneAndIsLD()) {
         int orientation = NSObject.sharedActivity.getRequestedOrientation();
         if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
               && !GameSetting.HORIZONTALLY_ORIENTED) {
            pixelHeight = 320 * pixelHeight / 480;
         } else {
            pixelHeight = 240 * pixelHeight / 320;
         }
      }
      return pixelHeight;
   }

   /**
    * Gets the image scale, with HD switching being done internally.
    *
    * @return the image scale
    */
   public static CGSize getImageScale() {
      // HD takes precedence over LD. Each is used only if its assets exist, otherwise the SD scale
      // is used. A new CGSize is returned each time.
      return isHD && GameSetting.isHDExist() ? CGSize.make(HD_SCALE.width,
            HD_SCALE.height) : isLD && GameSetting.isLDExist() ? CGSize.make(
            LD_SCALE.width, LD_SCALE.height) : CGSize.make(SD_SCALE.width,
            SD_SCALE.height);
   }

   /**
    * Automatic scaling types used by scale()
    */
   public enum ScaleType {
      /* Stretch the node to fill the screen in both x and y direction. */
      STRETCH_TO_FULL_SCREEN,
      /*
       * Scale the node as big as possible while ensuring the node is still fully
       * inside the screen
       */
      FIT_INSIDE_FULL_SCREEN,
      /*
       * Scale the node as much as possible while ensuring the node fills the
       * whole screen
       */
      FIT_OUTSIDE_FULL_SCREEN,
      /*
       * Scale the node uniformly so that its width matches the screen width
       */
      FIT_FULL_SCREEN_WIDTH,
      /*
       * Scale the node uniformly so that its height matches the screen height
       */
      FIT_FULL_SCREEN_HEIGHT,
      /*
       * Scale the node by the current image scale in x and y direction
       */
      FLAT,
      /* Scale the node uniformly by the image scale width */
      SCREEN_WIDTH_SCALE,
      /* Scale the node uniformly by the image scale height */
      SCREEN_HEIGHT_SCALE
   }

   /**
    * Every case first resets the scale to 1 so any earlier scale is discarded. A node with zero
    * content width or height gives an infinite or NaN scale.
    */
   public static void scale(CCNode pNode, ScaleType scaleType) {
      switch (scaleType) {
      // TODO: Test set scale value boundary
      case STRETCH_TO_FULL_SCREEN: {
         pNode.setScale(1.0f);
         pNode.setScaleX(DEVICE_SCREEN_SIZE.width
               / pNode.getContentSize().getWidth());
         pNode.setScaleY(DEVICE_SCREEN_SIZE.height
               / pNode.getContentSize().getHeight());
         break;
      }
      case FIT_INSIDE_FULL_SCREEN: {
         pNode.setScale(1.0f);
         // min keeps the whole node visible and may leave bars; max in the next case fills the
         // screen and may crop.
         float scale = Math.min(DEVICE_SCREEN_SIZE.width
               / pNode.getContentSize().getWidth(), DEVICE_SCREEN_SIZE.height
               / pNode.getContentSize().getHeight());
         pNode.setScaleX(scale);
         pNode.setScaleY(scale);
         break;
      }
      case FIT_OUTSIDE_FULL_SCREEN: {
         pNode.setScale(1.0f);
         float scale = Math.max(DEVICE_SCREEN_SIZE.width
               / pNode.getContentSize().getWidth(), DEVICE_SCREEN_SIZE.height
               / pNode.getContentSize().getHeight());
         pNode.setScaleX(scale);
         pNode.setScaleY(scale);
         break;
      }
      case FIT_FULL_SCREEN_WIDTH: {
         pNode.setScale(1.0f);
         float scale = DEVICE_SCREEN_SIZE.width
               / pNode.getContentSize().getWidth();
         pNode.setScale(scale);
         break;
      }
      case FIT_FULL_SCREEN_HEIGHT: {
         pNode.setScale(1.0f);
         float scale = DEVICE_SCREEN_SIZE.height
               / pNode.getContentSize().getHeight();
         pNode.setScale(scale);
         break;
      }
      case FLAT: {
         pNode.setScale(1.0f);
         pNode.setScaleX(getImageScale().width);
         pNode.setScaleY(getImageScale().height);
         break;
      }
      case SCREEN_WIDTH_SCALE: {
         pNode.setScale(1.0f);
         pNode.setScaleX(getImageScale().width);
         pNode.setScaleY(getImageScale().width);
         break;
      }
      case SCREEN_HEIGHT_SCALE: {
         pNode.setScale(1.0f);
         pNode.setScaleX(getImageScale().height);
         pNode.setScaleY(getImageScale().height);
         break;
      }
      }
   }

   public static void scaleBy(CCNode pNode, double scaleFactor) {
      // Multiplies the node's current uniform scale. If X and Y scales differ, the result depends
      // on what getScale reports.
      pNode.setScale((float) (pNode.getScale() * scaleFactor));
   }

   /**
    * Translate Gameplay unit to CG translate unit
    * 
    * @param unitToTranslate
    * @return translate point
    */
   public static CGPoint pixelFromUnit(CGPoint unitToTranslate) {
      CGPoint inner;

      // In the gravity layout each gameplay unit is 10 SD pixels, measured from the top of a
      // 480-high SD stage. The offset stageSize.height/scale - 480 pushes the content down when
      // the scaled stage is taller than 480.
      if (GameSetting.GAMEPLAY_HAS_GRAVITY) {
         CGSize stageSize = getDeviceScreenSize();
         float scale = getImageScale().width;
         CGPoint prePos = CGPoint.ccp(unitToTranslate.x * 10,
               unitToTranslate.y * 10);
         inner = CGPoint.ccp(
               prePos.x * scale,
               stageSize.height
                     - (prePos.y + (stageSize.height / scale - 480)) * scale);
      } else {
         inner = CGPoint.zero();
         inner.x = unitToTranslate.x * UNIT_SIZE.width;
         // Gameplay y grows upward from the top edge. With an 800-pixel stage and 16-pixel units,
         // unit y=10 maps to pixel y=640.
         inner.y = DEVICE_SCREEN_SIZE.height - unitToTranslate.y
               * UNIT_SIZE.height;
      }

      return inner;
   }

   /**
    * Translate CG translate unit back to Gameplay unit
    * 
    * @param pixelToTranslate
    * @return translate point
    */
   public static CGPoint unitFromPixel(CGPoint pixelToTranslate) {
      CGPoint inner;

      if (GameSetting.GAMEPLAY_HAS_GRAVITY) {
         CGSize stageSize = getDeviceScreenSize();
         float scale = getImageScale().width;
         float x = pixelToTranslate.x / scale;
         // This inverts the gravity mapping in pixelFromUnit; the result is then rounded to whole
         // units.
         float y = (stageSize.height - pixelToTranslate.y) / scale
               - (stageSize.height / scale - 480);

         // Rounding snaps results to the unit grid, so converting to pixels and back is lossy for
         // off-grid points.
         inner = CGPoint.ccp(Math.round(x / 10), Math.round(y / 10));
      } else {
         inner = CGPoint.zero();
         inner.x = Math.round(pixelToTranslate.x / UNIT_SIZE.width);
         inner.y = Math.round((DEVICE_SCREEN_SIZE.height - pixelToTranslate.y)
               / UNIT_SIZE.height);
      }

      return inner;
   }

   /**
    * Translate Relative Gameplay unit to Relative CG translate unit
    * 
    * @param relativeUnit
    * @return relative translate point
    */
   public static CGPoint relativePixelFromUnit(CGPoint relativeUnit) {
      CGPoint inner = CGPoint.zero();
      // No origin flip here because these values are offsets, not positions.
      inner.x = relativeUnit.x * UNIT_SIZE.width;
      inner.y = relativeUnit.y * UNIT_SIZE.height;
      return inner;
   }

   /**
    * Translate Relative CG translate unit back to Relative Gameplay unit
    * 
    * @param relativePixel
    * @return relative translate point
    */
   public static CGPoint relativeUnitFromPixel(CGPoint relativePixel) {
      CGPoint inner = CGPoint.zero();
      inner.x = Math.round(relativePixel.x / UNIT_SIZE.width);
      inner.y = Math.round(relativePixel.y / UNIT_SIZE.height);
      return inner;
   }

   public static CGPoint[] pixelArrayFromUnitArray(CGPoint[] unitToTranslate) {
      CGPoint[] pixelArray = new CGPoint[unitToTranslate.length];
      for (int i = 0; i < unitToTranslate.length; i++) {
         pixelArray[i] = pixelFromUnit(unitToTranslate[i]);
      }
      return pixelArray;
   }

   public static Vector<Waypoint> pixelArrayFromUnitArray(
         Vector<Waypoint> unitToTranslate) {
      Vector<Waypoint> pixelArray = new Vector<Waypoint>();
      for (int i = 0; i < unitToTranslate.size(); i++) {
         // Only the point is carried over; a new Waypoint is built from the converted point.
         Waypoint tWaypoint = new Waypoint(pixelFromUnit(unitToTranslate.elementAt(i).getPoint()));
         pixelArray.add(tWaypoint);
      }
      return pixelArray;
   }

   public static CGPoint[] unitArrayFromPixelArray(CGPoint[] pixelToTranslate) {
      CGPoint[] unitArray = new CGPoint[pixelToTranslate.length];
      for (int i = 0; i < pixelToTranslate.length; i++) {
         unitArray[i] = unitFromPixel(pixelToTranslate[i]);
      }
      return unitArray;
   }

   public static Vector<Waypoint> unitArrayFromPixelArray(
         Vector<Waypoint> pixelToTranslate) {
      Vector<Waypoint> unitArray = new Vector<Waypoint>();
      for (int i = 0; i < pixelToTranslate.size(); i++) {
         Waypoint tWaypoint = new Waypoint(unitFromPixel(pixelToTranslate.elementAt(i).getPoint()));
         unitArray.add(tWaypoint);

      }
      return unitArray;
   }

   /**
    * Convert a position in XIB layout coordinates to a screen pixel position.
    * 
    * @param x
    * @param y
    * @return the screen position
    */
   public static CGPoint posFromXIB(float x, float y) {
      int orientation = NSObject.sharedActivity.getRequestedOrientation();
      Log.d("orientation", "  "
            + (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            + "   " + !GameSetting.HORIZONTALLY_ORIENTED);
      CGPoint point;
      // This branch keys only on HORIZONTALLY_ORIENTED; the requested orientation is only logged.
      if (!GameSetting.HORIZONTALLY_ORIENTED) {
         Log.d("orientation", "Portrait");
         float xScale = getImageScale().width;
         float yScale = getImageScale().height;
         x = x * xScale;
         y = getDeviceScreenSize().height - (y * yScale);
         point = CGPoint.ccp(x, y);
      } else {

         // Layout values are in the 480x320 SD space. HD and LD rescale them into their own
         // reference sizes first, so the later image scale applies on the matching base.
         if (GameSetting.DETECT_HD && GameUnit.isUsingHD()) {
            x = 1024 * x / 480;
            y = 768 * y / 320;
         }
         if (GameSetting.DETECT_LD && GameUnit.isUsingLD()) {
            x = 320 * x / 480;
            y = 240 * y / 320;
         }
         float originalWidth = 480;
         if (GameUnit.isUsingHD())
            originalWidth = 1024;
         else if (GameUnit.isUsingLD())
            originalWidth = 320;

         // Uses the height scale for both axes and centres horizontally. For example, a 1280-wide
         // screen with scale 2.5 and width 480 gives a 40-pixel left margin.
         x = (getDeviceScreenSize().width - (getImageScale().height * originalWidth))
               / 2 + (getImageScale().height * x);
         y = getDeviceScreenSize().height - (getImageScale().height * y);
         point = CGPoint.ccp(x, y);
      }

      return point;
   }
}
