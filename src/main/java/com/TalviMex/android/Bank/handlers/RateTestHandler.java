package com.TalviMex.android.Bank.handlers;

/**
 * A fixed feedback option offered for a star rating (RateTestConstantList): its id, text, the
 * rating it belongs to, whether it is for mock tests (is_mock 1) and whether it is ticked.
 */
public class RateTestHandler {

    int id;
    String feedback_txt;
    int rating;
    int is_mock;
    boolean checked;

    public void setId(int id) {
        this.id = id;
    }

    public void setFeedback_txt(String feedback_txt) {
        this.feedback_txt = feedback_txt;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setIs_mock(int is_mock) {
        this.is_mock = is_mock;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getFeedback_txt() {
        return feedback_txt;
    }

    public boolean isChecked() {
        return checked;
    }
}
