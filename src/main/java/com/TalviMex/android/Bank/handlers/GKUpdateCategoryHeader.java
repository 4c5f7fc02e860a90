package com.TalviMex.android.Bank.handlers;

/**
 * A heading of the GK updates list (a category of posts), with the id and title the service sends.
 */
public class GKUpdateCategoryHeader {

    String id;
    String title;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
