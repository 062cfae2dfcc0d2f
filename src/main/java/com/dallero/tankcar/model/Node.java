package com.dallero.tankcar.model;

/**
 * A node of a lesson's expected link, read by Gson from chapter.txt. Nodes are equal when
 * character, type and value match, so a node built by ProgramManager matches one from the file.
 */
public class Node {
	private int character;
	private int type;
	private int value;

	public Node() {
	}

	public Node(int character, int type) {
		this.character = character;
		this.type = type;
	}

	public int getCharacter() {
		return character;
	}

	public int getType() {
		return type;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Node)) {
			return false;
		}
		Node node = (Node) o;
		return character == node.character && type == node.type && value == node.value;
	}

	@Override
	public int hashCode() {
		return (31 * character + type) * 31 + value;
	}
}
