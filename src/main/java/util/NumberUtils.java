package util;

import java.text.NumberFormat;

/**
 * Utility functions for working with numbers.
 *
 * This class is meant to hold all function related to numbers (except perhaps
 * Point and Rectangle operations). The idea is that it is easier to change the
 * internal representation of floats (what margin of error to use for a simple
 * equality test) in a single place. Also, several operations are error
 * prone/tricky to implement, and we should do it only once correctly.
 * Generally, error margins should appear ONLY in this class.
 *
 */
public class NumberUtils {

    /**
     * This is the margin by which two numbers can differ and still be
     * considered equal, mathematically.
     */
    public static final double EQUAL_MARGIN = 0.000001;

    /**
     * Tests equality, taking into account roundoff error.
     *
     * @param left the left operand of equality
     * @param right the right operand of equality
     * @return true iff the two operands are sufficiently close to equal to
     * consider them equal
     */
    public static boolean isEqual(double left, double right) {
        // This equals |left - right| < EQUAL_MARGIN, with the margin itself excluded. 1.0 and
        // 1.0000005 are equal; 1.0 and 1.000002 are not. A NaN operand gives false, as do two
        // equal infinities, since their difference is NaN.
        double result = left - right;
        if (result == 0 || (result > 0 && result < EQUAL_MARGIN) || (result < 0 && result > -EQUAL_MARGIN)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Tests if range [a1,a2] contacts range [b1,b2]. This version should err on
     * the side of consider ranges to be contacting. That is, it allows a margin
     * of error. returns true iff the two ranges contact for sure, or
     * potentially contact.
     *
     * @param a1 the starting position of the first range
     * @param a2 the ending position of the first range
     * @param b1 the starting position of the second range
     * @param b2 the ending position of the second range
     * @param negate true iff the first range should be negated before the
     * comparison.
     */
    public static boolean doRangesOverlapErrYes(double a1, double a2, double b1, double b2, boolean negate) {
        // change the sign of the first range
        if (negate) {
            // Negation comes before ordering, so a negated [1,3] becomes [-3,-1].
            a1 = -a1;
            a2 = -a2;
        }

        // swap so that first range goes from lower to higher
        if (a2 < a1) {
            double temp = a2;
            a2 = a1;
            a1 = temp;
        }
        // and so does second range
        if (b2 < b1) {
            double temp = b2;
            b2 = b1;
            b1 = temp;
        }

        // Ranges that touch, or that come within EQUAL_MARGIN of each other, count as overlapping:
        // [0,1] and [1.0000005,2] overlap.
        if (a2 + EQUAL_MARGIN > b1 && b2 + EQUAL_MARGIN > a1) {
            // they overlap (prefer to err on the side of saying that they overlap when they don't)
            return true;
        } else {
            return false;
        }
    }

    /**
     * Tests if range [min,max] contacts range [top,base]. This version should
     * err on the side of consider ranges to be non-contacting. That is, it
     * allows a margin of EQUAL_MARGIN error. returns true iff the two ranges
     * contact for sure.
     *
     * @param min the starting position of the first range
     * @param max the ending position of the first range
     * @param top the starting position of the second range
     * @param base the ending position of the second range
     * @param negate not used
     */
    public static boolean doRangesOverlapErrNo(double min, double max, double top, double base, boolean negate) {
        // swap so that first range goes from lower to higher
        if (max < min) {
            double temp = max;
            max = min;
            min = temp;
        }
        // and so does second range
        if (base < top) {
            double temp = base;
            base = top;
            top = temp;
        }

        // The overlap must exceed EQUAL_MARGIN. [0,1] and [1,2] do not overlap, and neither do
        // [0,1] and [0.9999995,2].
        if (max - EQUAL_MARGIN > top && base - EQUAL_MARGIN > min) {
            // they overlap
            return true;
        }

        return false;
    }

    /**
     * Tests whether a number is a multiple of another number. This allows for
     * roundoff error.
     *
     * @param num the dividend (numerator) in the division operation.
     * @param factor the divisor (denominator) in the division operation.
     */
    public static boolean isMultiple(double num, double factor) {
        // The tolerance applies to the quotient. 0.3/0.1 gives 2.9999999999999996, which rounds to
        // 3 and counts as a multiple. A factor of 0 gives an infinite or NaN quotient, and the
        // result is false.
        double div = num / factor;
        double round = Math.round(div);
        return isEqual(div, round);
    }

    /**
     * Formats a floating point number as a string. This will result in a string
     * being returned that has no grouping symbols or extraneous digits.
     *
     * @param d the number to format
     * @return a string representing the number
     */
    public static String formatDouble(double d) {
        // The default locale decides the decimal separator, which may be a comma. The default
        // limit of 3 fraction digits rounds 1.23456 to "1.235".
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setGroupingUsed(false);
        nf.setMinimumFractionDigits(0);
        return nf.format(d);
    }
}
