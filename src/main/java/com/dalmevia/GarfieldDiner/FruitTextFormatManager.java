/*
 * Builds the table of named text styles that labels elsewhere fetch by string key. handleFontSize
 * turns a base point size into the size actually used, based on two GameSetting flags.
 * initDefaultTextFormat runs the inherited setup first, then creates one TextFormat per key. Each
 * format gets the bundled font file, an alignment, a scaled size and a color, and often a width
 * from GameUnit.pixelWidthFromSDScale together with either autoScale or wordWrap. Each format is
 * stored in the inherited _textFormatHashMap. A closing loop adds plain white, centered formats
 * whose keys are the numbers 10 to 30.
 */
package com.dalmevia.GarfieldDiner;

import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.text.TextFormat;
import com.velvovan.text.TextFormatManager;

import org.cocos2d.nodes.CCLabel.TextAlignment;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

/**
 * Adds its entries to the base TextFormatManager by overriding initDefaultTextFormat, so callers
 * look formats up through the base class by the keys registered here.
 */
public class FruitTextFormatManager extends TextFormatManager {
	
	/**
	 * Returns the size to give a TextFormat for a base point size, choosing one of three branches
	 * from GameSetting. If getSDHDInOneAndIsHD() is true the size doubles; otherwise, if
	 * getSDLDInOneAndIsLD() is true, it becomes three quarters rounded down; otherwise it is
	 * unchanged. With 20: 40, 15 or 20. With 13: 26, 9 or 13. Every fontSize in
	 * initDefaultTextFormat goes through here, so changing a branch resizes all of them at once.
	 */
	public int handleFontSize(int SDfont) {
		int size;
		
		// The HD flag is tested first, so if both flags were true the doubling branch would win
		// and the LD branch would never run.
		if(GameSetting.getSDHDInOneAndIsHD()) {
			size = SDfont * 2;
		} else if(GameSetting.getSDLDInOneAndIsLD()) {
			// The multiply is done in float and Math.floor rounds down before the cast, so
			// fractions are dropped, never rounded up. For example 10 gives 7.5 and becomes 7, 25
			// gives 18.75 and becomes 18, and 12 gives exactly 9.
			size = (int) Math.floor(SDfont * 0.75f);
		} else {
			// With neither flag set, the base size passes through as is.
			size = SDfont;	
		}
		
		return size;
	}
	
