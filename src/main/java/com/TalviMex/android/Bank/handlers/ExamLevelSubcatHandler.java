/*
 * Pairs a subcategory name with an int id through plain accessors; the id is 0 and the name null
 * until set.
 */
package com.TalviMex.android.Bank.handlers;

public class ExamLevelSubcatHandler {

    String subcat_name;
    int subcat_id;

    public String getSubcatName() {
        return subcat_name;
    }

    public void setSubcatName(String subcat_name) {
        this.subcat_name = subcat_name;
    }

    public int getSubcatId() {
        return subcat_id;
    }

    public void setSubcatId(int subcat_id) {
        this.subcat_id = subcat_id;
    }

}
