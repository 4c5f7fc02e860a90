/*
 * Pairs a question number with a time string, a topic name and an int saved marker through plain
 * accessors. The strings are null and the ints 0 until set.
 */
package com.TalviMex.android.Bank.handlers;

public class TimeAnalysisHandler {

    String time;
    String topicName;
    int queNo;
    int saved;

    public String getTime() {
        return time;
    }

    /**
     * Stored as given; no format is checked or converted here.
     */
    public void setTime(String time) {
        this.time = time;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public int getQueNo() {
        return queNo;
    }

    public void setQueNo(int queNo) {
        this.queNo = queNo;
    }

    public int getSaved() {
        return saved;
    }

    public void setSaved(int saved) {
        this.saved = saved;
    }

}
