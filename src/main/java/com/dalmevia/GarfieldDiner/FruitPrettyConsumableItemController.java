/*
 * Per-frame update for consumable items. Before the base update, it checks whether any item in the
 * timeline has an active effect. If none does and a consumable music track is playing, it restores
 * the stage track on a loop. After the base update, it refreshes three buttons on the top menu
 * bar. cleanUp is overridden with an empty body.
 */
package com.dalmevia.GarfieldDiner;

import com.velvovan.prettytemplate.EFFECT_TYPE;
import com.velvovan.prettytemplate.OperationItem;
import com.velvovan.prettytemplate.PrettyConsumableItemController;
import com.velvovan.sound.SoundEngine;

public class FruitPrettyConsumableItemController extends
		PrettyConsumableItemController {

	@Override
	public void update(float stageTime) {
		// The scan stops at the first item whose operation is EFFECT_ACTIVE.
		boolean gotActiveEffect = false;
		for (int i = 0; i < mItemTimeLine.size(); ++i) {
			OperationItem tOpItem = mItemTimeLine.elementAt(i);

			if (tOpItem.getOperation() == EFFECT_TYPE.EFFECT_ACTIVE) {
				gotActiveEffect = true;
				break;
			}
		}

		if (!gotActiveEffect) {
			// Music switches back only while one of the three consumable tracks is playing, so the
			// stage track is not restarted every frame.
			if (SoundEngine
					.sharedManager()
					.getCurrentBGM()
					.equals(
							"consumable_money.mp3")
					|| SoundEngine
							.sharedManager()
							.getCurrentBGM()
							.equals(
									"consumable_special.mp3")
					|| SoundEngine
							.sharedManager()
							.getCurrentBGM()
							.equals("consumable_speed.mp3")) {
				SoundEngine.sharedManager().playMusicTrack(
						mStage.getBGM());
				SoundEngine.sharedManager()
						.setMusicTrackLoop(true);
			}
		}

		// The base update runs after the music check and before the buttons refresh.
		super.update(stageTime);

		// The cast requires the stage's topMenuBar to be a FruitCCStageMenuBar; any other type
		// throws ClassCastException.
		FruitCCStageMenuBar tTopMenuBar = (FruitCCStageMenuBar) mStage.topMenuBar;

		tTopMenuBar.mStaffBoostBtn.update();
		tTopMenuBar.mWildCardBtn.update();
		tTopMenuBar.mSpawnBoostBtn.update();
	}

	@Override
	public void cleanUp() {

	}
}
