package com.ralrilor.app.googlepay.listener;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Source-only int constants for the Google Play product type of a purchase.
 */
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
public @interface GoogleSkuType {
    /**
     * 应用内购买
     */
    int SKUTYPE_INAPP = 2;
    /**
     * 订阅
     */
    int SKUTYPE_SUBS = 10002;
}
