// Stand-in of the host platform's API (not the real platform): saves records into the in-memory store, kept per entity name.
package kd.bos.servicehelper.operation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class SaveServiceHelper {

    private static final Map<String, LinkedHashMap<Object, DynamicObject>> STORE = new HashMap<>();
    private static long lastId;

    /**
     * Puts each record in the store under its type name, replacing a stored record with the same
     * id. An unset or 0 id gets a new Long id.
     */
    public static synchronized Object[] save(DynamicObject[] objs) {
        for (DynamicObject obj : objs) {
            assignId(obj);
            STORE.computeIfAbsent(obj.getDataEntityType().getName(), k -> new LinkedHashMap<>())
                    .put(key(obj.getPkValue()), obj);
        }
        return objs.clone();
    }

    /** Stand-in helper: the stored records of an entity, in the order they were first saved. */
    public static synchronized List<DynamicObject> records(String entity) {
        Map<Object, DynamicObject> records = STORE.get(entity);
        return records == null ? new ArrayList<>() : new ArrayList<>(records.values());
    }

    private static void assignId(DynamicObject obj) {
        Object id = obj.getPkValue();
        if (id == null || (id instanceof Number && ((Number) id).longValue() == 0L)) {
            obj.set("id", ++lastId);
        } else if (id instanceof Number) {
            lastId = Math.max(lastId, ((Number) id).longValue());
        }
    }

    /** Numbers key by their long value, so 5, 5L and BigDecimal 5 are the same record. */
    private static Object key(Object pk) {
        if (pk instanceof Number && new BigDecimal(pk.toString()).stripTrailingZeros().scale() <= 0) {
            return ((Number) pk).longValue();
        }
        return pk;
    }
}
