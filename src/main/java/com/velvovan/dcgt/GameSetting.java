package com.velvovan.dcgt;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * The game's settings, all static. FruitGameSetting.init assigns them (and the context, last)
 * before the shared engine reads them. It also finds the game's overrides by name: classes
 * CLASS_PREFIX + simple name, layouts and drawables LAYOUT_PREFIX + name, each falling back to
 * the shared one.
 */
public class GameSetting {

	/** Package of the app's R, where the layouts and drawables are looked up. */
	private static final String APP_PACKAGE = "com.bririfen.google.GarfieldsDiner";

	/**
	 * With empty prefixes, the prefixed lookup is the same name as the plain one.
	 */
	public static String CLASS_PREFIX = "";
	public static String LAYOUT_PREFIX = "";
	public static String GAMEPOINT_SINGULARNAME;
	public static String GAMEPOINT_PLURALNAME;
	public static int BEGINING_FREE_COINS;
	/** Length of one game day in stage time. */
	public static int TIME_OF_ONE_DAY;
	public static boolean USING_DAILY_REWARDS;
	public static boolean DETECT_HD;
	public static boolean USING_HD_ASSETS;
	public static int DEFINED_HD_WIDTH;
	public static int DEFINED_HD_HEIGHT;
	public static float DEFINED_HD_MEMORY;
	public static boolean DETECT_LD;
	public static boolean USING_LD_ASSETS;
	public static int DEFINED_LD_WIDTH;
	public static int DEFINED_LD_HEIGHT;
	public static boolean USING_USER_PREFER_RESOLUTION;
	/** The game is played in landscape. */
	public static boolean HORIZONTALLY_ORIENTED = true;
	public static boolean GAMEPLAY_HAS_GRAVITY = false;
	/** The clock shown during a stage day runs from the start hour to the end hour. */
	public static int WORKINGHOUR_START = 10;
	public static int WORKINGHOUR_END = 20;
	public static int StopWhenNumberOfProcessDied;

	private static Context sContext;
	private static boolean sSDHDInOneAndIsHD;
	private static boolean sSDLDInOneAndIsLD;
	/** Whether each HD asset path exists, so each is probed once. */
	private static final HashMap<String, Boolean> sHDAssetExists = new HashMap<String, Boolean>();

	public static void setContext(Context context) {
		sContext = context;
	}

	public static Context getContext() {
		return sContext;
	}

	/**
	 * Only stores the names; GamePointManager is given them later, once it can be made.
	 */
	public static void setGamePointName(String singularName, String pluralName) {
		GAMEPOINT_SINGULARNAME = singularName;
		GAMEPOINT_PLURALNAME = pluralName;
	}

	/**
	 * The resource id, or 0 when there is no such resource.
	 */
	public static int getIdentifier(String name, String defType, String defPackage) {
		// Needs setContext first; with no context set, this throws NullPointerException.
		return sContext.getResources().getIdentifier(name, defType, defPackage);
	}

	/**
	 * Layout LAYOUT_PREFIX + name when the game has one, otherwise layout name.
	 */
	public static int AutoLayout(String name) {
		return getPrefixedIdentifier(name, "layout");
	}

	public static int getLayoutByName(String name) {
		return getPrefixedIdentifier(name, "layout");
	}

	/**
	 * Drawable LAYOUT_PREFIX + name when the game has one, otherwise drawable name.
	 */
	public static int getDrawableByName(String name) {
		return getPrefixedIdentifier(name, "drawable");
	}

	private static int getPrefixedIdentifier(String name, String type) {
		// The prefixed name is tried first. With prefix P, "menu" tries "Pmenu" and then "menu";
		// the result is 0 if neither exists.
		int id = getIdentifier(LAYOUT_PREFIX + name, type, APP_PACKAGE);
		return (id != 0) ? id : getIdentifier(name, type, APP_PACKAGE);
	}

	/**
	 * The game's class CLASS_PREFIX + simpleName when it exists, otherwise the class
	 * defaultClassName; null when neither exists.
	 */
	public static Class<?> getClassByName(String simpleName, String defaultClassName) {
		// CLASS_PREFIX + simpleName must form a fully qualified name for forName to find it.
		Class<?> result = getClassByName(CLASS_PREFIX + simpleName);
		return (result != null) ? result : getClassByName(defaultClassName);
	}

	/**
	 * The class of that full name, or null when there is none. The class is not initialised
	 * until it is used.
	 */
	public static Class<?> getClassByName(String className) {
		try {
			// Passing false keeps static initialisers from running on lookup; they run at the
			// class's first use.
			return Class.forName(className, false, GameSetting.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	/**
	 * The asset path of a file of the given type (the folder under hd/ or shared/, e.g. "image"):
	 * "hd/type/file" when HD assets are used and that file exists, otherwise "shared/type/file".
	 */
	public static String getAssetPath(String type, String file) {
		String hdPath = "hd/" + type + "/" + file;
		// The HD file is used only when the flag is set and the file exists; each path is probed
		// once.
		if (USING_HD_ASSETS && assetExists(hdPath)) {
			return hdPath;
		}
		return "shared/" + type + "/" + file;
	}

	/**
	 * The path of an image asset.
	 */
	public static String getAssetPath(String file) {
		return getAssetPath("image", file);
	}

	private static boolean assetExists(String path) {
		// Without a context every HD probe is false and nothing is cached, so later calls with a
		// context probe again.
		if (sContext == null) {
			return false;
		}
		// One lock covers both the lookup and the store, since HashMap is not thread-safe.
		synchronized (sHDAssetExists) {
			Boolean exists = sHDAssetExists.get(path);
			if (exists == null) {
				try {
					// Opening and closing the file is the existence probe; an IOException counts
					// as missing.
					InputStream in = sContext.getAssets().open(path);
					in.close();
					exists = true;
				} catch (IOException e) {
					exists = false;
				}
				sHDAssetExists.put(path, exists);
			}
			return exists;
		}
	}

	/**
	 * Whether the game ships HD images (the folder hd/image has files).
	 */
	public static boolean isHDExist() {
		return hasAssets("hd/image");
	}

	/**
	 * Whether the game ships LD images (the folder ld/image has files).
	 */
	public static boolean isLDExist() {
		return hasAssets("ld/image");
	}

	private static boolean hasAssets(String folder) {
		if (sContext == null) {
			return false;
		}
		try {
			String[] files = sContext.getAssets().list(folder);
			// A missing folder may list as empty or null; both count as no assets.
			return files != null && files.length > 0;
		} catch (IOException e) {
			return false;
		}
	}

	public static void setSDHDInOneAndIsHD(boolean value) {
		sSDHDInOneAndIsHD = value;
	}

	public static boolean getSDHDInOneAndIsHD() {
		return sSDHDInOneAndIsHD;
	}

	public static void setSDLDInOneAndIsLD(boolean value) {
		sSDLDInOneAndIsLD = value;
	}

	public static boolean getSDLDInOneAndIsLD() {
		return sSDLDInOneAndIsLD;
	}
}
