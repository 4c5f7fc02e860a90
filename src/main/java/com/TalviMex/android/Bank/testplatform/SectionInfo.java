/*
 * Holds one section's name, question count, correct mark and negative mark, all as strings.
 * MultiSectionAdapter reads them through these getters and passes them straight to its text views.
 */
package com.TalviMex.android.Bank.testplatform;

public class SectionInfo {

	String name;
	String quesCount;
	String correctMark;
	String negativeMark;

	public void setSectionName(String secName) {
		// Read back through getSectionName; until it is set, the field is null.
		this.name = secName;
	}

	public void setQuesCount(String quesCount) {
		this.quesCount = quesCount;
	}

	public void setCorrectMark(String correctMark) {
		this.correctMark = correctMark;
	}

	public void setNegativeMark(String negativeMark) {
		this.negativeMark = negativeMark;
	}

	public String getSectionName() {
		return name;
	}

	public String getQuesCount() {
		return quesCount;
	}

	public String getCorrectMark() {
		return correctMark;
	}

	public String getNegativeMark() {
		return negativeMark;
	}
}
