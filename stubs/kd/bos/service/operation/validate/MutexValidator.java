// Stand-in of the host platform's API (not the real platform): in-memory data locks per entity, operation and id.
package kd.bos.service.operation.validate;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.OperationContext;

public class MutexValidator {

    private static final Map<String, OperationContext> LOCKS = new ConcurrentHashMap<>();

    /**
     * Locks each id for the context; by id text, success unless another context holds it.
     */
    public static Map<String, DataMutexResult> batchRequire(String entity, String op, Object[] ids,
            OperationContext ctx, OperateOption option) {
        Map<String, DataMutexResult> result = new HashMap<>();
        for (Object id : ids) {
            if (id == null) {
                continue;
            }
            OperationContext holder = LOCKS.putIfAbsent(entity + "|" + op + "|" + id, ctx);
            result.put(String.valueOf(id), new DataMutexResult(holder == null || holder == ctx));
        }
        return result;
    }

    /**
     * Frees the locks that the context holds on the entity for the operation.
     */
    public static void batchRelease(String entity, String op, OperationContext ctx) {
        String prefix = entity + "|" + op + "|";
        LOCKS.entrySet().removeIf(e -> e.getKey().startsWith(prefix) && e.getValue() == ctx);
    }
}
