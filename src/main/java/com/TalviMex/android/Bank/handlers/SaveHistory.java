/*
 * Holds one history entry through getters and setters, with no logic beyond storing and returning
 * values. The name, date, score, id and share strings start as "" so their getters return an empty
 * string before any setter runs, while ttakenid, ttakenid1, category, testpercentage and cat_name
 * start as null and the ints start at 0. setDate writes the field that getTestDate reads, and
 * setTestScore returns the value it has just stored.
 */
package com.TalviMex.android.Bank.handlers;

public class SaveHistory {
    private String testname="";
    private String testdate="";
    private String testScore="";
    private String testId="";
    /**
     * ttakenid and ttakenid1 are two separate fields with their own accessors; setting one leaves
     * the other unchanged.
     */
    private String ttakenid;
    private String ttakenid1;
    private String category;
    private int Attempt_Count;
    private String testpercentage;
    private boolean visible;
    private String testshare="";

    /**
     * These four fields are package-private, so code in the same package can change them without
     * their setters.
     */
    int lang;
    int isMock;
    String cat_name;
    /**
     * Set to false explicitly, which matches the default a boolean field gets anyway.
     */
    private boolean downPanelVisible=false;
    private int handle;
    int sectionCount;

    public int getSectionCount() {
        return sectionCount;
    }

    public void setSectionCount(int sectionCount) {
        this.sectionCount = sectionCount;
    }

    public String getCat_name() {
        return cat_name;
    }

    public void setCat_name(String cat_name) {
        this.cat_name = cat_name;
    }

    public int getLang() {
        return lang;
    }

    public void setLang(int lang) {
        this.lang = lang;
    }

    public int getIsMock() {
        return isMock;
    }

    public void setIsMock(int isMock) {
        this.isMock = isMock;
    }

    public void setTestName(String testname)
    {
        this.testname=testname;
    }

    public String getTestName()
    {
        return this.testname;
    }
    /**
     * Writes testdate, the field that getTestDate returns.
     */
    public void setDate(String testdate)
    {
        this.testdate=testdate;
    }
    public String getTestDate()
    {
        return  this.testdate;
    }
    public String getTestScore()
    {
        return  this.testScore;
    }
    /**
     * Stores the score and then returns the stored value, so a caller can set and read in one
     * call; passing null stores and returns null.
     */
    public String setTestScore(String TestScore)
    {
        this.testScore=TestScore;
        return this.testScore;
    }
    public void setTestId(String testId)
    {
        this.testId=testId;
    }
    public String getTestId()
    {
        return  this.testId;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getTtakenid() {
        return ttakenid;
    }

    public void setTtakenid(String ttakenid) {
        this.ttakenid = ttakenid;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getAttempt_Count() {
        return Attempt_Count;
    }

    public void setAttempt_Count(int attempt_Count) {
        // No this. prefix is needed because the parameter's lower-case a makes its name differ
        // from the field Attempt_Count.
        Attempt_Count = attempt_Count;
    }

    public String getTestpercentage() {
        return testpercentage;
    }

    public void setTestpercentage(String testpercentage) {
        this.testpercentage = testpercentage;
    }

    public String getTtakenid1() {
        return ttakenid1;
    }

    public void setTtakenid1(String ttakenid1) {
        this.ttakenid1 = ttakenid1;
    }

    public String getTestshare() {
        return testshare;
    }

    public void setTestshare(String testshare) {
        this.testshare = testshare;
    }

    public boolean isDownPanelVisible() {
        return downPanelVisible;
    }

    public void setDownPanelVisible(boolean downPanelVisible) {
        this.downPanelVisible = downPanelVisible;
    }

    public int getHandle() {
        return handle;
    }

    public void setHandle(int handle) {
        this.handle = handle;
    }
}
