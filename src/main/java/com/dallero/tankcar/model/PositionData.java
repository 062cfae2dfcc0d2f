/*
 * Plain mutable holder for one x,y point as floats.
 */
package com.dallero.tankcar.model;

public class PositionData {
	public float x;
	public float y;
}
