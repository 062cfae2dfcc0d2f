/*
 * Ties a current node to a next node with a list of condition codes, which Step scans to answer
 * link and condition queries. setConditions must be called before checkCondition or
 * checkConditionNum.
 */
package com.dallero.tankcar.model;

import java.util.ArrayList;

public class Operation {
	private Node mCurrentNode;
	private Node mNextNode;
	private ArrayList<Integer> conditions;

	public Node getCurrentNode() {
		return mCurrentNode;
	}

	public void setCurrentNode(Node currentNode) {
		this.mCurrentNode = currentNode;
	}

	public Node getNextNode() {
		return mNextNode;
	}

	public void setNextNode(Node nextNode) {
		this.mNextNode = nextNode;
	}

	public ArrayList<Integer> getConditions() {
		return conditions;
	}

	public void setConditions(ArrayList<Integer> conditions) {
		this.conditions = conditions;
	}

	protected boolean checkLinked(Node currentNode, Node nextNode) {
		return currentNode.equals(mCurrentNode) && nextNode.equals(mNextNode);
	}

	/**
	 * contains autoboxes the int, so matching is by value rather than by Integer identity.
	 */
	protected boolean checkCondition(int condition) {
		return conditions.contains(condition);
	}

	public int checkConditionNum() {
		return conditions.size();
	}
}
