/*
 * Caches display size, density and scaled density from an Activity in static fields, then converts
 * dp to pixels and pixels to sp and bolds substrings of a text. init must run first; before it
 * every getter returns 0 and dip2px returns 0 for any input.
 */
package com.dallero.tankcar.util;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtils {
	// 屏幕宽度、高度
	private static int mScreenW, mScreenH;
	// 屏幕密度
	private static float mScreenDensity;
	// 屏幕的缩放值
	private static float sFontScale;

	public static void init(Activity activity) {
		WindowManager wm = activity.getWindowManager();
		DisplayMetrics metric = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metric);
		mScreenW = metric.widthPixels;
		mScreenH = metric.heightPixels;
		mScreenDensity = metric.density;
		Resources res = activity.getResources();
		// fontScale
		sFontScale = res.getDisplayMetrics().scaledDensity;

	}

	public static int getScreenW() {
		return mScreenW;
	}

	public static float getDensity() {
		return mScreenDensity;
	}

	public static float getFontScale() {
		return sFontScale;
	}

	public static int getScreenH() {
		return mScreenH;
	}

	/**
	 * dip转pix根据屏幕密度分辨率
	 * 
	 * @param dipValue
	 */
	public static int dip2px(float dipValue) {
		// Adding 0.5 rounds to the nearest pixel: at density 1.5, 15 dp gives 22.5 + 0.5 = 23 px.
		return (int) (dipValue * mScreenDensity + 0.5f);
	}

	/**
	 * pix转sp根据字体缩放值
	 * 
	 * @param pxValue
	 */
	public static float px2sp(float pxValue) {
		// Adding 0.5 before the int cast rounds to the nearest sp; a zero font scale gives
		// Integer.MAX_VALUE.
		return (int) (pxValue / sFontScale + 0.5f);
	}
	
	public static SpannableString getSpannableString(String string,
			String... spanStrings) {

		SpannableString spannableString = new SpannableString(string);
		int start;
		for (String span : spanStrings) {
			// Only the first occurrence of each span string is bolded, and every span string must
			// occur in string, since indexOf returns -1 otherwise.
			start = string.indexOf(span);
			StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
			spannableString.setSpan(styleSpan, start, span.length() + start,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return spannableString;
	}
}
