/*
 * Gives every max and min slot of Node a start value. Doubles use the infinities and BigDecimals a
 * magnitude of 1E+9999. Other comparable types get one private instance per type, chosen by
 * initMax and initMin. Node compares a slot to these with ==, so only the very instances held here
 * count as untouched. An equal value built elsewhere is taken as real data.
 */
package jet.dataengine8.olap.core.node;

import com.mirevo.api.datatypes.Types;
import com.mirevo.datatypes.MirevoDate;
import com.mirevo.datatypes.MirevoTime;
import com.mirevo.datatypes.MirevoTimeStamp;

import java.math.BigDecimal;

import jet.dataengine8.util.JBoolean;

/**
 * The values the max and min slots of a node start with: below (for max) and above (for min)
 * every value of the type, one shared instance each, so a slot still holding it (tested by
 * identity) was never aggregated.
 */
final class InitValue {
  static final double maxDouble = Double.NEGATIVE_INFINITY;

  static final double minDouble = Double.POSITIVE_INFINITY;

  /**
   * Package-visible because Node tests its BigDecimal slots against these two with == and puts
   * them back after a read.
   */
  static final BigDecimal maxBigDecimal = new BigDecimal("-1E+9999");

  static final BigDecimal minBigDecimal = new BigDecimal("1E+9999");

  private static final String maxString = "";

  /**
   * Four Character.MAX_VALUE chars. What matters is that it is one shared object, since Node
   * checks it by identity.
   */
  private static final String minString = String.valueOf(new char[] {Character.MAX_VALUE, Character.MAX_VALUE, Character.MAX_VALUE, Character.MAX_VALUE});

  private static final JBoolean maxBoolean = new JBoolean(false);

  private static final JBoolean minBoolean = new JBoolean(true);

  private static final MirevoDate maxDate = new MirevoDate(Long.MIN_VALUE);

  private static final MirevoDate minDate = new MirevoDate(Long.MAX_VALUE);

  private static final MirevoTime maxTime = new MirevoTime(Long.MIN_VALUE);

  private static final MirevoTime minTime = new MirevoTime(Long.MAX_VALUE);

  private static final MirevoTimeStamp maxTimeStamp = new MirevoTimeStamp(Long.MIN_VALUE);

  private static final MirevoTimeStamp minTimeStamp = new MirevoTimeStamp(Long.MAX_VALUE);

  private InitValue() {
  }

  /** The start of the max slot of a comparable measure of this type. */
  static Comparable initMax(int type) {
    switch (type) {
      case Types.BIT: return maxBoolean;
      case Types.DATE: return maxDate;
      case Types.TIME: return maxTime;
      case Types.TIMESTAMP: return maxTimeStamp;
      // Any type other than BIT, DATE, TIME and TIMESTAMP gets the shared string start. A new
      // comparable type therefore needs its own case here and in initMin.
      default: return maxString;
    }
  }

  /** The start of the min slot of a comparable measure of this type. */
  static Comparable initMin(int type) {
    switch (type) {
      case Types.BIT: return minBoolean;
      case Types.DATE: return minDate;
      case Types.TIME: return minTime;
      case Types.TIMESTAMP: return minTimeStamp;
      default: return minString;
    }
  }
}
