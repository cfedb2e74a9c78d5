/*
 * Generic callback; the implementer picks T, the type of bean it receives.
 */
package com.ralrilor.app.paylibrary.paysdk;

/**
 * Result of a server order creation: 1 on success, otherwise a failure code.
 */
public interface CreateOrderListener<T> {
    void createOrderResult(int code, T bean);
}
