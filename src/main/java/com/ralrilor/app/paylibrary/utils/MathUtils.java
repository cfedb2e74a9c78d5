/*
 * Divides decimal text exactly in BigDecimal and rounds once; text that isn't a number throws
 * NumberFormatException and a zero divisor throws ArithmeticException.
 */
package com.ralrilor.app.paylibrary.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MathUtils {

    /**
     * Decimal division rounded half-up to scale places, e.g. div("990000", "1000000", 2) gives 0.99.
     */
    public static double div(String dividend, String divisor, int scale) {
        return new BigDecimal(dividend).divide(new BigDecimal(divisor), scale, RoundingMode.HALF_UP).doubleValue();
    }
}
