/*
 * Central access point for the game's data dictionaries, profile-derived stage state and
 * dictionary serialization. Data files are loaded on demand and kept in one shared cache
 * dictionary on the singleton that sharedManager creates. getDNADict looks for a locale- and
 * resolution-specific copy, first as a serialized cache asset and then as a plist. Stage getters
 * read StageDNA.plist through that cache, while getCurrentStage and getCurrentLevel read the
 * current DCProfile. The serialize and deserialize pairs convert an NSMutableDictionary to and
 * from Java object serialization bytes, optionally Base64 text, and the byte form is what the
 * cache lookup decodes.
 */
package com.velvovan.prettytemplate;

import android.util.Log;

import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.Localization;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.storage.dcprofile.DCProfile;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.iPhoneToAndroid.NSArray;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSMutableDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.iPhoneToAndroid.NSObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.util.HashMap;

import org.cocos2d.utils.Base64;
import org.cocos2d.utils.PlistParser;

public class PrettyManager {
    public static final String DIALOGUE_TYPE_ENTER_FACILITY = "enterFacility";
    public static final String DIALOGUE_TYPE_SERVED_FACILITY = "servedFacility";
    public static final String DIALOGUE_TYPE_PREPARE = "prepare";
    public static final String DIALOGUE_TYPE_STARTED = "started";
    public static final String DIALOGUE_TYPE_PRESTART = "preStart";

    public static final String CARD_COLLECTION_DNA_FILE = "CardsCollectionDNA.plist";
    public static final String FACILITY_DNA_FILE = "FacilityDNA.plist";
    public static final String FACILITY_USER_DNA_FILE = "FacilityUserDNA.plist";
    public static final String OBSTACLE_DNA_FILE = "ObstacleDNA.plist";
    public static final String DIALOGUE_DNA_FILE = "DialogueDNA.plist";
    public static final String SKIN_DNA_FILE = "SkinDNA.plist";
    public static final String BUTTON_DNA_FILE = "ButtonLocalizedDict.plist";
    public static final String QUEST_SYSTEM_DNA_FILE = "QuestDNADict.plist";

    public static final String CONSUMABE_ITEM_DNA_FILE = "ConsumableItem.plist";

    /**
     * Combined with FILE_CACHE_VERSION and the data file name, this prefix builds the cache asset
     * name: for StageDNA.plist the name is dnastore.1.StageDNA.plist.
     */
    public static final String FILE_CACHE_PREFIX = "dnastore.";
    public static final String FILE_CACHE_VERSION = "1";

    // ==================== Statics ====================
    public static float PERFECT_DAY_BONUS_PERCENTAGE = 0.0f;
    /**
     * Public mutable statics that start at zero, so any bonus stays at zero until other code
     * assigns a value.
     */
    public static float PERFECT_FACILITY_USER_BONUS_PERCENTAGE = 0.0f;
    private static PrettyManager mPrettyManager = null;
    // ==================== Members ====================
    public NSDictionary DNADict;

    // ==================== Initialization ====================
    public PrettyManager() {
        // Holds every cached data file. Plain file names hold NSDictionary results, and names
        // prefixed with "HM" hold HashMap results.
        DNADict = new NSDictionary();
    }

    // ==================== Resource management ====================
    public static PrettyManager sharedManager() {
        // Not exist => create
        if (mPrettyManager == null) {
            // Created lazily on first access; releaseManager drops the reference, so the next call
            // builds a fresh instance with an empty cache.
            mPrettyManager = new PrettyManager();
        }

        // Return shared instance
        return mPrettyManager;
    }

    public static void releaseManager() {
        if (mPrettyManager != null) {
            mPrettyManager = null;
        }
    }

    public void finalize() throws Throwable {
        if (DNADict != null) {
            DNADict = null;
        }

        super.finalize();
    }

    public String getProfileVersion() {
        return "1.4.0";
    }

    public String getGamePointSingularName() {
        return "Pet Points";
    }

    public String getGamePointPluralName() {
        return "Pet Points";
    }

    public int exchangeGamePointToMoneyInput() {
        return 10;
    }

    public int exchangeGamePointToMoneyOutput() {
        return 500;
    }

