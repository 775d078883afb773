package com.zenvavio.workspace.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The slider label. A band of the glow colour crosses its grey text at the shimmer position, a
 * share of the width that UnlockAnimator moves; a negative position shows no band.
 */
public class UnlockView extends TextView {

	private int glowColor = Color.WHITE;
	private float shimmerPosition = -1.0f;

	public UnlockView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGlowColor(int glowColor) {
		this.glowColor = glowColor;
		refresh();
	}

	public void setShimmerPosition(float shimmerPosition) {
		this.shimmerPosition = shimmerPosition;
		refresh();
	}

	public void refresh() {
		int width = getWidth();
		if (this.shimmerPosition < 0.0f || width == 0) {
			getPaint().setShader(null);
		} else {
			float center = this.shimmerPosition * width;
			float band = width / 4.0f;
			int textColor = getCurrentTextColor();
			getPaint().setShader(new LinearGradient(center - band, 0, center + band, 0,
					new int[] { textColor, this.glowColor, textColor }, null, Shader.TileMode.CLAMP));
		}
		invalidate();
	}
}
