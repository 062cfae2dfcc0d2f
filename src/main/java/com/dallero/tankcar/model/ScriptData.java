package com.dallero.tankcar.model;

/**
 * A cloud script. scriptContent is the JSON text of the node list that CloudManager writes.
 */
public class ScriptData {
	private int scriptId;
	private String shareId;
	private String scriptContent;
	private String name;
	private String des;
	private int downloadTimes;
	private String img;

	public int getScriptId() {
		return scriptId;
	}

	public String getShareId() {
		return shareId;
	}

	public String getScriptContent() {
		return scriptContent;
	}

	public String getName() {
		return name;
	}

	public String getDes() {
		return des;
	}

	public int getDownloadTimes() {
		return downloadTimes;
	}

	public String getImg() {
		return img;
	}
}
