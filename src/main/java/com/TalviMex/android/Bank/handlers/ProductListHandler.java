package com.TalviMex.android.Bank.handlers;

/**
 * A product (a group of tests) of an exam sub-category, with how many tests it has and how many of
 * them the user has attempted.
 */
public class ProductListHandler {

    String productId;
    String productName;
    int totalTests;
    int totalAttempted;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getTotalTests() {
        return totalTests;
    }

    public void setTotalTests(int totalTests) {
        this.totalTests = totalTests;
    }

    public int getTotalAttempted() {
        return totalAttempted;
    }

    public void setTotalAttempted(int totalAttempted) {
        this.totalAttempted = totalAttempted;
    }
}
