package kd.bos.ext.fi.botp.helper;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;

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
        if (value instanceof CharSequence) {
            return StringUtils.isBlank(value);
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString()).signum() == 0;
        }
        if (value instanceof DynamicObject) {
            return isEmpty(((DynamicObject) value).getPkValue());
        }
        return ObjectUtils.isEmpty(value);
    }

    public static boolean isNotEmpty(Object value) {
        return !isEmpty(value);
    }

}
