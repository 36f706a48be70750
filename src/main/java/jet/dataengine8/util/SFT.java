/*
 * Holds shared constants, empty int and String arrays and a BigDecimal zero, in a class with a
 * private constructor so it is never instantiated.
 */
package jet.dataengine8.util;

import java.math.BigDecimal;

/**
 * Shared empty and zero values, so callers need not make new ones each time.
 */
public final class SFT {

    public static final int[] ZERO_INT_ARRAY = new int[0];

    public static final String[] ZERO_STRING_ARRAY = new String[0];

    public static final BigDecimal ZERO_BIGDECIMAL = BigDecimal.valueOf(0);

    private SFT() {
    }
}