    /**
     * in 24 hours
     * @return hour
     */
    public static int getStartingWorkingHour() {
        // The returned hours 9 and 18 span nine hours on the 24-hour clock.
        return 9;
    }

    public static int getEndingWorkingHour() {
        return 18;
    }

    /**
     * @return if not found, return 1
     */
    public int getMaxVipPerDay() {
        // Reads the Settings dictionary of StageDNA.plist, which getDNADict loads and caches on
        // first use.
        NSDictionary tSettingDict = getDictOfStagesSettings();
        int result = 1;
        if (tSettingDict != null
                && tSettingDict.getData("maxVIPPerDay") != null) {
                result = ((NSNumber) tSettingDict.getData("maxVIPPerDay")).intValue();
        }
        return result;
    }

    /**
     * @return if not found, return true
     */
    public boolean willResetExpAtLevelUp() {
        NSDictionary tSettingDict = getDictOfStagesSettings();
        boolean result = true;
        if (tSettingDict != null
                && tSettingDict.getData("resetExpAtLevelUp") != null) {
                // Taken from an NSNumber's boolean value. The default of true applies when either
                // the settings or the key is absent.
                result = ((NSNumber) tSettingDict.getData("resetExpAtLevelUp")).boolValue();
        }
        return result;
    }

    public static boolean hasEarnedFBFirstTimeBonus() {
        return false;
    }

    // ==================== Process ====================
    public HashMap<String, Object> getHMPlist(String filename) {
        // Cache HM
        if (mPrettyManager.DNADict.objectForKey("HM" + filename) == null) {
            // Uses the shared singleton's cache rather than this instance's, so sharedManager must
            // have run first. The "HM" prefix keeps the HashMap form separate from the
            // NSDictionary form of the same file.
            mPrettyManager.DNADict.setObjectForKey(PlistParser.parse(filename), "HM" + filename);
        }
        // Get HM
        Object retObj = mPrettyManager.DNADict.objectForKey("HM" + filename);
        return (HashMap<String, Object>) retObj;
    }

    public NSDictionary getPlist(String filename) {
        // Cache dictionary
        if (mPrettyManager.DNADict.objectForKey(filename) == null) {
            // Shares its cache keys with getDNADict. Whichever method loads a given file name
            // first decides the object that both methods return afterwards.
            mPrettyManager.DNADict.setObjectForKey(NSMutableDictionary.dictionaryWithContentsOfFile(filename), filename);
        }

        // Get dictionary
        return (NSDictionary) mPrettyManager.DNADict.objectForKey(filename);
    }

    public NSDictionary getDNADict(String filename) {
        // Cache dictionary
        if (mPrettyManager.DNADict.objectForKey(filename) == null) {
            // Init
            String[] plistPriorityPath;

            // Read localized file
            String currentLocale = Localization.shareManager().getCurrentLocale(); // zh_TW
            // A locale with no underscore yields the whole locale as the language, so the locale
            // and language paths are the same.
            String language = currentLocale.split("_")[0]; // zh

            // Using the priority folder's order

            // Check HD
            if (GameUnit.isUsingHD()) {
                // With HD, eight folders are tried from most to least specific: HD locale, HD
                // language, HD default locale, HD root, then the same four under shared.
                plistPriorityPath = new String[]{
                        "hd/" + currentLocale + "/" + filename,
                        "hd/" + language + "/" + filename,
                        "hd/" + Localization.shareManager().getDefaultLocale() + "/" + filename,
                        "hd/" + filename,
                        "shared/" + currentLocale + "/" + filename,
                        "shared/" + language + "/" + filename,
                        "shared/" + Localization.shareManager().getDefaultLocale() + "/" + filename,
                        "shared/" + filename
                };
            } else {
                plistPriorityPath = new String[]{
                        "shared/" + currentLocale + "/" + filename,
                        "shared/" + language + "/" + filename,
                        "shared/" + Localization.shareManager().getDefaultLocale() + "/" + filename,
                        "shared/" + filename
                };
            }

            // Search for cache
            {
                for (int i = 0; i < plistPriorityPath.length; i++) {
                    try {
                        String pattern = FILE_CACHE_PREFIX + FILE_CACHE_VERSION + "." + filename;
                        // Keeps the folder part of the priority path and appends the cache name.
                        // For example, shared/zh_TW/StageDNA.plist becomes
                        // shared/zh_TW/dnastore.1.StageDNA.plist.
                        String cachePath = plistPriorityPath[i].split(filename)[0] + pattern;

                        InputStream fis = GameSetting.getContext().getAssets()
                                .open(cachePath);
                        int len = fis.available();
                        byte[] buffer = new byte[len];
                        fis.read(buffer);
                        fis.close();

                        // A cache asset that is missing or unreadable throws IOException, and the
                        // loop then moves on to the next folder. A cache whose content is not an
                        // NSMutableDictionary yields null and is also skipped.
                        NSMutableDictionary d = deserializeDict(buffer);
                        if (d != null) {
                            mPrettyManager.DNADict.setObjectForKey(d, filename);
                            return (NSDictionary) mPrettyManager.DNADict.objectForKey(filename);
                        }
                    } catch (IOException e) {
                    }
                }
            }

            // Search for existing files
            for (int i = 0; i < plistPriorityPath.length; i++) {
                // Reached only when no cache asset was usable. The first folder whose plist opens
                // is stored. If none opens, nothing is cached and null is returned, so later calls
                // search again.
                if (openPlist(plistPriorityPath[i])) {
                    mPrettyManager.DNADict.setObjectForKey(NSMutableDictionary.dictionaryWithContentsOfFile(plistPriorityPath[i]), filename);
                    break;
                }
            }
        }
        // Get dictionary
        return (NSDictionary) mPrettyManager.DNADict.objectForKey(filename);
    }

