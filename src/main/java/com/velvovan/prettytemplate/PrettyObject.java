/*
 * Game character with a position, speed-scaled waypoint movement, drag restoration and an optional
 * effect sprite. The effect sprite is attached as a child of the main sprite and placed at the
 * main sprite's centre plus an offset kept as a fraction of that sprite's size, so
 * reloadEffectOffset can reapply it after changes. The effect is either a static image or a
 * sprite-sheet animation, and each set method either reuses the current sprite of the same kind or
 * rebuilds it. showEffect and hideEffect toggle visibility by scaling rather than removing the
 * sprite. Signals announce sprite changes and removal to listeners.
 */
package com.velvovan.prettytemplate;

import com.velvovan.dcgraphicengine.DCAnimatedSprite;
import com.velvovan.dcgraphicengine.DCGraphicEngine;
import com.velvovan.dcgt.gamesystem.GameCharacter;
import com.velvovan.signal.Signal;

import org.cocos2d.actions.ease.CCEaseBackIn;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class PrettyObject extends GameCharacter {
    public static final String PrettyObjectSpriteChangeSignal = "PrettyObject_SpriteChangeSignal";
    public static final String PrettyObjectRemoveSignal = "PrettyObject_RemoveSignal";
    /**
     * Cached by the getters below on first request. spriteChangeSignal and removeSignal call
     * getSignal every time instead.
     */
    protected Signal mSpriteChangeSignal = null;
    protected Signal mRemoveSignal = null;
    protected int mID = 0;
    protected CGPoint mPosition = CGPoint.zero();
    protected float mGameSpeed = 1.0f;
    /**
     * True while restorePositionBeforeDragging animates. During that time canDrag returns false
     * and dragStart does not record a new start position.
     */
    protected boolean mIsRestoringPosition = false;
    protected CGPoint mStartingPosition;                // The start position of the pretty object.
    protected CGPoint mPositionBeforeDragging;          // The position of the pretty object before dragging.
    // Effect Sprite
    protected DCAnimatedSprite mEffectSprite = null;
    protected String mEffectAnimName = null;
    /**
     * True when the effect comes from a sprite sheet with animation, and false for a single image.
     * The set methods use this flag to decide whether they can reuse the current effect sprite.
     */
    protected boolean mIsAnimatedEffect = false;
    protected boolean mIsShowingEffect = false;
    /**
     * Offset of the effect from the main sprite's centre, as fractions of that sprite's width and
     * height. It starts at zero, which centres the effect.
     */
    protected CGPoint mEffectOffsetRatio;

    // ==================== Signals ====================
    public static final String GameObject_UpdateZSignal = "GameObject_UpdateZSignal";
    public static final String GameObject_TouchBeganSignal = "GameObject_TouchBeganSignal";
    public static final String GameObject_TouchMovedSignal = "GameObject_TouchMovedSignal";
    public static final String GameObject_TouchEndedSignal = "GameObject_TouchEndedSignal";
    public static final String GameObject_DragStartSignal = "GameObject_DragStartSignal";
    public static final String GameObject_DragMoveSignal = "GameObject_DragMoveSignal";
    public static final String GameObject_DragEndSignal = "GameObject_DragEndSignal";

    // ==================== User Info Key ====================
    public static final String GameObject_UserInfo_Touch = "GameObject_UserInfo_Touch";

    // ==================== Initialization ====================
    public PrettyObject() {
        super();
        mBIsDragging = false;
        mEffectOffsetRatio = CGPoint.zero();
    }

    public CGPoint getPosition() {
        return mPosition;
    }

    public void setPosition(CGPoint p) {
        mPosition = p;
    }

    public float getGameSpeed() {
        return mGameSpeed;
    }

    public void setGameSpeed(float v) {
        mGameSpeed = v;
    }

    // ==================== Moving ====================
    // Move to the next way point
    public void moveToNextWaypoint() {
        // Runs only when no move action is active, the sprite exists and a waypoint is queued.
        // Each finished move calls moveDidFinish by name, so that method must exist on this
        // object.
        if (mCurMoveAction == null && mSprite != null && mWaypointList.size() > 0) {
            // Get the first waypoint
            CGPoint point = mWaypointList.firstElement().getPoint();
            mWaypointList.removeElementAt(0);

            // Calculate duration
            float distance = CGPoint.ccpDistance(point, mSprite.getPosition());
            // Speed scales the duration inversely. A 200-pixel move at walkPPS 100 and game speed
            // 2 takes 200 / 100 / 2 = 1 second.
            float duration = distance / walkPPS / mGameSpeed;

            mCurMoveAction = CCSequence.actions(
                    CCMoveTo.action(
                            duration,
                            point
                    ),
                    CCCallFunc.action(this, "moveDidFinish")
            );

            // Move
            mSprite.runAction(mCurMoveAction);

            // Get orientation
            setActionWithDirection("WALK", getDirectionName(mSprite.getPosition(), point));
        }
    }

    // ==================== Reset properties ====================
    public Signal getSpriteChangeSignal() {
        if (mSpriteChangeSignal == null) {
            mSpriteChangeSignal = getSignal(PrettyObjectSpriteChangeSignal);
        }
        return mSpriteChangeSignal;
    }

    public Signal getRemoveSignal() {
        if (mRemoveSignal == null) {
            mRemoveSignal = getSignal(PrettyObjectRemoveSignal);
        }
        return mRemoveSignal;
    }

    // ==================== Getter / Setter ====================
    public boolean getIsRestoringPosition() {
        return mIsRestoringPosition;
    }

    public void setStartingPosition(CGPoint pos) {
        // Stores a copy so that later changes to the caller's point do not move the stored start.
        // The getter also returns a copy, and it needs this setter to have run first.
        mStartingPosition = CGPoint.make(pos.x, pos.y);
    }

    public CGPoint getStartingPosition() {
        return CGPoint.make(mStartingPosition.x, mStartingPosition.y);
    }

    public boolean isDragging() {
        return mBIsDragging;
    }

    // ==================== Process ====================
    public int getId() {
        return mID;
    }

    public void setId(int id) {
        mID = id;
    }

    public void update(float delta) {
    }

    // ==================== Sprites ====================
    // Create the effect sprite with filename
    public void initEffectWithFile(String filename) {
        //Release existing sprites
        releaseEffect();

        // Create the instance
        mEffectSprite = new DCAnimatedSprite(filename);
        // Registers this object as a delegate of the static effect sprite. releaseEffect removes
        // every delegate before dropping the sprite.
        mEffectSprite.addDelegate(this);

        //Update the animation indicator
        mIsAnimatedEffect = false;
        mIsShowingEffect = false;

        //Add to the parent
        if (mSprite != null) {
            // When there is no main sprite yet, the effect is created but not attached, and its
            // offset is not applied.
            mSprite.addChild(mEffectSprite);
        }

        // Update position by ratio
        reloadEffectOffset();
    }

    public void setEffectWithFile(String filename) {
        if (mEffectSprite != null && !mIsAnimatedEffect) {
            // Reuses a static effect sprite by swapping its texture. An animated or missing effect
            // is rebuilt as a static one instead.
            mEffectSprite.setTextureWithFilename(filename);
            reloadEffectOffset();
        } else {
            releaseEffect();
            initEffectWithFile(filename);
        }
    }

    // Create the effect sprite with sprite sheet and animation file name
    public void initEffectWithSpriteSheetFile(String spriteSheetFileName, String animFileName) {
        //Release existing sprites
        releaseEffect();

        // Create the instance
        mEffectSprite = new DCAnimatedSprite(spriteSheetFileName, animFileName);

        //Update the animation indicator
        mIsAnimatedEffect = true;
        mIsShowingEffect = false;

        //Add to the parent
        if (mSprite != null) {
            mSprite.addChild(mEffectSprite);
        }

        // Update position by ratio
        reloadEffectOffset();
    }

    public void setEffectWithSpriteSheetFile(String spriteSheetFilename, String animFilename) {
        if (mEffectSprite != null && mIsAnimatedEffect) {
            // Reuses an animated effect sprite by loading the new sheet and animation. A static or
            // missing effect is rebuilt instead.
            mEffectSprite.setSpriteSheetWithFile(spriteSheetFilename);
            mEffectSprite.setAnimationWithFile(animFilename);
            reloadEffectOffset();
        } else {
            releaseEffect();
            initEffectWithSpriteSheetFile(spriteSheetFilename, animFilename);
        }
    }

    public void releaseEffect() {
        if (mEffectSprite != null) {
            // Delegates and actions are removed before detaching, so no callback or running action
            // outlives the sprite.
            mEffectSprite.removeAllDelegates();
            mEffectSprite.stopAllActions();
            mEffectSprite.removeFromParentAndCleanup(true);
        }
        mEffectSprite = null;
        mIsAnimatedEffect = false;
        mIsShowingEffect = false;
    }

    public boolean haveEffect() {
        if (mEffectSprite != null) {
            return true;
        }
        else {
            return false;
        }
    }


    public void setEffectAnimationName(String animName) {
        if (mEffectAnimName != null) {
            mEffectAnimName = null;
        }
        // Stored without playing it. The name is used by the next showEffect or
        // showEffectWithCount, and only for animated effects.
        mEffectAnimName = animName;
    }

    public void setEffectAnimationWithAction(String actionName, String dirName) {
        String animName = DCAnimatedSprite.getAnimationNameWithAction(actionName, dirName);
        setEffectAnimationName(animName);

    }

    public void setEffectOffsetInRatio(CGPoint offset) {
        mEffectOffsetRatio = offset;
        // Update
        if (mEffectSprite != null && mSprite != null) {
            CGSize size = mSprite.rect().size;
            // For a main sprite of 80 by 120 and a ratio of (0.5, -0.25), the pixel offset is (40,
            // -30) from the centre.
            CGPoint pixelOffset = CGPoint.make(
                    size.width * mEffectOffsetRatio.x,
                    size.height * mEffectOffsetRatio.y
            );

            CGPoint centerPoint = mSprite.centerPoint();
            mEffectSprite.setPosition(CGPoint.ccpAdd(centerPoint, pixelOffset));
        }
    }

    public void setEffectOffsetInPixel(CGPoint offset) {
        // Update
        if (mEffectSprite != null && mSprite != null) {
            CGSize size = mSprite.rect().size;
            // Converts to a ratio so the offset keeps its place when the sprite size changes. If
            // either sprite is missing, the offset is discarded rather than stored.
            CGPoint ratioOffset = CGPoint.make(offset.x / size.width, offset.y / size.height);
            setEffectOffsetInRatio(ratioOffset);
        }
    }

    public void reloadEffectOffset() {
        setEffectOffsetInRatio(mEffectOffsetRatio);
    }

    public void showEffect() {
        if (mEffectSprite != null) {
            // Stopping actions cancels a shrink started by hideEffect. Scale and rotation are then
            // reset so the effect shows at full size.
            mEffectSprite.stopAllActions();

            if (mIsShowingEffect == false) {
                //Update position
                reloadEffectOffset();

                mEffectSprite.setScale(1.0f);
                mEffectSprite.setRotation(0);

                // Play the animation file
                int repeatCount = 0;
                // Both branches behave the same way. Only an animated effect with a stored
                // animation name plays, here with a repeat count of 0.
                if (mIsAnimatedEffect & mEffectAnimName != null) {
                    //Set repeat count
                    mEffectSprite.playAnimation(mEffectAnimName, repeatCount);
                }
            } else {
                //Update position
                reloadEffectOffset();

                mEffectSprite.setScale(1.0f);
                mEffectSprite.setRotation(0);

                // Play the animation file
                if (mIsAnimatedEffect & mEffectAnimName != null) {
                    //Set repeat count = 0
                    mEffectSprite.playAnimation(mEffectAnimName, 0);
                }
            }

            mIsShowingEffect = true;
        }
    }

    /**
     * Show the effect with a repeat count.
     *
     * @param count the repeat count
     */
    public void showEffectWithCount(int count) {
        if (mEffectSprite != null) {
            mEffectSprite.stopAllActions();

            if (mIsShowingEffect == false) {
                //Update position
                reloadEffectOffset();

                mEffectSprite.setScale(1.0f);
                mEffectSprite.setRotation(0);

                // Play the animation file
                if (mIsAnimatedEffect & mEffectAnimName != null) {
                    //Set repeat count
                    mEffectSprite.playAnimation(mEffectAnimName, count);
                }
            } else {
                //Update position
                reloadEffectOffset();

                // Resets the near-zero scale that hideEffect leaves behind before the animation
                // plays again.
                mEffectSprite.setScale(1);
                mEffectSprite.setRotation(0);

                // Play the animation file
                if (mIsAnimatedEffect & mEffectAnimName != null) {
                    //Set repeat count
                    mEffectSprite.playAnimation(mEffectAnimName, count);
                }
            }

            mIsShowingEffect = true;
        }
    }

    public void hideEffect() {
        if (mEffectSprite != null) {
            //Stop previous animation and action
            mEffectSprite.stopAnimation();
            mEffectSprite.stopAllActions();

            //Update position
            reloadEffectOffset();

            //Show move out effect
            mEffectSprite.runAction(CCScaleTo.action(0.3f, 0.001f));
        }
        // The showing flag is cleared even when no effect sprite exists.
        mIsShowingEffect = false;
    }

    public boolean isShowingEffect() {
        return mIsShowingEffect;
    }

    public void dragStart(CGPoint touchOffset) {
        // The start position is recorded only for a new drag that begins while no restore is
        // running and the engine is not paused. The superclass drag start runs in every case.
        if (mIsRestoringPosition == false && mBIsDragging == false &&
                DCGraphicEngine.sharedManager().isPausing() == false) {
            // Store the current position
            mPositionBeforeDragging = mSprite.getPosition();
        }

        super.dragStart(touchOffset);
    }

    public void changeSprite(String filename) {
        setSpriteWithFile(filename);
        if (mSprite != null) {
            // The signal is dispatched only when setting the sprite produced a sprite.
            dispatchSignal(PrettyObjectSpriteChangeSignal, this, null);
        }
    }

    // Restore the pretty object to its position before dragging.
    public void restorePositionBeforeDragging() {
        if (mPositionBeforeDragging != null) {
            mIsRestoringPosition = true;
            // Slides back over 0.2 seconds with a back ease. The callback named
            // restorePositionBeforeDraggingDidFinish then clears the restoring flag. Nothing
            // happens if no drag position has been recorded.
            mSprite.runAction(
                    CCSequence.actions(
                            CCEaseBackIn.action(CCMoveTo.action(0.2f, CGPoint.make(mPositionBeforeDragging.x, mPositionBeforeDragging.y))),
                            CCCallFunc.action(this, "restorePositionBeforeDraggingDidFinish")
                    )
            );
        }
    }

    // Restore immediately.
    public void restorePositionBeforeDraggingImmediate() {
        // Jumps straight to the saved position. It does not stop a running restore animation or
        // clear the restoring flag.
        mSprite.setPosition(mPositionBeforeDragging);
    }

    // Called after restoring process is finished.
    public void restorePositionBeforeDraggingDidFinish() {
        mIsRestoringPosition = false;
    }

    public boolean canDrag() {
        if (mIsRestoringPosition == false && DCGraphicEngine.sharedManager().isPausing() == false) {
            return super.canDrag();
        } else return false;
    }

    public Signal spriteChangeSignal() {
        return getSignal(PrettyObjectSpriteChangeSignal);
    }

    // ==================== Process ====================
    // Removes graphic components of the object
    public void remove() {
        // Remove the effect sprite
        releaseEffect();

        // Remove the sprite
        releaseSprite();

        // Dispatch the remove signal
        dispatchSignal(PrettyObjectRemoveSignal, this, null);

        // Remove all signals registered by the object
        removeAllSignal();
    }

    public Signal removeSignal() {
        return getSignal(PrettyObjectRemoveSignal);
    }
}
