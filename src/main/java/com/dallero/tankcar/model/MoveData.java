/*
 * Plain holder for left and right speeds, a distance and a rotation.
 */
package com.dallero.tankcar.model;

/**
 * 移动、转向数据
 * 
 */
public class MoveData {
	public int leftSpeed;
	public int rightSpeed;
	public int distance;
	public int rotation;
}
