package com.mitara.smengine.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class StringUtil {

    private StringUtil() {
    }

    /**
     * f cut (not rounded) to at most digits decimals, without trailing zeros: 0.345 with 2 gives
     * "0.34", 0.1 gives "0.1".
     */
    public static String floatToStringWithFactorLength(Float f, int digits) {
        return new BigDecimal(f.toString()).setScale(digits, RoundingMode.DOWN).stripTrailingZeros()
                .toPlainString();
    }
}
