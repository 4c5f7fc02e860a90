package com.TalviMex.android.Bank.handlers;

/**
 * A row of the GK updates list: either a heading row, which holds only its
 * GKUpdateCategoryHeader (headerDataObject), or a post row with id, title, date, logo and the
 * title of the heading it sits under (headername). GkUpdateAdapter tells the two apart by
 * headerDataObject being non-null.
 */
public class GkUpdatesHandler {

    String id;
    String title;
    String date;
    String logo;
    String headername;
    GKUpdateCategoryHeader headerDataObject;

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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getHeadername() {
        return headername;
    }

    public void setHeadername(String headername) {
        this.headername = headername;
    }

    public GKUpdateCategoryHeader getHeaderDataObject() {
        return headerDataObject;
    }

    public void setHeaderDataObject(GKUpdateCategoryHeader headerDataObject) {
        this.headerDataObject = headerDataObject;
    }
}
