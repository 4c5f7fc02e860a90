/*
 * Plain holder for one section's display values: name, question count, marks for correct and
 * incorrect answers, and time. All are strings, and each stays null until its setter runs.
 */
package com.TalviMex.android.Bank.testplatform_new;

public class SectionInfo {

	String name, quesCount, correctMark, negativeMark, secTime;

	public String getSecTime() {
		return secTime;
	}

	public void setSecTime(String secTime) {
		this.secTime = secTime;
	}

	/**
	 * Stores the value returned by getSectionName.
	 */
	public void setSectionName(String sName) {
		name = sName;
	}

	public void setQuesCount(String quesCount) {
		this.quesCount = quesCount;
	}

	public void setCorrectMark(String cMark) {
		correctMark = cMark;
	}

	public void setNegativeMark(String nMark) {
		negativeMark = nMark;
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
