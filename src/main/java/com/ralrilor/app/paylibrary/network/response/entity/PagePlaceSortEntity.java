/*
 * Maps one page key to an ordered list of placement key strings; SDKConfigBean holds a list of
 * these next to its PlacementEntity list.
 */
package com.ralrilor.app.paylibrary.network.response.entity;

import java.util.ArrayList;

public class PagePlaceSortEntity {
    private String pageKey;
    /**
     * Null until set; the setter stores the list as passed, keeping its order, without copying it.
     */
    private ArrayList<String> placementList;

    public String getPageKey() {
        return pageKey;
    }

    public void setPageKey(String pageKey) {
        this.pageKey = pageKey;
    }

    public ArrayList<String> getPlacementList() {
        return placementList;
    }

    public void setPlacementList(ArrayList<String> placementList) {
        this.placementList = placementList;
    }

    @Override
    public String toString() {
        return "PagePlaceSortEntity{" +
                "pageKey='" + pageKey + '\'' +
                ", placementList=" + placementList +
                '}';
    }
}
