// Stand-in for cocos2d-android (not the real engine): the scene-graph node. Children sorted by z,
// tags, transform (position, anchor, scale, rotation), visibility, content size, lifecycle
// (onEnter/onExit/cleanup), actions and named schedules. A node's actions and schedules run only
// while it is running in the scene and not paused. visit() draws onto the Canvas that
// CCGLSurfaceView is drawing (if any); the GL10 argument is only passed on and may be null.
package org.cocos2d.nodes;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.actions.CCActionManager;
import org.cocos2d.actions.CCScheduler;
import org.cocos2d.actions.base.CCAction;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class CCNode {
	private static final int kCCNodeTagInvalid = -1;

	protected List<CCNode> children_ = new CopyOnWriteArrayList<CCNode>();
	protected CCNode parent_;
	protected int tag_ = kCCNodeTagInvalid;
	protected int zOrder_;
	protected CGPoint position_ = CGPoint.zero();
	protected CGPoint anchorPoint_ = CGPoint.zero();
	protected CGPoint anchorPointInPixels_ = CGPoint.zero();
	protected CGSize contentSize_ = CGSize.zero();
	protected float scaleX_ = 1, scaleY_ = 1;
	protected float rotation_;
	protected boolean visible_ = true;
	protected boolean isRunning_;
	protected boolean isRelativeAnchorPoint_ = true;
	private boolean paused_;

	public CCNode() {}

	// ---- children ----

	public CCNode addChild(CCNode child) {
		return addChild(child, child.zOrder_, child.tag_);
	}

	public CCNode addChild(CCNode child, int z) {
		return addChild(child, z, child.tag_);
	}

	public CCNode addChild(CCNode child, int z, int tag) {
		// no check that the child has no parent yet (the engine only asserts it): a node added
		// twice stands in both child lists, its parent the last one
		child.tag_ = tag;
		insertChild(child, z);
		child.parent_ = this;
		if (isRunning_) child.onEnter();
		return this;
	}

	private void insertChild(CCNode child, int z) {
		child.zOrder_ = z;
		int i = 0;
		while (i < children_.size() && children_.get(i).zOrder_ <= z) i++;
		children_.add(i, child);
	}

	public void reorderChild(CCNode child, int z) {
		if (children_.remove(child)) insertChild(child, z);
	}

	public List<CCNode> getChildren() {
		return children_;
	}

	public CCNode getChildByTag(int tag) {
		for (CCNode c : children_) {
			if (c.tag_ == tag) return c;
		}
		return null;
	}

	public CCNode getChild(int tag) {
		return getChildByTag(tag);
	}

	public CCNode getParent() {
		return parent_;
	}

	public void removeChild(CCNode child, boolean cleanup) {
		if (child == null || !children_.contains(child)) return;
		if (isRunning_) child.onExit();
		if (cleanup) child.cleanup();
		child.parent_ = null;
		children_.remove(child);
	}

	public void removeChild(int tag, boolean cleanup) {
		removeChildByTag(tag, cleanup);
	}

	public void removeChildByTag(int tag, boolean cleanup) {
		removeChild(getChildByTag(tag), cleanup);
	}

	public void removeAllChildren(boolean cleanup) {
		for (CCNode c : children_) removeChild(c, cleanup);
	}

	public void removeFromParentAndCleanup(boolean cleanup) {
		if (parent_ != null) parent_.removeChild(this, cleanup);
	}

	// ---- lifecycle ----

	public void onEnter() {
		for (CCNode c : children_) c.onEnter();
		paused_ = false;
		isRunning_ = true;
	}

	public void onExit() {
		isRunning_ = false;
		for (CCNode c : children_) c.onExit();
	}

	/** Stops this node's actions and schedules, and those of its children. */
	public void cleanup() {
		stopAllActions();
		CCScheduler.sharedScheduler().unscheduleAllSelectors(this);
		for (CCNode c : children_) c.cleanup();
	}

	public boolean isRunning() {
		return isRunning_;
	}

	/** True while the node's actions and schedules should run. */
	public boolean isActive() {
		return isRunning_ && !paused_;
	}

	public void pauseSchedulerAndActions() {
		paused_ = true;
	}

	public void resumeSchedulerAndActions() {
		paused_ = false;
	}

	// ---- actions and schedules ----

	public CCAction runAction(CCAction action) {
		CCActionManager.sharedManager().addAction(action, this);
		return action;
	}

	public void stopAllActions() {
		CCActionManager.sharedManager().removeAllActions(this);
	}

	public void stopAction(CCAction action) {
		CCActionManager.sharedManager().removeAction(action);
	}

	public void stopAction(int tag) {
		CCActionManager.sharedManager().removeAction(this, tag);
	}

	public int numberOfRunningActions() {
		return CCActionManager.sharedManager().numberOfRunningActions(this);
	}

	/** Calls the public/protected/private method {@code selector(float dt)} of this node every frame. */
	public void schedule(String selector) {
		schedule(selector, 0);
	}

	/** Calls {@code selector(float dt)} every {@code interval} seconds with the time elapsed since the last call. */
	public void schedule(String selector, float interval) {
		CCScheduler.sharedScheduler().schedule(this, selector, interval);
	}

	public void unschedule(String selector) {
		CCScheduler.sharedScheduler().unschedule(this, selector);
	}

	// ---- transform ----

	public void setPosition(CGPoint p) {
		position_ = CGPoint.make(p.x, p.y);
	}

	public void setPosition(float x, float y) {
		position_ = CGPoint.make(x, y);
	}

	public CGPoint getPosition() {
		return CGPoint.make(position_.x, position_.y);
	}

	public void setAnchorPoint(CGPoint p) {
		anchorPoint_ = CGPoint.make(p.x, p.y);
		updateAnchorInPixels();
	}

	public void setAnchorPoint(float x, float y) {
		setAnchorPoint(CGPoint.make(x, y));
	}

	public CGPoint getAnchorPoint() {
		return CGPoint.make(anchorPoint_.x, anchorPoint_.y);
	}

	private void updateAnchorInPixels() {
		anchorPointInPixels_ = CGPoint.make(contentSize_.width * anchorPoint_.x, contentSize_.height * anchorPoint_.y);
	}

	public void setContentSize(CGSize s) {
		contentSize_ = CGSize.make(s.width, s.height);
		updateAnchorInPixels();
	}

	public void setContentSize(float w, float h) {
		setContentSize(CGSize.make(w, h));
	}

	public CGSize getContentSize() {
		return CGSize.make(contentSize_.width, contentSize_.height);
	}

	public void setScale(float s) {
		scaleX_ = s;
		scaleY_ = s;
	}

	public float getScale() {
		return scaleX_;
	}

	public void setScaleX(float s) {
		scaleX_ = s;
	}

	public float getScaleX() {
		return scaleX_;
	}

	public void setScaleY(float s) {
		scaleY_ = s;
	}

	public float getScaleY() {
		return scaleY_;
	}

	/** Degrees, clockwise. */
	public void setRotation(float r) {
		rotation_ = r;
	}

	public float getRotation() {
		return rotation_;
	}

	public void setVisible(boolean v) {
		visible_ = v;
	}

	public boolean getVisible() {
		return visible_;
	}

	public void setTag(int tag) {
		tag_ = tag;
	}

	public int getTag() {
		return tag_;
	}

	public int getZOrder() {
		return zOrder_;
	}

	/** Affine {a, b, c, d, tx, ty}: x' = a*x + c*y + tx, y' = b*x + d*y + ty (node to parent). */
	private float[] nodeToParentTransform() {
		double r = Math.toRadians(-rotation_);
		float cos = (float) Math.cos(r), sin = (float) Math.sin(r);
		float a = cos * scaleX_, b = sin * scaleX_, c = -sin * scaleY_, d = cos * scaleY_;
		float px = position_.x, py = position_.y;
		if (!isRelativeAnchorPoint_) {
			px += anchorPointInPixels_.x;
			py += anchorPointInPixels_.y;
		}
		float ax = anchorPointInPixels_.x, ay = anchorPointInPixels_.y;
		return new float[] { a, b, c, d, px - a * ax - c * ay, py - b * ax - d * ay };
	}

	private float[] nodeToWorldTransform() {
		float[] t = nodeToParentTransform();
		for (CCNode p = parent_; p != null; p = p.parent_) {
			t = concat(p.nodeToParentTransform(), t);
		}
		return t;
	}

	// m applied after t
	private static float[] concat(float[] m, float[] t) {
		return new float[] { m[0] * t[0] + m[2] * t[1], m[1] * t[0] + m[3] * t[1],
				m[0] * t[2] + m[2] * t[3], m[1] * t[2] + m[3] * t[3],
				m[0] * t[4] + m[2] * t[5] + m[4], m[1] * t[4] + m[3] * t[5] + m[5] };
	}

	public CGPoint convertToNodeSpace(float x, float y) {
		float[] t = nodeToWorldTransform();
		float det = t[0] * t[3] - t[1] * t[2];
		if (det == 0) return CGPoint.zero();
		float dx = x - t[4], dy = y - t[5];
		return CGPoint.make((t[3] * dx - t[2] * dy) / det, (-t[1] * dx + t[0] * dy) / det);
	}

	public CGPoint convertToNodeSpace(CGPoint p) {
		return convertToNodeSpace(p.x, p.y);
	}

	/** The touch (view coordinates, y down) in this node's space. */
	public CGPoint convertTouchToNodeSpace(MotionEvent event) {
		return convertToNodeSpace(CCDirector.sharedDirector().convertToGL(CGPoint.make(event.getX(), event.getY())));
	}

	/** The touch in this node's space, relative to the anchor point. */
	public CGPoint convertTouchToNodeSpaceAR(MotionEvent event) {
		CGPoint p = convertTouchToNodeSpace(event);
		return CGPoint.make(p.x - anchorPointInPixels_.x, p.y - anchorPointInPixels_.y);
	}

	// ---- drawing ----

	/** Draws this node and its children (z < 0 below it, the rest above) if visible. */
	public void visit(GL10 gl) {
		if (!visible_) return;
		Canvas canvas = CCGLSurfaceView.currentCanvas();
		if (canvas != null) {
			canvas.save();
			float[] t = nodeToParentTransform();
			Matrix m = new Matrix();
			m.setValues(new float[] { t[0], t[2], t[4], t[1], t[3], t[5], 0, 0, 1 });
			canvas.concat(m);
		}
		boolean drawn = false;
		for (CCNode c : children_) {
			if (!drawn && c.zOrder_ >= 0) {
				draw(gl);
				drawn = true;
			}
			c.visit(gl);
		}
		if (!drawn) draw(gl);
		if (canvas != null) canvas.restore();
	}

	/** Draws this node's own content in its local space (y up); a plain node draws nothing. */
	public void draw(GL10 gl) {}
}
