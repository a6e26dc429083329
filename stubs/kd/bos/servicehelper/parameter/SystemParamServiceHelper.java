// Stand-in of the host platform's API (not the real platform): app parameters kept in memory by app id, org id and key.
package kd.bos.servicehelper.parameter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.param.AppParam;

public class SystemParamServiceHelper {

    private static final Map<String, Object> VALUES = new ConcurrentHashMap<>();

    /**
     * Host's part; a null value unsets the parameter.
     */
    public static void setAppParameter(String appId, Long orgId, String key, Object value) {
        if (value == null) {
            VALUES.remove(key(appId, orgId, key));
        } else {
            VALUES.put(key(appId, orgId, key), value);
        }
    }

    /**
     * The value set for the param's app and org, or null when unset. The view type is not kept.
     */
    public static Object loadAppParameterFromCache(AppParam param, String key) {
        return VALUES.get(key(param.getAppId(), param.getOrgId(), key));
    }

    private static String key(String appId, Long orgId, String key) {
        return appId + "|" + orgId + "|" + key;
    }
}
