// Stand-in of the host platform's API (not the real platform): the address of an app's parameters (app, org, org view type).
package kd.bos.entity.param;

public class AppParam {

    private final String appId;

    private final Long orgId;

    private String viewType;

    public AppParam(String appId, Long orgId) {
        this.appId = appId;
        this.orgId = orgId;
    }

    public String getAppId() {
        return appId;
    }

    public Long getOrgId() {
        return orgId;
    }

    public String getViewType() {
        return viewType;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }
}