	@Override
	public void initDefaultTextFormat()
	{
		// The base setup runs first, so the entries put below are added after whatever the base
		// class places in the same map.
		super.initDefaultTextFormat();
		
		// One color object is created and the same reference is assigned to every format below
		// that uses it. Entries that need white, black or their own color set a different value
		// instead.
		ccColor3B GarfieldColor3b = ccColor3B.ccc3(87, 66, 36);
		// Every named format below uses this font file; only the numeric formats in the closing
		// loop set a different value.
		String garfieldFontString = "GarfieldDiner.ttf";
		
		// Template for most entries: centered text, a scaled size, the shared color, autoScale on,
		// and a width. Here the base size 20 becomes 40, 15 or 20 through handleFontSize.
		TextFormat playBtnLabelFont = new TextFormat();
		playBtnLabelFont.fontFile = garfieldFontString;
		playBtnLabelFont.alignment = TextAlignment.CENTER;
		playBtnLabelFont.fontSize = handleFontSize(20);
		playBtnLabelFont.color = GarfieldColor3b;
		playBtnLabelFont.autoScale = true;
		// The width is the base value 243 passed through GameUnit.pixelWidthFromSDScale, so it
		// follows the same SD-based unit as the other widths. The height is left at 0.
		playBtnLabelFont.dimensions = CGSize.make(GameUnit.pixelWidthFromSDScale(243), 0);
		// This key string is the only link to the labels that use the format, so renaming it means
		// changing every lookup that uses it.
		this._textFormatHashMap.put("GD_playBtnLabelFont", playBtnLabelFont);
		
		TextFormat profileLabelFont = new TextFormat();
		profileLabelFont.fontFile = garfieldFontString;
		profileLabelFont.alignment = TextAlignment.CENTER;
		profileLabelFont.fontSize = handleFontSize(13);
		profileLabelFont.color = GarfieldColor3b;
		profileLabelFont.autoScale = true;
		profileLabelFont.dimensions = CGSize.make(GameUnit.pixelWidthFromSDScale(79), 0);
		this._textFormatHashMap.put("GD_profileLabelFont", profileLabelFont);
		
		TextFormat gamePtLabelFont = new TextFormat();
		gamePtLabelFont.fontFile = garfieldFontString;
		gamePtLabelFont.alignment = TextAlignment.CENTER;
		gamePtLabelFont.fontSize = handleFontSize(22);
		gamePtLabelFont.color = GarfieldColor3b;
		gamePtLabelFont.autoScale = true;
		gamePtLabelFont.dimensions = CGSize.make(GameUnit.pixelWidthFromSDScale(57), 0);
		this._textFormatHashMap.put("GD_gamePtLabelFont", gamePtLabelFont);
		
		// This entry sets no autoScale, so that field keeps its TextFormat default. It is
		// right-aligned within a width of 213. Its base size 10 becomes 20 with the HD flag and
		// floor(7.5) = 7 with the LD flag.
		TextFormat copyRightLabelFont = new TextFormat();
		copyRightLabelFont.fontFile = garfieldFontString;
		copyRightLabelFont.dimensions = CGSize.make(GameUnit.pixelWidthFromSDScale(213), 0);
		copyRightLabelFont.alignment = TextAlignment.RIGHT;
		copyRightLabelFont.fontSize = handleFontSize(10);
		copyRightLabelFont.color = GarfieldColor3b;
		this._textFormatHashMap.put("GD_copyRightLabelFont", copyRightLabelFont);
		
		TextFormat dailyRewardsTitleLabelFont = new TextFormat();
		dailyRewardsTitleLabelFont.fontFile = garfieldFontString;
		dailyRewardsTitleLabelFont.alignment = TextAlignment.CENTER;
		dailyRewardsTitleLabelFont.fontSize = handleFontSize(17);
		dailyRewardsTitleLabelFont.color = GarfieldColor3b;
		dailyRewardsTitleLabelFont.autoScale = true;
		dailyRewardsTitleLabelFont.dimensions = CGSize.make(GameUnit.pixelWidthFromSDScale(151), 0);
		this._textFormatHashMap.put("GD_dailyRewardsTitleLabelFont", dailyRewardsTitleLabelFont);
		
		// Same layout as its neighbours but drawn in ccWHITE rather than the shared color, with a
		// width base of 205.
		TextFormat dailyRewardsTimerLabelFont = new TextFormat();
		dailyRewardsTimerLabelFont.fontFile = garfieldFontString;
		dailyRewardsTimerLabelFont.alignment = TextAlignment.CENTER;
		dailyRewardsTimerLabelFont.fontSize = handleFontSize(16);
		dailyRewardsTimerLabelFont.color = ccColor3B.ccWHITE;
		dailyRewardsTimerLabelFont.autoScale = true;
		dailyRewardsTimerLabelFont.dimensions = CGSize.make(GameUnit.pixelWidthFromSDScale(205), 0);
		this._textFormatHashMap.put("GD_dailyRewardsTimerLabelFont", dailyRewardsTimerLabelFont);
		
		// The value and day formats that follow use narrow widths (49 and 51). With autoScale on,
		// text that is longer than those widths is left to autoScale.
		TextFormat dailyRewardsValueLabelFont = new TextFormat();
		dailyRewardsValueLabelFont.fontFile = garfieldFontString;
		dailyRewardsValueLabelFont.alignment = TextAlignment.CENTER;
		dailyRewardsValueLabelFont.fontSize = handleFontSize(16);
		dailyRewardsValueLabelFont.color = GarfieldColor3b;
		dailyRewardsValueLabelFont.autoScale = true;
		dailyRewardsValueLabelFont.dimensions = CGSize.make(GameUnit.pixelWidthFromSDScale(49), 0);
		this._textFormatHashMap.put("GD_dailyRewardsValueLabelFont", dailyRewardsValueLabelFont);
		
		TextFormat dailyRewardsDayLabelFont = new TextFormat();
		dailyRewardsDayLabelFont.fontFile = garfieldFontString;
		dailyRewardsDayLabelFont.alignment = TextAlignment.CENTER;
		dailyRewardsDayLabelFont.fontSize = handleFontSize(12);
		dailyRewardsDayLabelFont.color = GarfieldColor3b;
		dailyRewardsDayLabelFont.autoScale = true;
		dailyRewardsDayLabelFont.dimensions = CGSize.make(GameUnit.pixelWidthFromSDScale(51), 0);
		this._textFormatHashMap.put("GD_dailyRewardsDayLabelFont", dailyRewardsDayLabelFont);
		
		// The settings title and settings button formats use the same scaled size 18 (36 HD, 13
		// LD) and differ only in width base, 123 against 90.
		TextFormat settingsTitleLabelFont = new TextFormat();
		settingsTitleLabelFont.fontFile = garfieldFontString;
		settingsTitleLabelFont.alignment = TextAlignment.CENTER;
		settingsTitleLabelFont.fontSize = handleFontSize(18);
		settingsTitleLabelFont.color = GarfieldColor3b;
		settingsTitleLabelFont.autoScale = true;
		settingsTitleLabelFont.dimensions = CGSize.make(GameUnit.pixelWidthFromSDScale(123), 0);
		this._textFormatHashMap.put("GD_settingsTitleLabelFont", settingsTitleLabelFont);
		
		TextFormat settingsBtnLabelFont = new TextFormat();
		settingsBtnLabelFont.fontFile = garfieldFontString;
		settingsBtnLabelFont.alignment = TextAlignment.CENTER;
		settingsBtnLabelFont.fontSize = handleFontSize(18);
		settingsBtnLabelFont.color = GarfieldColor3b;
		settingsBtnLabelFont.autoScale = true;
		settingsBtnLabelFont.dimensions = CGSize.make(GameUnit.pixelWidthFromSDScale(90), 0);
		this._textFormatHashMap.put("GD_settingsBtnLabelFont", settingsBtnLabelFont);
		
		// The key stored here is "GD_inappButtonLabelFont", not the variable's name, so lookups
		// must use that exact string. This entry sets neither dimensions nor autoScale.
		TextFormat inappBtnLabelFont = new TextFormat();
		inappBtnLabelFont.fontFile = garfieldFontString;
		inappBtnLabelFont.alignment = TextAlignment.CENTER;
		inappBtnLabelFont.fontSize = handleFontSize(20);
		inappBtnLabelFont.color = GarfieldColor3b;
		this._textFormatHashMap.put("GD_inappButtonLabelFont", inappBtnLabelFont);
		
		// The earn and amount formats below both use autoScale, with base sizes 14 and 18 and
		// width bases 161 and 76.
		TextFormat inappEarnPPLabelFont = new TextFormat();
		inappEarnPPLabelFont.fontFile = garfieldFontString;
		inappEarnPPLabelFont.alignment = TextAlignment.CENTER;
		inappEarnPPLabelFont.fontSize = handleFontSize(14);
		inappEarnPPLabelFont.color = GarfieldColor3b;
		inappEarnPPLabelFont.autoScale = true;
		inappEarnPPLabelFont.dimensions = CGSize.make(GameUnit.pixelWidthFromSDScale(161), 0);
		this._textFormatHashMap.put("GD_inappEarnPPLabelFont", inappEarnPPLabelFont);
		
		TextFormat inappPPLabelFont = new TextFormat();
		inappPPLabelFont.fontFile = garfieldFontString;
		inappPPLabelFont.alignment = TextAlignment.CENTER;
		inappPPLabelFont.fontSize = handleFontSize(18);
		inappPPLabelFont.color = GarfieldColor3b;
		inappPPLabelFont.autoScale = true;
		inappPPLabelFont.dimensions = CGSize.make(GameUnit.pixelWidthFromSDScale(76), 0);
		this._textFormatHashMap.put("GD_inappPPLabelFont", inappPPLabelFont);
		
		
		// Uses size 18 and width base 80. It follows the same pattern as the play-button entry.
		TextFormat loadingLabelFont = new TextFormat();
		loadingLabelFont.fontFile = garfieldFontString;
		loadingLabelFont.alignment = TextAlignment.CENTER;
		loadingLabelFont.fontSize = handleFontSize(18);
		loadingLabelFont.color = GarfieldColor3b;
		loadingLabelFont.autoScale = true;
		loadingLabelFont.dimensions = CGSize.make(GameUnit.pixelWidthFromSDScale(80), 0);
		this._textFormatHashMap.put("GD_loadingLabelFont", loadingLabelFont);
		
		TextFormat reportTitleFont = new TextFormat();
		reportTitleFont.fontFile = garfieldFontString;
		reportTitleFont.alignment = TextAlignment.CENTER;
		reportTitleFont.fontSize = handleFontSize(18);
		reportTitleFont.color = GarfieldColor3b;
		reportTitleFont.autoScale = true;
		reportTitleFont.dimensions = CGSize.make(GameUnit.pixelWidthFromSDScale(232), 0);
		this._textFormatHashMap.put("GD_reportTitleFont", reportTitleFont);
		
		// Base size 25 becomes 50 with HD and floor(18.75) = 18 with LD. No width or autoScale is
		// set, so only the size limits this text.
		TextFormat reportTodayAttributesFont = new TextFormat();
		reportTodayAttributesFont.fontFile = garfieldFontString;
		reportTodayAttributesFont.alignment = TextAlignment.CENTER;
		reportTodayAttributesFont.fontSize = handleFontSize(25);
		reportTodayAttributesFont.color = GarfieldColor3b;
		this._textFormatHashMap.put("GD_reportTodayAttributesFont", reportTodayAttributesFont);
		
		// The next-level requirement and attribute formats share size 18 but differ in width base,
		// 350 against 100.
		TextFormat reportNextLvReqFont = new TextFormat();
		reportNextLvReqFont.fontFile = garfieldFontString;
		reportNextLvReqFont.alignment = TextAlignment.CENTER;
		reportNextLvReqFont.fontSize = handleFontSize(18);
		reportNextLvReqFont.color = GarfieldColor3b;
		reportNextLvReqFont.autoScale = true;
		reportNextLvReqFont.dimensions = CGSize.make(GameUnit.pixelWidthFromSDScale(350), 0);
		this._textFormatHashMap.put("GD_reportNextLvReqFont", reportNextLvReqFont);
		
		TextFormat reportNextLvAttributesFont = new TextFormat();
		reportNextLvAttributesFont.fontFile = garfieldFontString;
		reportNextLvAttributesFont.alignment = TextAlignment.CENTER;
		reportNextLvAttributesFont.fontSize = handleFontSize(18);
		reportNextLvAttributesFont.color = GarfieldColor3b;
		reportNextLvAttributesFont.autoScale = true;
		reportNextLvAttributesFont.dimensions = CGSize.make(GameUnit.pixelWidthFromSDScale(100), 0);
		this._textFormatHashMap.put("GD_reportNextLvAttributesFont", reportNextLvAttributesFont);
		
		// The purchase-screen entries start here. Status and title use autoScale, with width bases
		// 67 and 320 and base sizes 18 and 25.
		TextFormat purchasePPStatusFont = new TextFormat();
		purchasePPStatusFont.fontFile = garfieldFontString;
		purchasePPStatusFont.alignment = TextAlignment.CENTER;
		purchasePPStatusFont.fontSize = handleFontSize(18);
		purchasePPStatusFont.color = GarfieldColor3b;
		purchasePPStatusFont.autoScale = true;
		purchasePPStatusFont.dimensions = CGSize.make(GameUnit.pixelWidthFromSDScale(67), 0);
		this._textFormatHashMap.put("GD_purchasePPStatusFont", purchasePPStatusFont);
		
		TextFormat purchaseTitleFont = new TextFormat();
		purchaseTitleFont.fontFile = garfieldFontString;
		purchaseTitleFont.alignment = TextAlignment.CENTER;
		purchaseTitleFont.fontSize = handleFontSize(25);
		purchaseTitleFont.color = GarfieldColor3b;
		purchaseTitleFont.autoScale = true;
		purchaseTitleFont.dimensions = CGSize.make(GameUnit.pixelWidthFromSDScale(320), 0);
		this._textFormatHashMap.put("GD_purchaseTitleFont", purchaseTitleFont);
		
		// The item name, description and cost formats are left-aligned and pair a fixed width with
		// wordWrap instead of autoScale. They use width bases 186, 217 and 100.
		TextFormat purchaseItemNameFont = new TextFormat();
		purchaseItemNameFont.fontFile = garfieldFontString;
		purchaseItemNameFont.dimensions = CGSize.make(GameUnit.pixelWidthFromSDScale(186), 0);
		purchaseItemNameFont.alignment = TextAlignment.LEFT;
		purchaseItemNameFont.fontSize = handleFontSize(14);
		purchaseItemNameFont.color = GarfieldColor3b;
		purchaseItemNameFont.wordWrap = true;
		this._textFormatHashMap.put("GD_purchaseItemNameFont", purchaseItemNameFont);
		
		// Base size 12 gives 24 with HD and exactly 9 with LD, because 12 × 0.75 has no fraction
		// to drop.
		TextFormat purchaseItemDescFont = new TextFormat();
		purchaseItemDescFont.fontFile = garfieldFontString;
		purchaseItemDescFont.dimensions = CGSize.make(GameUnit.pixelWidthFromSDScale(217), 0);
		purchaseItemDescFont.alignment = TextAlignment.LEFT;
		purchaseItemDescFont.fontSize = handleFontSize(12);
		purchaseItemDescFont.color = GarfieldColor3b;
		purchaseItemDescFont.wordWrap = true;
		this._textFormatHashMap.put("GD_purchaseItemDescFont", purchaseItemDescFont);
		
		TextFormat purchaseItemCostFont = new TextFormat();
		purchaseItemCostFont.fontFile = garfieldFontString;
		purchaseItemCostFont.dimensions = CGSize.make(GameUnit.pixelWidthFromSDScale(100), 0);
		purchaseItemCostFont.alignment = TextAlignment.LEFT;
		purchaseItemCostFont.fontSize = handleFontSize(18);
		purchaseItemCostFont.color = GarfieldColor3b;
		purchaseItemCostFont.wordWrap = true;
		this._textFormatHashMap.put("GD_purchaseItemCostFont", purchaseItemCostFont);

		// The width base 365 is the largest in this method; the title uses size 18 with autoScale
		// like the other titles.
		TextFormat transferTitleFont = new TextFormat();
		transferTitleFont.fontFile = garfieldFontString;
		transferTitleFont.alignment = TextAlignment.CENTER;
		transferTitleFont.fontSize = handleFontSize(18);
		transferTitleFont.color = GarfieldColor3b;
		transferTitleFont.autoScale = true;
		transferTitleFont.dimensions = CGSize.make(GameUnit.pixelWidthFromSDScale(365), 0);
		this._textFormatHashMap.put("GD_transferTitleFont", transferTitleFont);

		// The two existing-value formats share size 20 but use different width bases, 99 and 113.
		TextFormat transferExistingGamePtFont = new TextFormat();
		transferExistingGamePtFont.fontFile = garfieldFontString;
		transferExistingGamePtFont.alignment = TextAlignment.CENTER;
		transferExistingGamePtFont.fontSize = handleFontSize(20);
		transferExistingGamePtFont.color = GarfieldColor3b;
		transferExistingGamePtFont.autoScale = true;
		transferExistingGamePtFont.dimensions = CGSize.make(GameUnit.pixelWidthFromSDScale(99), 0);
		this._textFormatHashMap.put("GD_transferExistingGamePtFont", transferExistingGamePtFont);

		TextFormat transferExistingMoneyFont = new TextFormat();
		transferExistingMoneyFont.fontFile = garfieldFontString;
		transferExistingMoneyFont.alignment = TextAlignment.CENTER;
		transferExistingMoneyFont.fontSize = handleFontSize(20);
		transferExistingMoneyFont.color = GarfieldColor3b;
		transferExistingMoneyFont.autoScale = true;
		transferExistingMoneyFont.dimensions = CGSize.make(GameUnit.pixelWidthFromSDScale(113), 0);
		this._textFormatHashMap.put("GD_transferExistingMoneyFont", transferExistingMoneyFont);

		// The two input formats set only font, alignment, size and color, with no width, autoScale
		// or wordWrap, so every other field keeps its TextFormat default.
		TextFormat transferInputGamePtFont = new TextFormat();
		transferInputGamePtFont.fontFile = garfieldFontString;
		transferInputGamePtFont.alignment = TextAlignment.CENTER;
		transferInputGamePtFont.fontSize = handleFontSize(20);
		transferInputGamePtFont.color = GarfieldColor3b;
		this._textFormatHashMap.put("GD_transferInputGamePtFont", transferInputGamePtFont);
		
		TextFormat transferInputMoneyFont = new TextFormat();
		transferInputMoneyFont.fontFile = garfieldFontString;
		transferInputMoneyFont.alignment = TextAlignment.CENTER;
		transferInputMoneyFont.fontSize = handleFontSize(20);
		transferInputMoneyFont.color = GarfieldColor3b;
		this._textFormatHashMap.put("GD_transferInputMoneyFont", transferInputMoneyFont);
		
		// A left-aligned, word-wrapped block 266 base units wide. Its base size 10 gives 20 with
		// HD and 7 with LD.
		TextFormat dialogueTextFont = new TextFormat();
		dialogueTextFont.fontFile = garfieldFontString;
		dialogueTextFont.dimensions = CGSize.make(GameUnit.pixelWidthFromSDScale(266), 0);
		dialogueTextFont.alignment = TextAlignment.LEFT;
		dialogueTextFont.fontSize = handleFontSize(10);
		dialogueTextFont.color = GarfieldColor3b;
		dialogueTextFont.wordWrap = true;
		this._textFormatHashMap.put("GD_dialogueTextFont", dialogueTextFont);
		
		// The skip button label uses base size 15 (30 HD, floor(11.25) = 11 LD) with autoScale
		// inside a width base of 86.
		TextFormat dialogueSkipBtnLabelFont = new TextFormat();
		dialogueSkipBtnLabelFont.fontFile = garfieldFontString;
		dialogueSkipBtnLabelFont.alignment = TextAlignment.CENTER;
		dialogueSkipBtnLabelFont.fontSize = handleFontSize(15);
		dialogueSkipBtnLabelFont.color = GarfieldColor3b;
		dialogueSkipBtnLabelFont.autoScale = true;
		dialogueSkipBtnLabelFont.dimensions = CGSize.make(GameUnit.pixelWidthFromSDScale(86), 0);
		this._textFormatHashMap.put("GD_dialogueSkipBtnLabelFont", dialogueSkipBtnLabelFont);
		
		// The menu bar entries start here. This one has the smallest width base in the method, 20,
		// with autoScale on and white text.
		TextFormat menuBarLvLabelFont = new TextFormat();
		menuBarLvLabelFont.fontFile = garfieldFontString;
		menuBarLvLabelFont.dimensions = CGSize.make(GameUnit.pixelWidthFromSDScale(20), 0);
		menuBarLvLabelFont.alignment = TextAlignment.CENTER;
		menuBarLvLabelFont.fontSize = handleFontSize(16);
		menuBarLvLabelFont.color = ccColor3B.ccWHITE;
		menuBarLvLabelFont.autoScale = true;
		this._textFormatHashMap.put("GD_menuBarLvLabelFont", menuBarLvLabelFont);
		
		// The score and money formats are identical apart from their keys: left-aligned, white,
		// size 14, width base 62, autoScale on.
		TextFormat menuBarScoreLabelFont = new TextFormat();
		menuBarScoreLabelFont.fontFile = garfieldFontString;
		menuBarScoreLabelFont.dimensions = CGSize.make(GameUnit.pixelWidthFromSDScale(62), 0);
		menuBarScoreLabelFont.alignment = TextAlignment.LEFT;
		menuBarScoreLabelFont.fontSize = handleFontSize(14);
		menuBarScoreLabelFont.color = ccColor3B.ccWHITE;
		menuBarScoreLabelFont.autoScale = true;
		this._textFormatHashMap.put("GD_menuBarScoreLabelFont", menuBarScoreLabelFont);
		
		TextFormat menuBarMoneyLabelFont = new TextFormat();
		menuBarMoneyLabelFont.fontFile = garfieldFontString;
		menuBarMoneyLabelFont.dimensions = CGSize.make(GameUnit.pixelWidthFromSDScale(62), 0);
		menuBarMoneyLabelFont.alignment = TextAlignment.LEFT;
		menuBarMoneyLabelFont.fontSize = handleFontSize(14);
		menuBarMoneyLabelFont.color = ccColor3B.ccWHITE;
		menuBarMoneyLabelFont.autoScale = true;
		this._textFormatHashMap.put("GD_menuBarMoneyLabelFont", menuBarMoneyLabelFont);
		
		// The day label is drawn in ccBLACK instead of the shared color, in a width base of 36.
		TextFormat menuBarDayLabelFont = new TextFormat();
		menuBarDayLabelFont.fontFile = garfieldFontString;
		menuBarDayLabelFont.dimensions = CGSize.make(GameUnit.pixelWidthFromSDScale(36), 0);
		menuBarDayLabelFont.alignment = TextAlignment.CENTER;
		menuBarDayLabelFont.fontSize = handleFontSize(16);
		menuBarDayLabelFont.color = ccColor3B.ccBLACK;
		menuBarDayLabelFont.autoScale = true;
		this._textFormatHashMap.put("GD_menuBarDayLabelFont", menuBarDayLabelFont);
		
		// Uses its own color built inline, not the shared one, and sets no width or autoScale.
		// Base size 11 gives 22 with HD and floor(8.25) = 8 with LD.
		TextFormat menuBarTimeLabelFont = new TextFormat();
		menuBarTimeLabelFont.fontFile = garfieldFontString;
		menuBarTimeLabelFont.alignment = TextAlignment.CENTER;
		menuBarTimeLabelFont.fontSize = handleFontSize(11);
		menuBarTimeLabelFont.color = ccColor3B.ccc3(4, 211, 146);
		this._textFormatHashMap.put("GD_menuBarTimeLabelFont", menuBarTimeLabelFont);
		
		// The key repeats the variable name exactly, including "Btnl", and lookups must match it.
		TextFormat menuBarNextDayBtnlFont = new TextFormat();
		menuBarNextDayBtnlFont.fontFile = garfieldFontString;
		menuBarNextDayBtnlFont.alignment = TextAlignment.CENTER;
		menuBarNextDayBtnlFont.fontSize = handleFontSize(13);
		menuBarNextDayBtnlFont.color = GarfieldColor3b;
		menuBarNextDayBtnlFont.autoScale = true;
		menuBarNextDayBtnlFont.dimensions = CGSize.make(GameUnit.pixelWidthFromSDScale(83), 0);
		this._textFormatHashMap.put("GD_menuBarNextDayBtnlFont", menuBarNextDayBtnlFont);
		
		// The speed and profit formats are identical white, centered, size-12 entries without
		// width or autoScale. Only their keys tell them apart.
		TextFormat menuBarGameSpeedFont = new TextFormat();
		menuBarGameSpeedFont.fontFile = garfieldFontString;
		menuBarGameSpeedFont.alignment = TextAlignment.CENTER;
		menuBarGameSpeedFont.fontSize = handleFontSize(12);
		menuBarGameSpeedFont.color = ccColor3B.ccWHITE;
		this._textFormatHashMap.put("GD_menuBarGameSpeedFont", menuBarGameSpeedFont);
		
		TextFormat menuBarGameProfitFont = new TextFormat();
		menuBarGameProfitFont.fontFile = garfieldFontString;
		menuBarGameProfitFont.alignment = TextAlignment.CENTER;
		menuBarGameProfitFont.fontSize = handleFontSize(12);
		menuBarGameProfitFont.color = ccColor3B.ccWHITE;
		this._textFormatHashMap.put("GD_menuBarGameProfitFont", menuBarGameProfitFont);
		
		// Black, centered and size 16, with no width or autoScale.
		TextFormat menuBarDebugLabelsFont = new TextFormat();
		menuBarDebugLabelsFont.fontFile = garfieldFontString;
		menuBarDebugLabelsFont.alignment = TextAlignment.CENTER;
		menuBarDebugLabelsFont.fontSize = handleFontSize(16);
		menuBarDebugLabelsFont.color = ccColor3B.ccBLACK;
		this._textFormatHashMap.put("GD_menuBarDebugLabelsFont", menuBarDebugLabelsFont);
		
		// The change and show-rewards formats share width base 25 and size 12 but differ in
		// alignment (center against right) and color (shared against white).
		TextFormat menuBarChangeLabelsFont = new TextFormat();
		menuBarChangeLabelsFont.fontFile = garfieldFontString;
		menuBarChangeLabelsFont.alignment = TextAlignment.CENTER;
		menuBarChangeLabelsFont.fontSize = handleFontSize(12);
		menuBarChangeLabelsFont.color = GarfieldColor3b;
		menuBarChangeLabelsFont.autoScale = true;
		menuBarChangeLabelsFont.dimensions = CGSize.make(GameUnit.pixelWidthFromSDScale(25), 0);
		this._textFormatHashMap.put("GD_menuBarChangeLabelsFont", menuBarChangeLabelsFont);
		
		TextFormat menuBarShowRewardsLabelsFont = new TextFormat();
		menuBarShowRewardsLabelsFont.fontFile = garfieldFontString;
		menuBarShowRewardsLabelsFont.dimensions = CGSize.make(GameUnit.pixelWidthFromSDScale(25), 0);
		menuBarShowRewardsLabelsFont.alignment = TextAlignment.RIGHT;
		menuBarShowRewardsLabelsFont.fontSize = handleFontSize(12);
		menuBarShowRewardsLabelsFont.color = ccColor3B.ccWHITE;
		menuBarShowRewardsLabelsFont.autoScale = true;
		this._textFormatHashMap.put("GD_menuBarShowRewardsLabelsFont", menuBarShowRewardsLabelsFont);

		
		// Keys from here on mix the "GD_" prefix with unprefixed names such as "quest_req_label".
		// Each key is stored exactly as written.
		TextFormat quest_req_label = new TextFormat();
		quest_req_label.fontFile = garfieldFontString;
		quest_req_label.alignment = TextAlignment.LEFT;
		quest_req_label.fontSize = handleFontSize(16);
		quest_req_label.color = GarfieldColor3b;
		quest_req_label.dimensions = CGSize.make(GameUnit.pixelWidthFromSDScale(144), 0);
		quest_req_label.wordWrap = true;
		this._textFormatHashMap.put("quest_req_label", quest_req_label);
		
		// At base size 25 in a width base of 90, wordWrap is what keeps longer text within that
		// width.
		TextFormat quest_reward_label = new TextFormat();
		quest_reward_label.fontFile = garfieldFontString;
		quest_reward_label.alignment = TextAlignment.LEFT;
		quest_reward_label.fontSize = handleFontSize(25);
		quest_reward_label.color = GarfieldColor3b;
		quest_reward_label.dimensions = CGSize.make(GameUnit.pixelWidthFromSDScale(90), 0);
		quest_reward_label.wordWrap = true;
		this._textFormatHashMap.put("quest_reward_label", quest_reward_label);
		
		// The quest report entries that follow pair a title with autoScale (width base 299), a
		// centered wrapped requirement (width base 144) and a left-aligned reward with autoScale
		// (width base 45).
		TextFormat questReportTitleFont = new TextFormat();
		questReportTitleFont.fontFile = garfieldFontString;
		questReportTitleFont.alignment = TextAlignment.CENTER;
		questReportTitleFont.fontSize = handleFontSize(17);
		questReportTitleFont.color = GarfieldColor3b;
		questReportTitleFont.autoScale = true;
		questReportTitleFont.dimensions = CGSize.make(GameUnit.pixelWidthFromSDScale(299), 0);
		this._textFormatHashMap.put("GD_questReportTitleFont", questReportTitleFont);
		
		TextFormat questReportReqLabelFont = new TextFormat();
		questReportReqLabelFont.fontFile = garfieldFontString;
		questReportReqLabelFont.dimensions = CGSize.make(GameUnit.pixelWidthFromSDScale(144), 0);
		questReportReqLabelFont.alignment = TextAlignment.CENTER;
		questReportReqLabelFont.fontSize = handleFontSize(10);
		questReportReqLabelFont.color = GarfieldColor3b;
		questReportReqLabelFont.wordWrap = true;
		this._textFormatHashMap.put("GD_questReportReqLabelFont", questReportReqLabelFont);
		
		TextFormat questReportRewardLabelFont = new TextFormat();
		questReportRewardLabelFont.fontFile = garfieldFontString;
		questReportRewardLabelFont.dimensions = CGSize.make(GameUnit.pixelWidthFromSDScale(45), 0);
		questReportRewardLabelFont.alignment = TextAlignment.LEFT;
		questReportRewardLabelFont.fontSize = handleFontSize(17);
		questReportRewardLabelFont.color = GarfieldColor3b;
		questReportRewardLabelFont.autoScale = true;
		this._textFormatHashMap.put("GD_questReportRewardLabelFont", questReportRewardLabelFont);
		
		// Centered text at size 16 with no width; no wrapping or autoScale is set.
		TextFormat quest_notification_text = new TextFormat();
		quest_notification_text.fontFile = garfieldFontString;
		quest_notification_text.alignment = TextAlignment.CENTER;
		quest_notification_text.fontSize = handleFontSize(16);
		quest_notification_text.color = GarfieldColor3b;
		this._textFormatHashMap.put("quest_notification_text", quest_notification_text);
		
		// The two VIP pop-up formats set only font, alignment, size and color, at base sizes 20
		// and 25.
		TextFormat GD_vipPopUpTitleFont = new TextFormat();
		GD_vipPopUpTitleFont.fontFile = garfieldFontString;
		GD_vipPopUpTitleFont.alignment = TextAlignment.CENTER;
		GD_vipPopUpTitleFont.fontSize = handleFontSize(20);
		GD_vipPopUpTitleFont.color = GarfieldColor3b;
		this._textFormatHashMap.put("GD_vipPopUpTitleFont", GD_vipPopUpTitleFont);
		
		TextFormat GD_vipPopUpBtnFont = new TextFormat();
		GD_vipPopUpBtnFont.fontFile = garfieldFontString;
		GD_vipPopUpBtnFont.alignment = TextAlignment.CENTER;
		GD_vipPopUpBtnFont.fontSize = handleFontSize(25);
		GD_vipPopUpBtnFont.color = GarfieldColor3b;
		this._textFormatHashMap.put("GD_vipPopUpBtnFont", GD_vipPopUpBtnFont);
		
		// wordWrap is set here without any dimensions, so no wrap width comes from this entry.
		TextFormat GD_stageMusicBoxLabelFont = new TextFormat();
		GD_stageMusicBoxLabelFont.fontFile = garfieldFontString;
		GD_stageMusicBoxLabelFont.alignment = TextAlignment.CENTER;
		GD_stageMusicBoxLabelFont.fontSize = handleFontSize(11);
		GD_stageMusicBoxLabelFont.color = ccColor3B.ccWHITE;
		GD_stageMusicBoxLabelFont.wordWrap =true;
		this._textFormatHashMap.put("GD_stageMusicBoxLabelFont", GD_stageMusicBoxLabelFont);
		
		// The card formats that follow alternate between wrapped text with a width (unlock text,
		// unlock requirement, character name, description) and autoScale without a width (the two
		// collection view entries).
		TextFormat card_unlock_text = new TextFormat();
		card_unlock_text.fontFile = garfieldFontString;
		card_unlock_text.alignment = TextAlignment.CENTER;
		card_unlock_text.fontSize = handleFontSize(20);
		card_unlock_text.color = GarfieldColor3b;
		card_unlock_text.dimensions = CGSize.make(GameUnit.pixelWidthFromSDScale(160), 0);
		card_unlock_text.wordWrap = true;
		this._textFormatHashMap.put("card_unlock_text", card_unlock_text);
		
		// autoScale is turned on, but no dimensions are given for it to work against.
		TextFormat card_collection_view_title = new TextFormat();
		card_collection_view_title.fontFile = garfieldFontString;
		card_collection_view_title.alignment = TextAlignment.CENTER;
		card_collection_view_title.fontSize = handleFontSize(17);
		card_collection_view_title.color = GarfieldColor3b;
		card_collection_view_title.autoScale = true;
		this._textFormatHashMap.put("card_collection_view_title", card_collection_view_title);
		
		TextFormat card_collection_view_charname = new TextFormat();
		card_collection_view_charname.fontFile = garfieldFontString;
		card_collection_view_charname.alignment = TextAlignment.CENTER;
		card_collection_view_charname.fontSize = handleFontSize(17);
		card_collection_view_charname.color = GarfieldColor3b;
		card_collection_view_charname.autoScale = true;
		this._textFormatHashMap.put("card_collection_view_charname", card_collection_view_charname);
		
		TextFormat card_unlock_req = new TextFormat();
		card_unlock_req.fontFile = garfieldFontString;
		card_unlock_req.alignment = TextAlignment.CENTER;
		card_unlock_req.fontSize = handleFontSize(14);
		card_unlock_req.color = GarfieldColor3b;
		card_unlock_req.dimensions = CGSize.make(GameUnit.pixelWidthFromSDScale(280), 0);
		card_unlock_req.wordWrap = true;
		this._textFormatHashMap.put("card_unlock_req", card_unlock_req);
		
		TextFormat card_char_name = new TextFormat();
		card_char_name.fontFile = garfieldFontString;
		card_char_name.dimensions = CGSize.make(GameUnit.pixelWidthFromSDScale(117), 0);
		card_char_name.alignment = TextAlignment.CENTER;
		card_char_name.fontSize = handleFontSize(15);
		card_char_name.color = GarfieldColor3b;
		card_char_name.wordWrap = true;
		this._textFormatHashMap.put("card_char_name", card_char_name);
		
		// Left-aligned, wrapped description at base size 10, which becomes 7 with the LD flag.
		TextFormat card_collection_desc = new TextFormat();
		card_collection_desc.fontFile = garfieldFontString;
		card_collection_desc.alignment = TextAlignment.LEFT;
		card_collection_desc.fontSize = handleFontSize(10);
		card_collection_desc.color = GarfieldColor3b;
		card_collection_desc.dimensions = CGSize.make(GameUnit.pixelWidthFromSDScale(230), 0);
		card_collection_desc.wordWrap = true;
		this._textFormatHashMap.put("card_collection_desc", card_collection_desc);
		
		// The key is spelled "GD_levelUpViewTitelFont" and must be looked up with that exact
		// spelling. Its size 22 gives 44 with HD and floor(16.5) = 16 with LD.
		TextFormat GD_levelUpViewTitelFont = new TextFormat();
		GD_levelUpViewTitelFont.fontFile = garfieldFontString;
		GD_levelUpViewTitelFont.dimensions = CGSize.make(GameUnit.pixelWidthFromSDScale(250), 0);
		GD_levelUpViewTitelFont.alignment = TextAlignment.CENTER;
		GD_levelUpViewTitelFont.fontSize = handleFontSize(22);
		GD_levelUpViewTitelFont.color = GarfieldColor3b;
		GD_levelUpViewTitelFont.autoScale = true;
		this._textFormatHashMap.put("GD_levelUpViewTitelFont", GD_levelUpViewTitelFont);
		
		// Small autoScale label at base width 41 and size 15.
		TextFormat GD_levelUpViewmLvIconLabelFont = new TextFormat();
		GD_levelUpViewmLvIconLabelFont.fontFile = garfieldFontString;
		GD_levelUpViewmLvIconLabelFont.dimensions = CGSize.make(GameUnit.pixelWidthFromSDScale(41), 0);
		GD_levelUpViewmLvIconLabelFont.alignment = TextAlignment.CENTER;
		GD_levelUpViewmLvIconLabelFont.fontSize = handleFontSize(15);
		GD_levelUpViewmLvIconLabelFont.color = GarfieldColor3b;
		GD_levelUpViewmLvIconLabelFont.autoScale = true;
		this._textFormatHashMap.put("GD_levelUpViewmLvIconLabelFont", GD_levelUpViewmLvIconLabelFont);
		
		// No alignment, width, autoScale or wordWrap is set, so all of those keep their TextFormat
		// defaults. Base size 30, the largest here, gives 60 with HD and floor(22.5) = 22 with LD.
		TextFormat GD_GameUpdateStageViewFont = new TextFormat();
		GD_GameUpdateStageViewFont.fontFile = garfieldFontString;
		GD_GameUpdateStageViewFont.fontSize = handleFontSize(30);
		GD_GameUpdateStageViewFont.color = GarfieldColor3b;
		this._textFormatHashMap.put("GD_GameUpdateStageViewFont", GD_GameUpdateStageViewFont);
		
		// Adds one format for each whole size from 10 to 30 inclusive, 21 entries in all. None of
		// the named keys above is a number, so these keys never overlap with them.
		for(int i = 10; i <= 30; i++)
		{
			TextFormat sizeFormat = new TextFormat();
			// Sets an empty font file string, unlike every named entry, which uses
			// garfieldFontString.
			sizeFormat.fontFile = "";
			sizeFormat.alignment = TextAlignment.CENTER;
			// Each iteration builds its own instance, so every key maps
			// to a distinct format with its own size.
			sizeFormat.fontSize = handleFontSize(i);
			// Each numeric format is white and centered, with no width, autoScale or wordWrap.
			sizeFormat.color = ccColor3B.ccWHITE;
			// The key is the loop value as a decimal string. For example, with i = 18 the key is
			// "18", whose fontSize is 36 with HD, 13 with LD and 18 otherwise.
			this._textFormatHashMap.put(i+"", sizeFormat);
		}
	}
}
