// Stand-in of the host platform's API (not the real platform): one branch of a distributed transaction.
package kd.bos.kdtx.common.entity;

public class BranchExecuteInfo {

    private final String xid;

    private final String branchId;

    public BranchExecuteInfo(String xid, String branchId) {
        this.xid = xid;
        this.branchId = branchId;
    }

    public String getXid() {
        return xid;
    }

    public String getBranchId() {
        return branchId;
    }
}
