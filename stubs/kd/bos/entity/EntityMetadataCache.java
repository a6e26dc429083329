// Stand-in of the host platform's API (not the real platform): entity types and operations registered by name.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EntityMetadataCache {

    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();
    private static final Map<String, List<Map<String, Object>>> OPERATES = new ConcurrentHashMap<>();

    /** The type registered under the name, else a plain MainEntityType of that name. */
    public static MainEntityType getDataEntityType(String name) {
        MainEntityType type = TYPES.get(name);
        return type != null ? type : new MainEntityType(name);
    }

    public static void register(MainEntityType type) {
        TYPES.put(type.getName(), type);
    }

    /** The entity's operations, each a map with "key" and "type"; empty when none is registered. */
    public static List<Map<String, Object>> getDataEntityOperate(String entity) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> op : OPERATES.getOrDefault(entity, new ArrayList<>())) {
            result.add(new HashMap<>(op));
        }
        return result;
    }

    public static synchronized void registerOperate(String entity, String key, String type) {
        Map<String, Object> op = new HashMap<>();
        op.put("key", key);
        op.put("type", type);
        OPERATES.computeIfAbsent(entity, e -> new ArrayList<>()).add(op);
    }
}
