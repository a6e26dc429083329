// Stand-in of the host platform's API (not the real platform): calls remote services through handlers registered by name.
package kd.bos.servicehelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * Routes invokeBizService calls to handlers registered under "cloud/app/service/method"; the
 * static block fills them from RemoteServiceStandIns, and an unknown name throws.
 */
public class DispatchServiceHelper {

    private static final Map<String, Function<Object[], Object>> HANDLERS = new ConcurrentHashMap<>();

    static {
        RemoteServiceStandIns.registerAll();
    }

    public static Object invokeBizService(String cloud, String app, String service, String method, Object... args) {
        String name = cloud + "/" + app + "/" + service + "/" + method;
        Function<Object[], Object> handler = HANDLERS.get(name);
        if (handler == null) {
            throw new RuntimeException("No service registered for " + name);
        }
        return handler.apply(args == null ? new Object[0] : args);
    }

    public static void register(String cloud, String app, String service, String method,
            Function<Object[], Object> handler) {
        HANDLERS.put(cloud + "/" + app + "/" + service + "/" + method, handler);
    }
}
