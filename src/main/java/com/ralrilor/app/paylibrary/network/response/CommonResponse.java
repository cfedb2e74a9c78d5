/*
 * Generic envelope with no setters or constructor, so c, m and d are filled only when a converter
 * parses a reply.
 */
package com.ralrilor.app.paylibrary.network.response;

/**
 * The pay server's reply: c is 0 on success, m a message, d the data.
 */
public class CommonResponse<T> {
    private int c;
    private String m;
    private T d;

    public int getC() {
        return c;
    }

    public String getM() {
        return m;
    }

    public T getD() {
        return d;
    }
}
