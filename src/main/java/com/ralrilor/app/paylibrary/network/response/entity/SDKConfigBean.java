/*
 * Top-level configuration: a product key, a list of PlacementEntity items, and a list of
 * PagePlaceSortEntity items giving each page's order of placement keys. All three fields are null
 * until set, and toString prints each list through its elements' own toString.
 */
package com.ralrilor.app.paylibrary.network.response.entity;

import java.util.ArrayList;

public class SDKConfigBean {
    private String productKey;
    private ArrayList<PlacementEntity> placementList;
    /**
     * Each entry names a page and lists placement keys in order; the setter stores the list as
     * passed.
     */
    private ArrayList<PagePlaceSortEntity> pagePlaceSort;

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public ArrayList<PlacementEntity> getPlacementList() {
        return placementList;
    }

    public void setPlacementList(ArrayList<PlacementEntity> placementList) {
        this.placementList = placementList;
    }

    public ArrayList<PagePlaceSortEntity> getPagePlaceSort() {
        return pagePlaceSort;
    }

    public void setPagePlaceSort(ArrayList<PagePlaceSortEntity> pagePlaceSort) {
        this.pagePlaceSort = pagePlaceSort;
    }

    @Override
    public String toString() {
        return "SDKConfigBean{" +
                "productKey='" + productKey + '\'' +
                ", placementList=" + placementList +
                ", pagePlaceSort=" + pagePlaceSort +
                '}';
    }
}
