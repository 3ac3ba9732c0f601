package com.velvovan.dcgt.button;

import android.view.MotionEvent;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.sound.SoundEngine;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.ease.CCEaseBounceIn;
import org.cocos2d.actions.ease.CCEaseBounceOut;
import org.cocos2d.actions.ease.CCEaseIn;
import org.cocos2d.actions.ease.CCEaseOut;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCBlink;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.actions.interval.CCRepeat;
import org.cocos2d.actions.interval.CCScaleBy;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCSpawn;
import org.cocos2d.actions.interval.CCTintBy;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

/**
 * 
 * CCButton turn any CCSprite like DCSprite/DCSpriteSheet into button
 * With less animation function but very flexible.
 *
 */
public class CCButton extends DCSprite {
	/**
	 * Effects a button can play on click. BTN_EFFECT_DIM currently runs the bounce effect, because
	 * buttonAni never calls btnEffectDim.
	 */
	public enum btnEffectType {
		BTN_EFFECT_DIM,
		BTN_EFFECT_BLINK,
		BTN_EFFECT_INFLATE,
		BTN_EFFECT_BOUNCE,
		BTN_EFFECT_VIBRATEX,
		BTN_EFFECT_VIBRATEY,
		BTN_EFFECT_SHIVER,
		BTN_EFFECT_CHANGESPRITE,
	}

	public CCLabel_iPhone childLabel;
	public DCSprite childSprite;
	
	protected String touchUpInsideSprite;
	protected String originalSprite;

	protected String clickSoundEffect;
	protected static String defaultClickSoundEffect = "click.wav";
	
	/**
	 * True means the built-in effects run on click. setAnimation clears it so the reflected method
	 * runs instead.
	 */
	protected boolean customAnimation = true;
	protected boolean animationEnabled = true;
	protected boolean enable = true; //Do nothing if not enable.
	/**
	 * Set for the duration of a click effect, so touches that arrive while it plays are ignored.
	 */
	protected boolean lock;
	
	protected btnEffectType effectType = btnEffectType.BTN_EFFECT_DIM;

	public static float defaultLabelDimensionsFactor = 0.9f;
	
	//Non-Custom Animation...
	protected Method invocation;
	protected String methodName;
	protected Object target;
	protected Object[] paras;
	protected Class<?>[] parasType;
	//End of Non-Custom Animation...
	
	protected boolean contains;
	
	public CCButton(String filename) {
		super(filename);	
		touchUpInsideSprite = null;
		originalSprite = null;
	}
	
	/**
	 * Builds a button whose click runs target.animationMethod(paras) in place of the built-in
	 * effects.
	 */
	public CCButton(String filename, Object target, String animationMethod, Object[] paras, Class<?>... parasType) {
		super(filename);
		touchUpInsideSprite = null;
		originalSprite = null;
		setAnimation(target, animationMethod, paras, parasType);
	}
	
	public CCButton(String spriteFrameName, boolean isFrame) {
		super(spriteFrameName, isFrame);
		touchUpInsideSprite = null;
		originalSprite = null;
	}
	
	/**
	 * Apply a child sprite for the button.
	 * @param child the child sprite for this button.
	 * @param pos child sprite's relative position to this button.
	 */
	public void setImage(DCSprite child, CGPoint pos) {
		// Detaches the previous child sprite (and cleans it up) before the new one replaces it.
		removeChild(childSprite, true);
		childSprite = child;
		childSprite.setPosition(pos);
		// Child scale is reset to 1 so the size is relative to the button only.
		childSprite.setScale(1);
		addChild(childSprite);
	}
	
	/**
	 * Apply a label for the button.
	 * @param child the label for this button.
	 * @param pos label's relative position to this button.
	 */
	public void setLabel(CCLabel_iPhone child, CGPoint pos) {
		removeChild(childLabel, true);
		childLabel = child;
		childLabel.setPosition(pos);
		// Z order 2 keeps the label drawn above a child sprite added at the default z.
		addChild(childLabel, 2);
		
		//Dynamic auto scale with width and height factor.
		childLabel.setScale(1);
		// The label box is 90% of the button width (defaultLabelDimensionsFactor) and half its
		// height, corrected by the parents' scale. For example, a 200x80 button under a 0.5x
		// parent gives 90x20.
		childLabel.dimensions = CGSize.make(getContentSize().width * defaultLabelDimensionsFactor * DCSprite.getAllParentScaleX(childLabel), getContentSize().height * 0.5f * DCSprite.getAllParentScaleY(childLabel));
		childLabel.autoScale = true;
		// Setting the same text again makes the label lay out against the new dimensions and
		// autoScale.
		childLabel.setString(childLabel.text);
	}
	
