/*
 * Holds x,y floats, character, type and id ints, and an attached Object.
 */
package com.dallero.tankcar.model;

public class ProgramData {
	public float x;
	public float y;
	public int character;
	public int type;
	public int id;
	public Object object;
}
