// Stand-in of the host platform's API (not the real platform): one distributed-transaction log entry.
package kd.bos.kdtx.common.entity;

public class TxLogInfo {

    private final String xid;

    public TxLogInfo(String xid) {
        this.xid = xid;
    }

    public String getXid() {
        return xid;
    }
}
