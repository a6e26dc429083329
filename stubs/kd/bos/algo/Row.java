// Stand-in of the host platform's API (not the real platform): one row of a DataSet, read by field name.
package kd.bos.algo;

import java.math.BigDecimal;

public interface Row {

    Object get(String field);

    default String getString(String field) {
        Object v = get(field);
        return v == null ? null : v.toString();
    }

    default Long getLong(String field) {
        BigDecimal v = getBigDecimalOrNull(field);
        return v == null ? null : v.longValue();
    }

    default Integer getInteger(String field) {
        BigDecimal v = getBigDecimalOrNull(field);
        return v == null ? null : v.intValue();
    }

    default BigDecimal getBigDecimal(String field) {
        return getBigDecimalOrNull(field);
    }

    private BigDecimal getBigDecimalOrNull(String field) {
        Object v = get(field);
        if (v == null || v.toString().trim().isEmpty()) {
            return null;
        }
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        return new BigDecimal(v.toString().trim());
    }
}
