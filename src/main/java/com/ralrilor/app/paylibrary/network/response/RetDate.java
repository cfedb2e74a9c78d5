/*
 * Generic page type with no setters, filled only by parsing; OrderService.list returns it with
 * AssetFlowBean rows.
 */
package com.ralrilor.app.paylibrary.network.response;

import java.util.List;

/**
 * One page of a list: its entries and the total count of entries.
 */
public class RetDate<T> {
    private List<T> list;
    private int total;

    public List<T> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }
}
