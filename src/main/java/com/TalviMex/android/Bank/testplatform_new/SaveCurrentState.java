/*
 * Holds one saved state entry: a section label, an attempt text, an image resource id, and six
 * integer counters, each with a plain getter and setter. No method derives one field from another,
 * so each value reads back exactly as it was last set.
 */
package com.TalviMex.android.Bank.testplatform_new;

public class SaveCurrentState {

	/**
	 * Both strings start empty, so their getters return "" until a setter is called.
	 */
	private String section = "";
	private String attempt = "";
	int not_answer_string, not_answered, answered, not_visited, mark_as_review, mark_ans_review;

	public int getNot_answer_string() {
		return not_answer_string;
	}

	public void setNot_answer_string(int not_answer_string) {
		this.not_answer_string = not_answer_string;
	}

	public int getNot_answered() {
		return not_answered;
	}

	public void setNot_answered(int not_answered) {
		this.not_answered = not_answered;
	}

	public int getAnswered() {
		return answered;
	}

	public void setAnswered(int answered) {
		this.answered = answered;
	}

	public int getNot_visited() {
		return not_visited;
	}

	public void setNot_visited(int not_visited) {
		this.not_visited = not_visited;
	}

	public int getMark_as_review() {
		return mark_as_review;
	}

	public void setMark_as_review(int mark_as_review) {
		this.mark_as_review = mark_as_review;
	}

	public int getMark_ans_review() {
		return mark_ans_review;
	}

	public void setMark_ans_review(int mark_ans_review) {
		this.mark_ans_review = mark_ans_review;
	}

	/**
	 * 0 is the default and stands for no image set.
	 */
	private int resId = 0;

	/**
	 * Despite its name, this sets the value that getSectionName returns.
	 */
	public void setSectionNumber(String section) {
		this.section = section;
	}

	public String getSectionName() {
		return this.section;
	}

	public void setAttempt(String attempt) {
		this.attempt = attempt;
	}

	public String getAttempt() {
		return this.attempt;
	}

	public void setImage(int image) {
		this.resId = image;
	}

	public int getImage() {
		return this.resId;
	}
}
