/*
 * Pairs an int array of eye states with a colorH value.
 */
package com.dallero.tankcar.model;

public class EyeData {
	public int[] eyes;// 0休眠，1半眨眼 2闭眼
	public int colorH;
}
