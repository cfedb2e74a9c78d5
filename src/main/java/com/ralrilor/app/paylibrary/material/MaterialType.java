/*
 * Source-only int constants for the two material kinds; each value is appended to a product id in
 * cache keys and file names.
 */
package com.ralrilor.app.paylibrary.material;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
@Retention(RetentionPolicy.SOURCE)
public @interface MaterialType {
    int ICON = 0;
    int LOAD = 1;
}
