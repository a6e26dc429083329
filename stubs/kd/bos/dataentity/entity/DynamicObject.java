// Stand-in of the host platform's API (not the real platform): a record, a map of properties of a type, read by key or path.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject extends DataEntityBase {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    @Override
    public DynamicObjectType getDataEntityType() {
        return type;
    }

    @Override
    public Object getPkValue() {
        // Reads the literal "id" value, while the platform's record takes its primary key from
        // whichever property its type marks as the key.
        return get("id");
    }

    /**
     * The literal key first; then "x_id" gives the pk of reference x, and "a.b" walks a reference
     * (or the first row of a collection). Anything else reads as null.
     */
    public Object get(String key) {
        if (values.containsKey(key)) {
            return values.get(key);
        }
        int dot = key.indexOf('.');
        if (dot > 0) {
            Object head = get(key.substring(0, dot));
            String rest = key.substring(dot + 1);
            if (head instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) head;
                return rows.isEmpty() ? null : rows.get(0).get(rest);
            }
            if (head instanceof DynamicObject) {
                return ((DynamicObject) head).get(rest);
            }
            // A reference kept as its bare pk still answers "x.id".
            return head != null && "id".equals(rest) ? head : null;
        }
        if (key.endsWith("_id") && key.length() > 3) {
            Object ref = values.get(key.substring(0, key.length() - 3));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : ref;
        }
        return null;
    }

    /**
     * Stores any key without checking it against the type, while the platform's record accepts
     * only properties that its type declares.
     */
    public void set(String key, Object value) {
        values.put(key, value);
    }

    public boolean containsProperty(String key) {
        return values.containsKey(key);
    }

    public String getString(String key) {
        Object v = get(key);
        return v == null ? null : v.toString();
    }

    public long getLong(String key) {
        Number n = toNumber(get(key));
        return n == null ? 0L : n.longValue();
    }

    public int getInt(String key) {
        Number n = toNumber(get(key));
        return n == null ? 0 : n.intValue();
    }

    public boolean getBoolean(String key) {
        Object v = get(key);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue() == 1;
        }
        return v != null && ("1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString()));
    }

    public BigDecimal getBigDecimal(String key) {
        Object v = get(key);
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Double || v instanceof Float) {
            return BigDecimal.valueOf(((Number) v).doubleValue());
        }
        Number n = toNumber(v);
        return n == null ? BigDecimal.ZERO : new BigDecimal(n.toString());
    }

    public Date getDate(String key) {
        Object v = get(key);
        if (v instanceof Number) {
            return new Date(((Number) v).longValue());
        }
        return (Date) v;
    }

    public DynamicObject getDynamicObject(String key) {
        Object v = get(key);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        Object v = get(key);
        if (v == null) {
            DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(key));
            values.put(key, rows);
            return rows;
        }
        return (DynamicObjectCollection) v;
    }

    private static Number toNumber(Object v) {
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Number) {
            return (Number) v;
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1 : 0;
        }
        if (v == null || v.toString().trim().isEmpty()) {
            return null;
        }
        return new BigDecimal(v.toString().trim());
    }

    @Override
    public String toString() {
        return (type == null ? "" : type.getName()) + values;
    }
}
