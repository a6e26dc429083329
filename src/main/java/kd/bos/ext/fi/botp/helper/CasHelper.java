package kd.bos.ext.fi.botp.helper;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Emptiness checks for field values.
 */
public final class CasHelper {

    private CasHelper() {
    }

    /**
     * True for null, blank text, a number equal to zero, an empty collection, map or array, and a
     * record whose pk is empty (null, zero or blank).
     */
    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            return value.toString().isBlank();
        }
        if (value instanceof Number) {
            return isZero((Number) value);
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        if (value.getClass().isArray()) {
            return Array.getLength(value) == 0;
        }
        if (value instanceof DynamicObject) {
            return isEmpty(((DynamicObject) value).getPkValue());
        }
        return false;
    }

    public static boolean isNotEmpty(Object value) {
        return !isEmpty(value);
    }

    private static boolean isZero(Number number) {
        if (number instanceof BigDecimal) {
            return ((BigDecimal) number).compareTo(BigDecimal.ZERO) == 0;
        }
        if (number instanceof BigInteger) {
            return ((BigInteger) number).signum() == 0;
        }
        if (number instanceof Long || number instanceof Integer || number instanceof Short
                || number instanceof Byte) {
            return number.longValue() == 0L;
        }
        return number.doubleValue() == 0D;
    }

}
