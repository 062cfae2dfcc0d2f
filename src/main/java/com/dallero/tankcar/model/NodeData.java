/*
 * Holds the properties of one node: an int id in s_name, a position, a state type, a flag, six
 * float values and a String value6, plus a list of condition entries. Everything goes through
 * getters and setters with no logic. The condition list stays null until it is set and is returned
 * without copying.
 */
package com.dallero.tankcar.model;

import java.util.ArrayList;

/**
 * 节点对应的属性
 * 
 */
public class NodeData {

	private int s_name;// 唯一id

	private float s_px;// 位置
	private float s_py;

	private int s_stateType;// 属性类型
	private int s_flag;// 对应function中的旗帜标识

	private float value1;// 属性1
	private float value2;// 属性2
	private float value3;// 属性3
	private float value4;// 属性4
	private float value5;// 属性5
	private float value7;// 属性7
	private String value6; // 属性6

	public float getValue7() {
		return value7;
	}

	/**
	 * Unlike setValue1 to setValue5, this setter takes a float, so value7 can hold fractions.
	 */
	public void setValue7(float value7) {
		this.value7 = value7;
	}

	public float getS_px() {
		return s_px;
	}

	/**
	 * Takes an int though the field is a float, so positions set here are whole numbers; the same
	 * holds for setS_py and for setValue1 to setValue5.
	 */
	public void setS_px(int s_px) {
		this.s_px = s_px;
	}

	public float getS_py() {
		return s_py;
	}

	public void setS_py(int s_py) {
		this.s_py = s_py;
	}

	public int getS_name() {
		return s_name;
	}

	public void setS_name(int s_name) {
		this.s_name = s_name;
	}

	public int getS_stateType() {
		return s_stateType;
	}

	public void setS_stateType(int s_stateType) {
		this.s_stateType = s_stateType;
	}

	public int getS_flag() {
		return s_flag;
	}

	public void setS_flag(int s_flag) {
		this.s_flag = s_flag;
	}

	public float getValue1() {
		return value1;
	}

	public void setValue1(int value1) {
		this.value1 = value1;
	}

	public float getValue2() {
		return value2;
	}

	public void setValue2(int value2) {
		this.value2 = value2;
	}

	public float getValue3() {
		return value3;
	}

	public void setValue3(int value3) {
		this.value3 = value3;
	}

	public float getValue4() {
		return value4;
	}

	public void setValue4(int value4) {
		this.value4 = value4;
	}

	public float getValue5() {
		return value5;
	}

	public void setValue5(int value5) {
		this.value5 = value5;
	}

	public String getValue6() {
		return value6;
	}

	public void setValue6(String value6) {
		this.value6 = value6;
	}

	private ArrayList<SConditionArrayBean> s_conditionArray;

	public ArrayList<SConditionArrayBean> getS_conditionArray() {
		return s_conditionArray;
	}

	public void setS_conditionArray(
			ArrayList<SConditionArrayBean> s_conditionArray) {
		this.s_conditionArray = s_conditionArray;
	}

	/**
	 * This is a static nested class, so entries can be created without a NodeData. Each holds
	 * start and next ints, a type, c_flay and a float value.
	 */
	public static class SConditionArrayBean {
		private int c_startName;
		private int c_nextName;
		private int c_type;
		private int c_flay;
		private float value;

		public int getC_startName() {
			return c_startName;
		}

		public void setC_startName(int c_startName) {
			this.c_startName = c_startName;
		}

		public int getC_nextName() {
			return c_nextName;
		}

		public void setC_nextName(int c_nextName) {
			this.c_nextName = c_nextName;
		}

		public int getC_type() {
			return c_type;
		}

		public void setC_type(int c_type) {
			this.c_type = c_type;
		}

		public int getC_flay() {
			return c_flay;
		}

		public void setC_flay(int c_flay) {
			this.c_flay = c_flay;
		}

		public float getValue() {
			return value;
		}

		public void setValue(float value) {
			this.value = value;
		}
	}
}
