package com.dallero.tankcar.model;

/**
 * One row of the condition and sound lists: an icon, its text and the row's state.
 */
public class ConditionDate {
	private int drawableId;
	private String condition;
	private boolean select;
	private boolean disable;

	public ConditionDate(int drawableId, String condition) {
		this.drawableId = drawableId;
		this.condition = condition;
	}

	public int getDrawableId() {
		return drawableId;
	}

	public String getCondition() {
		return condition;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public boolean isDisable() {
		return disable;
	}

	public void setDisable(boolean disable) {
		this.disable = disable;
	}
}
