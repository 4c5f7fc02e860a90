/*
 * Carries one section's name, number and results as strings through plain getters and setters.
 * Every value, including the counts, score and time taken, stays a string and is null until set,
 * so callers that compare or add them must parse them and handle null.
 */
package com.TalviMex.android.Bank.handlers;

public class SectionwiseAnalysisHandler {
    String sec_name;
    String sec_attempt;
    String sec_ques;
    /**
     * Nothing here checks this against sec_attempt or sec_ques; any string passed to the setter is
     * stored as given.
     */
    String sec_correct;
    String sec_score;
    String sec_timetaken;
    String sec_num;

    public String getSec_name() {
        return sec_name;
    }

    public void setSec_name(String sec_name) {
        this.sec_name = sec_name;
    }

    public String getSec_attempt() {
        return sec_attempt;
    }

    public void setSec_attempt(String sec_attempt) {
        this.sec_attempt = sec_attempt;
    }

    public String getSec_correct() {
        return sec_correct;
    }

    public void setSec_correct(String sec_correct) {
        this.sec_correct = sec_correct;
    }

    public String getSec_score() {
        return sec_score;
    }

    public void setSec_score(String sec_score) {
        this.sec_score = sec_score;
    }

    public String getSec_timetaken() {
        return sec_timetaken;
    }

    public void setSec_timetaken(String sec_timetaken) {
        this.sec_timetaken = sec_timetaken;
    }

    public String getSec_ques() {
        return sec_ques;
    }

    public void setSec_ques(String sec_ques) {
        this.sec_ques = sec_ques;
    }

    public String getSec_num() {
        return sec_num;
    }

    /**
     * The section number is stored as a string, so sorting by it orders text, not numbers: "10"
     * comes before "2".
     */
    public void setSec_num(String sec_num) {
        this.sec_num = sec_num;
    }
}
