/*
 * Holds a single beat value, with no behaviour of its own.
 */
package com.dallero.tankcar.model;

public class SoundData {
	public int beat;
}
