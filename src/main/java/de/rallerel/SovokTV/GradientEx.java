/*
 * Builds a left-to-right linear gradient rectangle with rounded corners; SetTransparency maps
 * 0–100 percent to alpha, e.g. 25 gives 255 - 63 = 192, and returns the drawable for chaining.
 */
package de.rallerel.SovokTV;

import android.graphics.drawable.GradientDrawable;

public class GradientEx extends GradientDrawable {
	public GradientEx(int[] colors, int radius) {
		super(Orientation.LEFT_RIGHT, colors);

		setShape(GradientDrawable.RECTANGLE);
		setGradientType(GradientDrawable.LINEAR_GRADIENT);
		setCornerRadius(radius);
	}

	public GradientEx SetTransparency(int percent) {
		setAlpha(255 - percent*255/100);
		return this;
	}
}
