/*
 * Holds one report row built up field by field through setters and read back by getters, with no
 * logic beyond storage. Most values are strings, even count-like ones such as tot_correct,
 * tot_attempt and score, while max_score, tot_ques, total_time, percentage and the section and
 * sheet numbers are ints. Three fields start with set values rather than Java's defaults: pdf_link
 * begins as "", is_remedial as 1 and visible as false, so a reader that never calls their setters
 * still gets those values.
 */
package com.TalviMex.android.Bank.handlers;

public class MyReportHandlerNew {

    /**
     * These strings stay null until their setters run, so callers that parse or compare them must
     * allow for null.
     */
    private String test_name;
    private String tot_correct;
    private String tot_attempt;
    private String added_date;
    private String link;
    private String testid;
    private String ttakenid;
    private String score;
    private String category_id;
    private String ismock;
    private String status;
    private String cat_name;
    /**
     * The int fields below start at 0 until set, so a 0 cannot be told apart from a value that was
     * never supplied.
     */
    private int handle;
    private int max_score;
    private int tot_ques;
    private int total_time;
    /**
     * False until set.
     */
    private boolean visible;
    /**
     * Starts as "" rather than null, so getPdf_link returns an empty string until setPdf_link
     * runs; passing null to the setter replaces that default with null.
     */
    private String pdf_link="";
    private String test_share;
    private String graph_data;
    /**
     * Starts at 1, not 0, so a row whose setter is never called reports 1 from getIs_remedial.
     */
    private int is_remedial=1;

    /**
     * Package-private, unlike the other fields, so other classes in this package can read or write
     * it without going through getLang and setLang.
     */
    int lang;
    private int percentage;

    private int sheet_version;

    private int section_cnt;

    public int getSection_cnt() {
        return section_cnt;
    }

    public void setSection_cnt(int section_cnt) {
        this.section_cnt = section_cnt;
    }

    public String getTest_share() {
        return test_share;
    }

    public void setTest_share(String test_share) {
        this.test_share = test_share;
    }

    public int getLang() {
        return lang;
    }

    public void setLang(int lang) {
        this.lang = lang;
    }

    /**
     * Returns 1 unless setIs_remedial has run, because of the field's initial value.
     */
    public int getIs_remedial() {
        return is_remedial;
    }

    public void setIs_remedial(int is_remedial) {
        this.is_remedial = is_remedial;
    }

    public int getSheet_version() {
        return sheet_version;
    }

    public void setSheet_version(int sheet_version) {
        this.sheet_version = sheet_version;
    }

    public String getGraph_data() {
        return graph_data;
    }

    public void setGraph_data(String graph_data) {
        this.graph_data = graph_data;
    }

    public String getPdf_link() {
        return pdf_link;
    }

    public void setPdf_link(String pdf_link) {
        this.pdf_link = pdf_link;
    }

    public int getPercentage() {
        return percentage;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }



    public String getTestid() {
        return testid;
    }


    public void setTestid(String testid) {
        this.testid = testid;
    }

    public int getHandle() {
        return handle;
    }

    public void setHandle(int handle) {
        this.handle = handle;
    }


    public String getTest_name() {
        return test_name;
    }

    public void setTest_name(String test_name) {
        this.test_name = test_name;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getTtakenid() {
        return ttakenid;
    }

    public void setTtakenid(String ttakenid) {
        this.ttakenid = ttakenid;
    }

    public int getMax_score() {
        return max_score;
    }

    public void setMax_score(int max_score) {
        this.max_score = max_score;
    }

    public int getTot_ques() {
        return tot_ques;
    }

    public void setTot_ques(int tot_ques) {
        this.tot_ques = tot_ques;
    }

    public int getTotal_time() {
        return total_time;
    }

    public void setTotal_time(int total_time) {
        this.total_time = total_time;
    }

    public String getAdded_date() {
        return added_date;
    }

    public void setAdded_date(String added_date) {
        this.added_date = added_date;
    }

    /**
     * Returned as the raw string that was stored; no parsing or range check happens here.
     */
    public String getTot_attempt() {
        return tot_attempt;
    }

    public void setTot_attempt(String tot_attempt) {
        this.tot_attempt = tot_attempt;
    }

    public String getTot_correct() {
        return tot_correct;
    }

    public void setTot_correct(String tot_correct) {
        this.tot_correct = tot_correct;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getCat_name() {
        return cat_name;
    }

    public void setCat_name(String cat_name) {
        this.cat_name = cat_name;
    }

    public String getIsmock() {
        return ismock;
    }

    public void setIsmock(String ismock) {
        this.ismock = ismock;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Reports the stored flag with no link to any other field.
     */
    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

}
