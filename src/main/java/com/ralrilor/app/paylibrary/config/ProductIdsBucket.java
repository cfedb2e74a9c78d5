/*
 * Holds two lists of product ids, one for subscriptions and one for in-app products. Both start
 * empty, so the getters return null only after a setter is given null.
 */
package com.ralrilor.app.paylibrary.config;

import java.util.ArrayList;

public class ProductIdsBucket {
    private ArrayList<String> subProductIds;
    private ArrayList<String> inappProductIds;

    public ProductIdsBucket() {
        subProductIds = new ArrayList<>();
        inappProductIds = new ArrayList<>();
    }

    public ArrayList<String> getSubProductIds() {
        return subProductIds;
    }

    public void setSubProductIds(ArrayList<String> subProductIds) {
        this.subProductIds = subProductIds;
    }

    public ArrayList<String> getInappProductIds() {
        return inappProductIds;
    }

    /**
     * Stores the given list reference itself; ConfigManager replaces it with a fresh list on each
     * getAllIncludedProductsIds call.
     */
    public void setInappProductIds(ArrayList<String> inappProductIds) {
        this.inappProductIds = inappProductIds;
    }

    @Override
    public String toString() {
        return "ProductIdsBucket{" +
                "subProductIds=" + subProductIds +
                ", inappProductIds=" + inappProductIds +
                '}';
    }
}
