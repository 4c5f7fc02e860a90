/*
 * Holds one comment entry as plain strings that callers fill through setters and read back through
 * getters, with no checks or conversion, so every field stays null until its setter runs. Three
 * pairs use different names on each side: setPostedOn and getDate share one field, setCommentText
 * and getCommentText share another, and setTotalComments pairs with getCommentCount.
 */
package com.TalviMex.android.Bank.handlers;

public class CommentDataSet {

    String uid;
    String image;
    String uname;
    String comment;
    String postedon;
    String totalCommentCount;

    public void setUid(String uid){
        this.uid=uid;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Stored in postedon and read back through getDate rather than a matching getPostedOn.
     */
    public void setPostedOn(String postedon) {
        this.postedon = postedon;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public void setCommentText(String comment) {
        this.comment = comment;
    }

    /**
     * The count is kept as a string, so callers that need arithmetic must parse it themselves.
     */
    public void setTotalComments(String totalCommentCount) {
        this.totalCommentCount = totalCommentCount;
    }

    public String getUid(){
        return uid;
    }

    public String getImage() {
        return image;
    }

    public String getUname() {
        return uname;
    }

    public String getDate() {
        return postedon;
    }

    public String getCommentText() {
        return comment;
    }

    public String getCommentCount() {
        return totalCommentCount;
    }

}