    public boolean openPlist(String pathName) {
        boolean isFileExist = false;
        try {
            // Only tests whether the asset can be opened, and logs the chosen path when it can.
            InputStream fis = NSObject.sharedActivity.getApplicationContext().getAssets().open(pathName);
            if (fis != null) {
                Log.i("plist", "Using " + pathName);
                isFileExist = true;
            }
        }
        catch (IOException e) {
            isFileExist = false;
        }

        return isFileExist;
    }

    public int getCurrentStage() {
        DCProfile profile = DCProfileManager.sharedManager().getCurrentProfile();
        if (profile != null) {
            // Returns -1 when there is no current profile or it has no currentStageDNAID.
            NSNumber stageID = (NSNumber) profile.dict().objectForKey("currentStageDNAID");
            if (stageID != null) {
                return stageID.intValue();
            }
        }
        System.out.println("Current stage not found");
        return -1;
    }

    public int getCurrentLevel() {
        DCProfile profile = DCProfileManager.sharedManager().getCurrentProfile();
        int curStage = getCurrentStage();
        if (profile != null && curStage != -1) {
            // For stage 3 the profile path is stage/3/level. The result falls back to level 1 when
            // the stage or level is unknown.
            NSNumber level = (NSNumber) profile.dict().getData(String.format("stage/%d/level", curStage));
            if (level != null) {
                return level.intValue();
            }
        }
        System.out.println("Current level not found");
        return 1;
    }

    public NSDictionary getDictOfStage(int pStageID, int pLevel) {
        // For stage 5 level 2 the path is DNADict/5/level/2/. The getters below build on this one
        // and dereference each step directly, so the stage level and its changes entry must exist.
        return (NSDictionary) getDNADict("StageDNA.plist").getData(String.format("DNADict/%d/level/%d/",pStageID, pLevel));
    }

    public NSDictionary getDictOfStagesSettings() {
        return (NSDictionary) getDNADict("StageDNA.plist").getData("Settings");
    }

    public NSDictionary getChangesDictOfStage(int pStageID, int pLevel) {
        return (NSDictionary) getDictOfStage(pStageID, pLevel).getData("changes");
    }

    public NSArray getAddFacilityArrayOfStage(int pStageID, int pLevel) {
        return (NSArray) getChangesDictOfStage(pStageID, pLevel).getData("addFacilities");
    }

    public NSArray getAddObstacleArrayOfStage(int pStageID, int pLevel) {
        return (NSArray) getChangesDictOfStage(pStageID, pLevel).getData("addObstacles");
    }

