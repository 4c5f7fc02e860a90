/*
 * Carries one exam level's name, id and two test counts through plain getters and setters. The two
 * counts are ints that start at 0 until set, and the name and id start as null.
 */
package com.TalviMex.android.Bank.handlers;

public class ExamLevelHandler {

    String exam_lvl_name;
    String exam_lvl_id;
    int total_tests;
    int total_attempted;


    public String getExamLvlName() {
        return exam_lvl_name;
    }

    public void setExamLvlName(String exam_lvl_name) {
        this.exam_lvl_name = exam_lvl_name;
    }


    public String getExamLvlId() {
        return exam_lvl_id;
    }

    public void setExamLvlId(String exam_lvl_id) {
        this.exam_lvl_id = exam_lvl_id;
    }

    public int getTotalTests() {
        return total_tests;
    }

    public void setTotalTests(int total_tests) {
        this.total_tests = total_tests;
    }

    /**
     * Returns whatever setTotalAttemptedTests stored; nothing here keeps it at or below
     * getTotalTests.
     */
    public int getTotalAttemptedTests() {
        return total_attempted;
    }

    public void setTotalAttemptedTests(int total_attempted) {
        this.total_attempted = total_attempted;
    }

}
