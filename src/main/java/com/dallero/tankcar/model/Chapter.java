package com.dallero.tankcar.model;

import java.util.List;

/**
 * A story chapter, read by Gson from assets/chapter.txt. Ids are 0-based and equal the list index.
 */
public class Chapter {
	private int id;
	private String title;
	private List<Level> levels;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public List<Level> getLevels() {
		return levels;
	}
}
