package com.velvovan.dcgraphicengine;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

/**
 * A DCRectMask is a sprite that clips its children to a rectangular
 * region using the OpenGL scissor test.
 *
 * The resulting clipping region is always axis aligned.
 */
public class DCRectMask extends DCSprite {

	public CGRect clippingRegionInNodeCoordinates;
	public CGRect scissorRegion;

	/**
	 * Returns the clipping region for this mask in Node Coordinates.
	 * @return The clipping region for this mask in node space.
	 */
	public CGRect clippingRegion() {
		return clippingRegionInNodeCoordinates;
	}

	/**
	 * Sets the clipping region for this mask in Node Coordinates,
	 * moving and resizing the node to match it.
	 * @param region The desired clipping region
	 */
	public void setClippingRegion(CGRect region) {
		// The node-space rectangle is kept so setScale can recompute the screen-space region.
		clippingRegionInNodeCoordinates = region;
		setPosition(clippingRegionInNodeCoordinates.origin);
		setContentSize(clippingRegionInNodeCoordinates.size);
		CCDirector director = CCDirector.sharedDirector();
		CGSize size = director.winSize();
		// For orientation 2 the axes are swapped: for a 480-wide window and region (10, 20, 100,
		// 50), origin becomes (20, 480-100-10 = 370) and size (50, 100).
		switch (director.getDeviceOrientation()) {
		case 2:
			region = CGRect.make(region.origin.y, size.width
					- region.size.width - region.origin.x,
					region.size.height, region.size.width);
			break;
		default:
			break;

		}
		// The scissor box is in pixels, so node-space values are multiplied by this node's scale.
		scissorRegion = CGRect.make(region.origin.x * scaleX_,
				region.origin.y * scaleY_, region.size.width * scaleX_,
				region.size.height * scaleY_);
	}

	/**
	 * Rescaling changes the pixel extent of the scissor box, so the region is recomputed.
	 */
	@Override
	public void setScale(float v) {
		super.setScale(v);
		setClippingRegion(clippingRegionInNodeCoordinates);
	}

	@Override
	public void visit(GL10 gl) {
		/*
		 * Push current matrices onto stack
		 */
		gl.glPushMatrix();

		/*
		 * Enable scissor clipping to the region
		 */
		gl.glEnable(GL10.GL_SCISSOR_TEST);
		// glScissor takes integer pixels; rounding avoids a one-pixel shrink from truncation.
		gl.glScissor(Math.round(scissorRegion.origin.x),
				Math.round(scissorRegion.origin.y),
				Math.round(scissorRegion.size.width),
				Math.round(scissorRegion.size.height));

		// Children drawn here are clipped; scissor is disabled afterwards so later drawing is
		// unaffected.
		super.visit(gl);

		/*
		 * Disable clipping and pop matrices off stack
		 */
		gl.glDisable(GL10.GL_SCISSOR_TEST);
		gl.glPopMatrix();
	}
}
