package kd.bos.ext.fi.botp.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Currency conversion by an exchange rate and its quotation type.
 */
public final class QuotationHelper {

    /** Indirect quotation: one unit of the target currency costs rate units of the source. */
    private static final String INDIRECT = "1";

    private QuotationHelper() {
    }

    /**
     * Converts an amount: quotation "1" (indirect) divides by the rate, any other (direct, "0")
     * multiplies by it; the result is rounded half-up to the precision. A null amount counts as
     * zero and a null rate as one; dividing by a zero rate gives zero.
     */
    public static BigDecimal callToCurrency(BigDecimal amount, BigDecimal rate, String quotation, int precision) {
        BigDecimal amt = amount == null ? BigDecimal.ZERO : amount;
        BigDecimal exRate = rate == null ? BigDecimal.ONE : rate;
        if (INDIRECT.equals(quotation)) {
            if (exRate.signum() == 0) {
                return BigDecimal.ZERO.setScale(precision, RoundingMode.HALF_UP);
            }
            return amt.divide(exRate, precision, RoundingMode.HALF_UP);
        }
        return amt.multiply(exRate).setScale(precision, RoundingMode.HALF_UP);
    }

}
