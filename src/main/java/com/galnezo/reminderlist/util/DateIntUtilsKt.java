package com.galnezo.reminderlist.util;

import java.math.BigDecimal;

public final class DateIntUtilsKt {
    /**
     * Returns the value when it is positive, otherwise null.
     */
    public static final Long positiveLongOrNull(Long value) {
        // Zero counts as not positive, so 0 gives null.
        if (value != null && value.longValue() > 0) {
            return value;
        }
        return null;
    }

    /**
     * Returns the value when it is not negative, otherwise null.
     */
    public static final Integer nonNegativeOrNull(Integer value) {
        if (value != null && value.intValue() >= 0) {
            return value;
        }
        return null;
    }

    /**
     * Returns the value, or 0 when it is null.
     */
    public static final int orZero(Integer value) {
        return value == null ? 0 : value;
    }

    /**
     * Returns the value when it lies within [min, max], otherwise null.
     */
    public static final Integer inRangeOrNull(Integer value, int min, int max) {
        // Both bounds are inclusive. If min is greater than max, the result is always null.
        return value != null && value.intValue() >= min && value.intValue() <= max
                ? value
                : null;
    }

    /**
     * Formats a number without scientific notation.
     */
    public static final String toPlainString(double value) {
        // Going through String.valueOf keeps the short decimal form. For example, 0.1 gives "0.1"
        // rather than its binary expansion, and 1.0E10 gives "10000000000". NaN and the infinities
        // throw NumberFormatException.
        return new BigDecimal(String.valueOf(value)).toPlainString();
    }

    /**
     * Returns the value when it is not zero, otherwise null.
     */
    public static final Integer nonZeroOrNull(Integer value) {
        return value != null && value.intValue() != 0 ? value : null;
    }

    /**
     * Returns the value when it is not zero, otherwise null.
     */
    public static final Long nonZeroLongOrNull(Long value) {
        return value != null && value.longValue() != 0L ? value : null;
    }
}
