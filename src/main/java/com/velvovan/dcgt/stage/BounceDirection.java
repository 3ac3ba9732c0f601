/*
 * Names five bounce movement states: up, still, down, left and right.
 */
package com.velvovan.dcgt.stage;

/* enumeration BounceDirection */
public enum BounceDirection
{
	BounceDirectionGoingUp,
	BounceDirectionStayingStill,
	BounceDirectionGoingDown,
	BounceDirectionGoingLeft,
	BounceDirectionGoingRight
}
