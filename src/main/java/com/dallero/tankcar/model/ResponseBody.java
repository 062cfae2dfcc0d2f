package com.dallero.tankcar.model;

import java.util.List;

/**
 * The reply of every cloud call. A status of 1 means success; size is the total the query matches.
 */
public class ResponseBody {
	private int status;
	private List<ScriptData> scripts;
	private int size;

	public int getStatus() {
		return status;
	}

	public List<ScriptData> getScripts() {
		return scripts;
	}

	public int getSize() {
		return size;
	}
}
