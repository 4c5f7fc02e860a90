package com.TalviMex.android.Bank.handlers;

/**
 * An exam category of the category picker (SelectMainCat): id and name as the service sends them,
 * and status "Y" when the user has it selected, otherwise "N".
 */
public class SelectMainCatHandler {

    String id;
    String cat_name;
    String status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCat_name() {
        return cat_name;
    }

    public void setCat_name(String cat_name) {
        this.cat_name = cat_name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
