/*
 * One toggleable dot, off by default, drawn at the canvas origin after the caller translates
 * there.
 */
package com.dallero.tankcar.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class Eye {
	private static final int mDisableEyeColor= Color.parseColor("#3f5465");
	private boolean enable;
	
	public void setEnable(boolean enable) {
		this.enable = enable;
	}
	
	public boolean isEnable() {
		return enable;
	}
 	public void draw(Canvas canvas, Paint paint, float eyeRadius) {
 		if (!enable) {
 			// Overrides the caller's paint color only when disabled; enabled eyes keep whatever
 			// color the caller set.
 			paint.setColor(mDisableEyeColor);
 		}
		canvas.drawCircle(0, 0, eyeRadius, paint);
	}
}
