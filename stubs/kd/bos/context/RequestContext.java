// Stand-in of the host platform's API (not the real platform): the current request, holding the user id.
package kd.bos.context;

public class RequestContext {

    private static final RequestContext CURRENT = new RequestContext();

    private volatile String userId = "1";

    public static RequestContext get() {
        return CURRENT;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
