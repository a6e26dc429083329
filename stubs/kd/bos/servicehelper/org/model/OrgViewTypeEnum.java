// Stand-in of the host platform's API (not the real platform): org view types.
package kd.bos.servicehelper.org.model;

public enum OrgViewTypeEnum {

    IS_ACCOUNTING("10");

    private final String viewType;

    OrgViewTypeEnum(String viewType) {
        this.viewType = viewType;
    }

    public String getViewType() {
        return viewType;
    }
}
