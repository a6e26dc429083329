// Stand-in of the host platform's API (not the real platform): the route key of a database (all routes share one database here).
package kd.bos.db;

public class DBRoute {

    private final String routeKey;

    private DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }

    public static DBRoute of(String routeKey) {
        return new DBRoute(routeKey);
    }

    public String getRouteKey() {
        return routeKey;
    }
}
