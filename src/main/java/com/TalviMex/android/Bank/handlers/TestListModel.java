/*
 * Holds one entry of a test list through plain getters and setters, with no logic beyond storage.
 * Counts, time, language and the lock, mock, attempted and challenge markers are ints that start
 * at 0, while challenge_id starts as "" and isresume as false. The ids, name and date start as
 * null. Every field is package-private, so code in the same package can bypass the accessors.
 */
package com.TalviMex.android.Bank.handlers;

public class TestListModel {


    String testId;
    String testName;
    int isMock;
    int unlocked;
    int totalQuestions;
    int totalTime;

    int language;

    int attempted;
    String test_taken_id;
    boolean isresume=false;
    /**
     * Starts as "" rather than null, so getChallenge_id returns an empty string until
     * setChallenge_id runs.
     */
    String challenge_id = "";
    int playAsChallenge;

    String testDate;

    /**
     * Reads sectionCount, which is declared further down; Java lets a method refer to a field
     * declared later in the class.
     */
    public int getSectionCount() {
        return sectionCount;
    }

    public void setSectionCount(int sectionCount) {
        this.sectionCount = sectionCount;
    }

    /**
     * Starts at 0, so an entry that never had setSectionCount called reports zero sections.
     */
    int sectionCount;

    public String getChallenge_id() {
        return challenge_id;
    }

    public void setChallenge_id(String challenge_id) {
        this.challenge_id = challenge_id;
    }

    public int getPlayAsChallenge() {
        return playAsChallenge;
    }

    public void setPlayAsChallenge(int playAsChallenge) {
        this.playAsChallenge = playAsChallenge;
    }

    public String getTestDate() {
        return testDate;
    }

    public void setTestDate(String testDate) {
        this.testDate = testDate;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }
    public int getIsMock() {
        return isMock;
    }

    public void setIsMock(int isMock) {
        this.isMock = isMock;
    }

    public int getLanguage() {
        return language;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public void setTotalQuestions(int totalQuestions) {
        this.totalQuestions = totalQuestions;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    /**
     * Stored as an int; nothing here limits the values a caller may pass.
     */
    public void setUnlocked(int unlocked) {
        this.unlocked = unlocked;
    }

    public void setAttempted(int attempted) {
        this.attempted = attempted;
    }

    public int getAttempted() {
        return attempted;
    }

    public String getTestId() {
        return testId;
    }

    public String getTestName() {
        return testName;
    }

    public int getTotalQuestions() {
        return totalQuestions;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public int getUnlocked() {
        return unlocked;
    }

    public String getTest_taken_id() {
        return test_taken_id;
    }

    public void setTest_taken_id(String test_taken_id) {
        this.test_taken_id = test_taken_id;
    }

    /**
     * The accessor is named isIsresume because it follows the is prefix for a boolean field whose
     * own name begins with is.
     */
    public boolean isIsresume() {
        return isresume;
    }

    public void setIsresume(boolean isresume) {
        this.isresume = isresume;
    }

    /**
     * Declared apart from the other fields, but it behaves like them: package-private and 0 until
     * setHandle runs.
     */
    int handle;

    public int getHandle() {
        return handle;
    }

    public void setHandle(int handle) {
        this.handle = handle;
    }

}
