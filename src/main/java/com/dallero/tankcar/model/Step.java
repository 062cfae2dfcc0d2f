/*
 * Describes one step with a title, tip text, tip picture names, a character, conditions, the
 * allowed operations, an ordered list of keys and an item map. Its queries walk the operations
 * list, so setOperations must be called first, and checkSuccessed also needs setKeys. checkLinked
 * and checkCondition answer from the first matching operation, but checkConditionNum answers from
 * the last match.
 */
package com.dallero.tankcar.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class Step {
	private int id;
	private String title;
	private String tip;
	private ArrayList<String> tipPics;
	private int currentCharacter;
	private ArrayList<Integer> conditions;
	private ArrayList<Operation> mOperations;
	private ArrayList<Integer> keys;
	private HashMap<Integer, ArrayList<Integer>> items;

	public ArrayList<String> getTipPics() {
		return tipPics;
	}

	public void setTipPics(ArrayList<String> tipPics) {
		this.tipPics = tipPics;
	}

	public Step(int id) {
		super();
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public int getCurrentCharacter() {
		return currentCharacter;
	}

	public void setCurrentCharacter(int currentCharacter) {
		this.currentCharacter = currentCharacter;
	}

	public ArrayList<Integer> getConditions() {
		return conditions;
	}

	public void setConditions(ArrayList<Integer> conditions) {
		this.conditions = conditions;
	}

	public ArrayList<Operation> getOperations() {
		return mOperations;
	}

	public void setOperations(ArrayList<Operation> operations) {
		this.mOperations = operations;
	}

	public void setKeys(ArrayList<Integer> keys) {
		this.keys = keys;
	}

	public HashMap<Integer, ArrayList<Integer>> getItems() {
		return items;
	}

	public void setItems(HashMap<Integer, ArrayList<Integer>> items) {
		this.items = items;
	}

	/**
	 * Counts operations whose next node has the same character and type as node. It does not call
	 * equals, so separate Node objects with those two values all count.
	 */
	public int getNodeUsedTimes(Node node) {
		int result = 0;
		for (Operation operation : mOperations) {
			if (operation.getNextNode().getCharacter() == node.getCharacter()
					&& operation.getNextNode().getType() == node.getType()) {
				result++;
			}
		}
		return result;
	}

	/**
	 * Logs both nodes and the test result for every operation visited, and stops at the first
	 * operation whose pair matches.
	 */
	public boolean checkLinked(Node currentNode, Node nextNode) {
		boolean result = false;
		for (Operation operation : mOperations) {
			Log.i("test", "node1" + currentNode + "|"
					+ currentNode.getCharacter() + "|" + currentNode.getType()
					+ "|" + currentNode.getValue());
			Log.i("test", "node2" + nextNode + "|" + nextNode.getCharacter()
					+ "|" + nextNode.getType() + "|" + nextNode.getValue());
			Log.i("test",
					operation.checkLinked(currentNode, nextNode)
							+ "operation.checkLinked(node1, node2)");
			if (operation.checkLinked(currentNode, nextNode)) {
				result = true;
				break;
			}
		}
		return result;
	}

	public boolean checkCondition(Node currentNode, Node nextNode, int condition) {
		boolean result = false;
		for (Operation operation : mOperations) {
			if (operation.getCurrentNode().equals(currentNode)
					&& operation.getNextNode().equals(nextNode)) {
				result = operation.checkCondition(condition);
				break;
			}
		}
		return result;
	}

	/**
	 * There is no break, so a later operation with the same pair overrides an earlier one; returns
	 * 0 when none match.
	 */
	public int checkConditionNum(Node currentNode, Node nextNode) {
		int result = 0;
		for (Operation operation : mOperations) {
			if (operation.getCurrentNode().equals(currentNode)
					&& operation.getNextNode().equals(nextNode)) {
				result = operation.checkConditionNum();
			}
		}
		return result;
	}

	/**
	 * Order matters: keys [2, 5] accept results [2, 5] but reject [5, 2]. A length mismatch
	 * returns false before any element is compared.
	 */
	public boolean checkSuccessed(ArrayList<Integer> results) {
		boolean result = false;
		if (results.size() == keys.size()) {
			for (int i = 0; i < keys.size(); i++) {
				if (keys.get(i).intValue() != results.get(i).intValue()) {
					return false;
				}
			}
			return true;
		}
		return result;
	}
}
