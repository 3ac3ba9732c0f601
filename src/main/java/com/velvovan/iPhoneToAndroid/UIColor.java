package com.velvovan.iPhoneToAndroid;

import android.graphics.Color;

/**
 * A colour value, held as an Android ARGB int.
 */
public class UIColor {

	private final int mColor;

	public static UIColor whiteColor() {
		return new UIColor(Color.WHITE);
	}

	private UIColor(int color) {
		mColor = color;
	}

	/**
	 * Copies the colour value; a null color throws NullPointerException.
	 */
	public UIColor(UIColor color) {
		this(color.mColor);
	}
}
