package com.TalviMex.android.Bank.handlers;

/**
 * One of the exam categories the user has chosen, as CommonUtilities.getUserSelectedCategories
 * reads it from the prefs cat1_id/cat1_name and cat2_id/cat2_name.
 */
public class CategoriesHandler {

    String cat_id;
    String cat_name;

    public CategoriesHandler(String cat_id, String cat_name) {
        this.cat_id = cat_id;
        this.cat_name = cat_name;
    }

    public String getCat_id() {
        return cat_id;
    }

    public String getCat_name() {
        return cat_name;
    }
}
