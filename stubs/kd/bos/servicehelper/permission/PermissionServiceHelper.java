// Stand-in of the host platform's API (not the real platform): permission checks against grants kept in memory.
package kd.bos.servicehelper.permission;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PermissionServiceHelper {

    private static final Set<String> GRANTS = ConcurrentHashMap.newKeySet();

    /**
     * Host's part: gives the user the permission item on the entity in the org.
     */
    public static void grant(long userId, long orgId, String entity, String permItem) {
        GRANTS.add(key(userId, orgId, entity, permItem));
    }

    /**
     * 1 when the permission was granted, else 0. The dimension type and app id are not kept.
     */
    public static int checkPermission(long userId, String dimType, long orgId, String appId, String entity,
            String permItem) {
        return GRANTS.contains(key(userId, orgId, entity, permItem)) ? 1 : 0;
    }

    private static String key(long userId, long orgId, String entity, String permItem) {
        return userId + "|" + orgId + "|" + entity + "|" + permItem;
    }
}
