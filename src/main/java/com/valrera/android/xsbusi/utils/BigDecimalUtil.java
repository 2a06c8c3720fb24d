/*
 * Decimal arithmetic that goes through BigDecimal, so binary floating-point residue does not show
 * in the result.
 */
package com.valrera.android.xsbusi.utils;

import java.math.BigDecimal;

public class BigDecimalUtil {

    /**
     * Exact decimal subtraction: sub(300, 120.1) gives 179.9, not 179.89999999999998.
     */
    public static double sub(double v1, double v2) {
        return BigDecimal.valueOf(v1).subtract(BigDecimal.valueOf(v2)).doubleValue();
    }
}
