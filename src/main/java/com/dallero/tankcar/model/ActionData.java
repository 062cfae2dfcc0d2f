/*
 * Holds one transition between two node ids, with an id, a type and a float value; the CON_
 * constants name the kinds of switching condition.
 */
package com.dallero.tankcar.model;

public class ActionData {
	public int id;
	public int type;
	public float value;
	public int fromNodeId;
	public int toNodeId;
	public static final int CON_AUTO = 0;// 无条件切换，顺接
	public static final int CON_NOW = 1;// 当前条件
	public static final int CON_DOWNBTN = 2;// 手机主机按下
	public static final int CON_WAIT = 3;// 延时
	public static final int CON_RANWAIT = 4;// 延时范围
	public static final int CON_OBS = 5;// 障碍物
	public static final int CON_RANLINK = 6;// 随机切换
}
