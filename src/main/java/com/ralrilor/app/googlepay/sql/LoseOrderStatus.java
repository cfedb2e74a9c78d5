/*
 * Marks ints that hold a lost-order reporting state; because retention is SOURCE, the annotation
 * is gone after compilation and only the four constants remain.
 */
package com.ralrilor.app.googlepay.sql;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
public @interface LoseOrderStatus {
    /**
     * 上报后台成功
     */
    int SUCCESS = 0;
    /**
     * googleplay校验失败
     */
    int PENDING = 1;
    /**
     * 上报后台失败
     */
    int FAILED = 2;
    /**
     * 开始向后台发送
     */
    int START = 3;
}
