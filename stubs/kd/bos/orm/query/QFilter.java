// Stand-in of the host platform's API (not the real platform): a filter on a property path ("=", "in", "not in"), chained with and/or.
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QFilter {

    private final String property;
    private final String cp;
    private Object value;
    private final List<Link> links = new ArrayList<>();

    private record Link(boolean and, QFilter filter) {
    }

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
        // This stub accepts only "=", "in" and "not in" and throws IllegalArgumentException for
        // any other compare type, while the platform's QFilter also takes others such as ">", "<"
        // and "like".
        if (!"=".equals(this.cp) && !"in".equals(this.cp) && !"not in".equals(this.cp)) {
            throw new IllegalArgumentException("Unsupported compare type: " + cp);
        }
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            links.add(new Link(true, filter));
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            links.add(new Link(false, filter));
        }
        return this;
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }

    public void __setValue(Object value) {
        this.value = value;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** Stand-in helper: whether the record passes this filter and its chained ones, left to right. */
    public boolean test(DynamicObject obj) {
        boolean result = testOwn(obj);
        for (Link link : links) {
            result = link.and() ? result && link.filter().test(obj) : result || link.filter().test(obj);
        }
        return result;
    }

    private boolean testOwn(DynamicObject obj) {
        for (Object candidate : valuesAt(obj, property)) {
            boolean matched;
            if ("=".equals(cp)) {
                matched = sameMeaning(candidate, value);
            } else {
                boolean in = false;
                for (Object item : items(value)) {
                    if (sameMeaning(candidate, item)) {
                        in = true;
                        break;
                    }
                }
                matched = "in".equals(cp) == in;
            }
            if (matched) {
                return true;
            }
        }
        return false;
    }

    /** The values the path reaches: walking a collection gives one value per row. */
    private static List<Object> valuesAt(DynamicObject obj, String path) {
        if (obj.containsProperty(path)) {
            return Collections.singletonList(obj.get(path));
        }
        int dot = path.indexOf('.');
        if (dot < 0) {
            return Collections.singletonList(obj.get(path));
        }
        Object head = obj.get(path.substring(0, dot));
        String rest = path.substring(dot + 1);
        if (head instanceof DynamicObject) {
            return valuesAt((DynamicObject) head, rest);
        }
        if (head instanceof DynamicObjectCollection) {
            List<Object> result = new ArrayList<>();
            for (DynamicObject row : (DynamicObjectCollection) head) {
                result.addAll(valuesAt(row, rest));
            }
            return result;
        }
        // A reference kept as its bare pk still answers "x.id".
        return Collections.singletonList(head != null && "id".equals(rest) ? head : null);
    }

    private static List<Object> items(Object value) {
        List<Object> result = new ArrayList<>();
        if (value instanceof Collection) {
            result.addAll((Collection<?>) value);
        } else if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                result.add(Array.get(value, i));
            }
        } else if (value != null) {
            result.add(value);
        }
        return result;
    }

    /** Numbers by value, a reference by its pk, true = "1" = '1' = 1 and false = "0" = '0' = 0 = unset. */
    private static boolean sameMeaning(Object a, Object b) {
        if (a instanceof DynamicObject) {
            a = ((DynamicObject) a).getPkValue();
        }
        if (b instanceof DynamicObject) {
            b = ((DynamicObject) b).getPkValue();
        }
        if (a instanceof Boolean || b instanceof Boolean || a instanceof Character || b instanceof Character) {
            Boolean x = toBoolean(a);
            Boolean y = toBoolean(b);
            if (x != null && y != null) {
                return x.equals(y);
            }
        }
        if (a == null || b == null) {
            return a == b;
        }
        BigDecimal x = toDecimal(a);
        BigDecimal y = toDecimal(b);
        if (x != null && y != null && (a instanceof Number || b instanceof Number)) {
            return x.compareTo(y) == 0;
        }
        return Objects.equals(a, b) || a.toString().equals(b.toString());
    }

    private static Boolean toBoolean(Object v) {
        if (v == null) {
            return false;
        }
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        String s = v.toString().trim();
        if (v instanceof Number) {
            s = new BigDecimal(s).stripTrailingZeros().toPlainString();
        }
        return "1".equals(s) ? Boolean.TRUE : "0".equals(s) ? Boolean.FALSE : null;
    }

    private static BigDecimal toDecimal(Object v) {
        if (v instanceof Number || v instanceof String) {
            try {
                return new BigDecimal(v.toString().trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("(" + property + " " + cp + " " + value);
        for (Link link : links) {
            sb.append(link.and() ? " and " : " or ").append(link.filter());
        }
        return sb.append(")").toString();
    }
}
