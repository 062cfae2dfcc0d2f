package com.dallero.tankcar.model;

import java.util.List;

/**
 * A level of a chapter, read by Gson from assets/chapter.txt. Ids are 0-based and contiguous.
 */
public class Level {
	private int id;
	private String title;
	private String brief;
	private List<Step> steps;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getBrief() {
		return brief;
	}

	public List<Step> getSteps() {
		return steps;
	}
}
