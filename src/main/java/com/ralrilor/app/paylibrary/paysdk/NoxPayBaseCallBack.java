/*
 * Single-method callback; a receiver casts bean by the code it gets.
 */
package com.ralrilor.app.paylibrary.paysdk;

/**
 * Receives the pay flow's results; the type of bean depends on the code.
 */
public interface NoxPayBaseCallBack {
    void queryResult(int code, Object bean);
}