    public NSArray getAddStaffArrayOfStage(int pStageID, int pLevel) {
        return (NSArray) getChangesDictOfStage(pStageID, pLevel).getData("addStaffs");
    }

    public NSArray getObstacleToFacilityArrayOfStage(int pStageID, int pLevel) {
        return (NSArray) getChangesDictOfStage(pStageID, pLevel).getData("obstaclesToFacilities");
    }

    public NSArray getRemoveObstacleArrayOfStage(int pStageID, int pLevel) {
        return (NSArray) getChangesDictOfStage(pStageID, pLevel).getData("removeObstacles");
    }

    public boolean isStageUnlocked(int dnaID) {
        return isStageLevelUnlocked(dnaID, 1);
    }

    public boolean isStageLevelUnlocked(int dnaID, int level) {
        // The prerequisite dictionary maps stage ids to minimum levels. If it is absent or empty,
        // the stage level counts as unlocked.
        NSDictionary tDict = (NSDictionary) getDNADict("StageDNA.plist").getData(String.format("DNADict/%d/level/%d/stageLevelPrerequisite", dnaID, level));

        if (tDict != null && tDict.count() != 0) {
            DCProfile profile = DCProfileManager.sharedManager().getCurrentProfile();
            NSArray keyArray = tDict.allKeys();
            for (int i = 0;i < keyArray.count();i++) {
                String key = keyArray.objectAtIndex(i).toString();
                // Every listed stage must appear in the current profile at or above its required
                // level. For example, with prerequisite {"2": 3}, a profile with stage/2/level 2
                // fails the check and a profile with level 3 passes.
                if (profile.dict().getData("stage/" + key + "/level") == null) {
                    return false;
                }
                else if (((NSNumber) profile.dict().getData("stage/" + key + "/level")).intValue() <
                        ((NSNumber) tDict.objectForKey(key)).intValue()) {
                    return false;
                }
            }
            return true;
        }

        return true;
    }

    /**
     * Writes the dictionary with Java object serialization and returns Base64 text. The result is
     * null for null input or when writing fails.
     */
    public String serializeDict(NSMutableDictionary serializeTarget) {
        String data = null;
        if (serializeTarget != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                ObjectOutputStream oos = new ObjectOutputStream(baos);
                oos.writeObject(serializeTarget);
                oos.close();
                data = Base64.encodeBytes(baos.toByteArray());
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Same as serializeDict but returns the raw bytes, which is the form getDNADict reads back
     * from cache assets.
     */
    public byte[] serializeDictToBytes(NSMutableDictionary serializeTarget) {
        byte[] data = null;
        if (serializeTarget != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                ObjectOutputStream oos = new ObjectOutputStream(baos);
                oos.writeObject(serializeTarget);
                oos.close();
                data = baos.toByteArray();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Reverses serializeDict. The result is null for null input, for failed decoding or reading,
     * or when the decoded object is not an NSMutableDictionary.
     */
    public NSMutableDictionary deserializeDict(String dataStr) {
        NSMutableDictionary ret = null;
        if (dataStr != null) {
            try {
                ByteArrayInputStream bis = new ByteArrayInputStream(Base64.decode(dataStr));
                ObjectInputStream ois = new ObjectInputStream(bis);

                Object deserializedObject = ois.readObject();

                if (deserializedObject instanceof NSMutableDictionary) {
                    ret = (NSMutableDictionary) deserializedObject;
                }
                ois.close();
            }
            catch (OptionalDataException e) {
                e.printStackTrace();
            }
            catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Byte counterpart of the string version, used to decode cache assets. Any failure, or an
     * object of another type, gives null.
     */
    public NSMutableDictionary deserializeDict(byte[] data) {
        NSMutableDictionary ret = null;
        if (data != null) {
            try {
                ByteArrayInputStream bis = new ByteArrayInputStream(data);
                ObjectInputStream ois = new ObjectInputStream(bis);

                Object deserializedObject = ois.readObject();

                if (deserializedObject instanceof NSMutableDictionary) {
                    ret = (NSMutableDictionary) deserializedObject;
                }
                ois.close();
            }
            catch (OptionalDataException e) {
                e.printStackTrace();
            }
            catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

}
