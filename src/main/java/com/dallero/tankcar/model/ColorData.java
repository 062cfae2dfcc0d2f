/*
 * Holds red, green and blue as Java bytes, so 200 reads back as -56.
 */
package com.dallero.tankcar.model;

public class ColorData {
	public byte mR;
	public byte mG;
	public byte mB;

	public ColorData(byte r, byte g, byte b) {
		mR = r;
		mG = g;
		mB = b;
	}
}
