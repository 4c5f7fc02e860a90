/*
 * Holds one search result through getters and setters, with most counts kept as strings and flags
 * and codes such as isAttempt, playAsChallenge, handle, language, isMock and ratingColor kept as
 * ints. challengeId starts as "" so getChallengeId never returns null before a setter runs, while
 * the other strings start as null and the ints at 0. Some fields have two accessors:
 * setTotalQuestions and setTotalQues both write totalQuestions, so the later call wins, and
 * getTotalComments and getComments both read totalComments.
 */
package com.TalviMex.android.Bank.handlers;

public class SearchResultDataSet {

    /**
     * All fields are package-private, so other classes in this package can read or write them
     * without the accessors.
     */
    String name;
    String totalQuestions;
    String totalTime;
    String rating;
    String totalComments;
    String testId;
    /**
     * Starts as "" rather than null, unlike the other string fields here.
     */
    String challengeId="";
    /**
     * Kept as an int, unlike rating, which is kept as a string.
     */
    int ratingColor;
    String lock_type;
    String ttaken;
    String totalAttempts;
    int isAttempt;
    int playAsChallenge;
    int handle;
    int language;
    int isMock;
    String testDate;
    int sectionCount;

    public String getTestDate() {
        return testDate;
    }

    public void setTestDate(String testDate) {
        this.testDate = testDate;
    }

    public int getSectionCount() {
        return sectionCount;
    }

    public void setSectionCount(int sectionCount) {
        this.sectionCount = sectionCount;
    }

    public String getChallengeId() {
        return challengeId;
    }

    public void setChallengeId(String challengeId) {
        this.challengeId = challengeId;
    }

    public int getPlayAsChallenge() {
        return playAsChallenge;
    }

    public void setPlayAsChallenge(int playAsChallenge) {
        this.playAsChallenge = playAsChallenge;
    }

    public int getLanguage() {
        return language;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public int getIsMock() {
        return isMock;
    }

    public void setIsMock(int isMock) {
        this.isMock = isMock;
    }

    public String getLock_type() {
        return lock_type;
    }

    public int getIsAttempt() {
        return isAttempt;
    }


    /**
     * Returns the same field as getComments.
     */
    public String getTotalComments() {
        return totalComments;
    }


    public void setTtaken(String ttaken) {
        this.ttaken = ttaken;
    }

    /**
     * Writes the same field as setTotalQues, so whichever of the two runs last decides what
     * getTotalQuestions returns.
     */
    public void setTotalQuestions(String totalQuestions) {
        this.totalQuestions = totalQuestions;
    }

    public void setLock_type(String lock_type) {
        this.lock_type = lock_type;
    }

    public void setIsAttempt(int isAttempt) {
        this.isAttempt = isAttempt;
    }

    public String getTtaken() {
        return ttaken;
    }

    /**
     * Writes the field name, which getTestName returns.
     */
    public void setTestName(String name) {
        this.name = name;
    }

    public void setRatingColor(int ratingColor) {
        this.ratingColor=ratingColor;
    }

    public void setTotalAttempts(String totalAttempts) {
        this.totalAttempts=totalAttempts;
    }

    /**
     * Writes the same field as setTotalQuestions; either may be used and the later call overwrites
     * the earlier one.
     */
    public void setTotalQues(String totalQuestions) {
        this.totalQuestions=totalQuestions;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime=totalTime;
    }

    public void setTotalComments(String totalComments) {
        this.totalComments=totalComments;
    }

    public void setTestId(String testId) {
        this.testId=testId;
    }

    public void setRating(String rating) {
        this.rating=rating;
    }

    public String getTestName(){
        return name;
    }

    public String getTotalQuestions(){
        return totalQuestions;
    }

    public String getTotalTime(){
        return totalTime;
    }

    public String getRating(){
        return rating;
    }

    /**
     * Returns the same field as getTotalComments.
     */
    public String getComments(){
        return totalComments;
    }

    public String getTestId(){
        return testId;
    }

    public String getTotalAttempts(){
        return totalAttempts;
    }

    public int getRatingColor(){
        return ratingColor;
    }

    public int getHandle() {
        return handle;
    }

    public void setHandle(int handle) {
        this.handle = handle;
    }
}