	/**
	 * Apply a label for the button.
	 * @param child the label for this button.
	 * @param pos label's relative position to this button.
	 * @param dimension dimension for the label, it is used for lineBreak.
	 */
	public void setLabel(CCLabel_iPhone child, CGPoint pos, CGSize dimension) {
		removeChild(childLabel, true);
		childLabel = child;
		childLabel.setPosition(pos);
		childLabel.setScale(1);
		childLabel.dimensions = dimension;
		childLabel.autoScale = true;
		childLabel.setString(childLabel.text);
		addChild(childLabel, 2);
	}
	
	/**
	 * Set animation effect for the button, replacing the default animation.
	 * @param target the target who should process this animation function 
	 * @param animationMethod the selector
	 * @param paras the arguments for this selector
	 * @param parasType the parameter types of this selector
	 */
	public void setAnimation(Object target, String animationMethod, Object[] paras, Class<?>... parasType) {
		// Clearing this switches buttonAnimation to the reflected call from here on.
		customAnimation = false;
		
		methodName = animationMethod;
		this.target = target;
		this.parasType = parasType;
		this.paras = paras;
			
		try {		
			Class<?> cls = target.getClass();
			// getMethod resolves only public methods, and parasType must match the declared
			// parameter types exactly. If lookup fails, invocation keeps its previous value, which
			// may be null.
			invocation = cls.getMethod(methodName, parasType);
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * After clicked on button sound effect
	 * @param filename the sound file, an empty string plays nothing
	 */
	public void setClickSoundEffect(String filename) {
		// Null falls back to defaultClickSoundEffect; an empty string plays nothing.
		clickSoundEffect = filename;
	}

	/**
	 * Set the default click sound effect
	 * @param filename the sound file
	 */
	public static void setDefaultClickSoundEffect(String filename) {
		defaultClickSoundEffect = filename;
	}
	
	/**
	 * Animation type enum.
	 * @param newType the effect to play on click
	 */
	public void setBtnEffectType(btnEffectType newType) {
		effectType = newType;
	}

	/**
	 * Texture file shown briefly by BTN_EFFECT_CHANGESPRITE. Null leaves the texture unchanged.
	 */
	public void setChangeSpriteFileName(String fileName) {
		touchUpInsideSprite = fileName;
	}

	public boolean getAnimationEnabled() {
		return animationEnabled;
	}
	
	/**
	 * Disable/enable all the animation and click sound effect function.
	 * @param _animationEnabled
	 */
	public void setAnimationEnabled(boolean _animationEnabled) {
		animationEnabled = _animationEnabled;
	}

	/**
	 * Also toggles user interaction on the node, so a disabled button stops receiving touches as
	 * well as ignoring them.
	 */
	public void setButtonEnable(boolean _enable) {
		enable = _enable;
		setUserInteractionEnabled(_enable);
	}
	
	public boolean getButtonEnable() {
		return enable;
	}
	
	@Override
	public boolean containsTouch(MotionEvent event) {
		// Hit test covers the button's rect and, when present, the child sprite's area, so a child
		// sticking out past the button still counts.
		contains = CGRect.containsPoint(rect(), convertTouchToNodeSpaceAR(event));
		
		if(childSprite != null) {
			contains = contains || childSprite.containsTouch(event);
		}
		
		// A touch only starts the click when the button is enabled and no effect is in progress.
		// It returns true only when the click fires.
		if(enable == true && lock == false && contains) {
			buttonAnimation();
			return true;
		}
		
		return false;
	}
	
	//Animation effect function.
	public void buttonAnimation() {		
		if (customAnimation) {
			//Default animation effect
			buttonAni();
		} else {
			//Customized animation effect
			try {
				// Runs the method that setAnimation looked up, passing paras as its arguments. The
				// lock and sound steps of buttonAni are not applied on this path.
				invocation.invoke(target, paras);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}	
		}
	}

	/**
	 * Lock the button. No click event will be triggered.
	 */
	public void btnLock() {
		lock = true;
	}

	/**
	 * Unlock the button.
	 */
	public void btnUnLock() {
		lock = false;
	}
	
	/**
	 * Default click handling: lock, play the chosen effect, play the sound, then unlock. All of
	 * this runs as one action sequence, so the sound plays after the effect ends.
	 */
	public void buttonAni() {
		if(!animationEnabled) {
			btnSoundEffect();
			// With animation off, the sound plays at once and the lock and unlock run back to
			// back.
			CCAction unlock = CCSequence.actions(CCCallFunc.action(this, "btnLock"), CCCallFunc.action(this, "btnUnLock"));
			runAction(unlock);
			return;
		}
		
		CCSequence effect;
		switch(effectType) {
			case BTN_EFFECT_DIM:
				effect = btnEffectBounce();
				break;
			case BTN_EFFECT_BLINK:
				effect = btnEffectBlink();
				break;
			case BTN_EFFECT_INFLATE:
				effect = btnEffectInflate();
				break;
			case BTN_EFFECT_BOUNCE:
				effect = btnEffectBounce();
				break;
			case BTN_EFFECT_VIBRATEX:
				effect = btnEffectVibrateX();
				break;
			case BTN_EFFECT_VIBRATEY:
				effect = btnEffectVibrateY();
				break;
			case BTN_EFFECT_SHIVER:
				effect = btnEffectShiver();
				break;
			case BTN_EFFECT_CHANGESPRITE:
				effect = btnEffectChangeSprite();
				break;
			default:
				effect = btnEffectBounce();
				break;
		}
		
		// The order matters. Locking first blocks repeat clicks while the effect plays, and
		// unlocking last re-enables them only after the sound call.
		CCAction toRun = CCSequence.actions(CCCallFunc.action(this, "btnLock"), effect, CCCallFunc.action(this, "btnSoundEffect"), CCCallFunc.action(this, "btnUnLock"));
		runAction(toRun);
	}
	
	//Sound effect function.
	public void btnSoundEffect() {
		// An explicit empty clickSoundEffect means silence. It does not fall back to the default.
		if(clickSoundEffect != null) {
			if(!clickSoundEffect.equals("")) {
				SoundEngine.sharedManager().playSoundEffect(clickSoundEffect);	
			}
		} else if(defaultClickSoundEffect != null) {
			SoundEngine.sharedManager().playSoundEffect(defaultClickSoundEffect);	
		}
	}

	
	public void btnChangeSprite() {
		if (touchUpInsideSprite != null) {	
			setTextureWithFilename(touchUpInsideSprite);
		}
	}
	
	public void revertOldSprite() {
		if(originalSprite != null) {
			setTextureWithFilename(originalSprite);
		}
	}
	
	protected CCSequence btnEffectDim() {
		// Darkens each channel by 127 over 0.2s, then restores it by the same amount.
		CCSequence effect = CCSequence.actions(CCTintBy.action(0.2f, ccColor3B.ccc3(-127, -127, -127)), CCTintBy.action(0.2f, ccColor3B.ccc3(127, 127, 127)));
		return effect;
	}

	protected CCSequence btnEffectBlink() {
		CCSequence effect = CCSequence.actions(CCBlink.action(0.4f, 3));
		return effect;
	}
	
	protected CCSequence btnEffectInflate() {
		// Scales by 1.25 and then by 0.8. Since 1.25 × 0.8 = 1, the button ends at its starting
		// scale.
		CCSequence effect = CCSequence.actions(CCEaseIn.action(CCScaleBy.action(0.2f, 1.25f)), CCEaseOut.action(CCScaleBy.action(0.2f, 0.8f)));
		return effect;
	}
	
	protected CCSequence btnEffectBounce() {
		// Shrinking to 0.8 and then growing by 1.25 returns the scale to 1. The tint runs
		// alongside it with the same 0.1s/0.3s timing.
		CCSequence effectScale = CCSequence.actions(CCEaseBounceIn.action(CCScaleBy.action(0.1f, 0.8f)), CCEaseBounceOut.action(CCScaleBy.action(0.3f, 1.25f)));
		CCSequence effectColor = CCSequence.actions(CCEaseBounceIn.action(CCTintBy.action(0.1f, ccColor3B.ccc3(-127, -127, -127))), CCEaseBounceOut.action(CCTintBy.action(0.3f, ccColor3B.ccc3(127, 127, 127))));
		CCSequence effect = CCSequence.actions(CCSpawn.actions(effectScale, effectColor));
		return effect;
	}
	
	protected CCSequence btnEffectVibrateX() {
		// Each cycle moves -5, then +10, then -5 pixels, ending where it began. There are 10
		// cycles of 0.04s each, 0.4s in total.
		CCSequence effect = CCSequence.actions(CCRepeat.action(CCSequence.actions(CCMoveBy.action(0.010f, CGPoint.ccp(-5, 0)), CCMoveBy.action(0.020f, CGPoint.ccp(10, 0)), CCMoveBy.action(0.010f, CGPoint.ccp(-5, 0))), 10));
		return effect;
	}
	
	protected CCSequence btnEffectVibrateY() {
		CCSequence effect = CCSequence.actions(CCRepeat.action(CCSequence.actions(CCMoveBy.action(0.010f, CGPoint.ccp(0, 5)), CCMoveBy.action(0.020f, CGPoint.ccp(0, -10)), CCMoveBy.action(0.010f, CGPoint.ccp(0, 5))), 10));
		return effect;
	}
	
	protected CCSequence btnEffectShiver() {
		// Inflate and horizontal vibration run in parallel. The spawn lasts as long as the longer
		// of the two (0.4s).
		CCSpawn effect = CCSpawn.actions(btnEffectInflate(), btnEffectVibrateX());
		CCSequence squence = CCSequence.actions(effect);
		return squence;
	}
	
	protected CCSequence btnEffectChangeSprite() {
		// Stores the current image so revertOldSprite can restore it after the 0.2s swap.
		originalSprite = imageName();
		CCSequence effect = CCSequence.actions(CCCallFunc.action(this, "btnChangeSprite"), CCDelayTime.action(0.2f), CCCallFunc.action(this, "revertOldSprite"));
		return effect;
	}
	
}
