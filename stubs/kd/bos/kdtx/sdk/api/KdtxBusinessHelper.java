// Stand-in of the host platform's API (not the real platform): transaction logs and uncompleted branches kept in memory by business key.
package kd.bos.kdtx.sdk.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import kd.bos.kdtx.common.entity.BranchExecuteInfo;
import kd.bos.kdtx.common.entity.TxLogInfo;

public class KdtxBusinessHelper {

    private static final Map<String, List<TxLogInfo>> LOGS = new ConcurrentHashMap<>();

    private static final Map<String, List<BranchExecuteInfo>> BRANCHES = new ConcurrentHashMap<>();

    /**
     * Host's part.
     */
    public static void addTxLog(String businessKey, TxLogInfo log) {
        LOGS.computeIfAbsent(businessKey, k -> new CopyOnWriteArrayList<>()).add(log);
    }

    /**
     * Host's part.
     */
    public static void addUncompletedBranch(String businessKey, BranchExecuteInfo branch) {
        BRANCHES.computeIfAbsent(businessKey, k -> new CopyOnWriteArrayList<>()).add(branch);
    }

    /**
     * The logs of the business key by xid, in the order they were added; a fresh map.
     */
    public static Map<String, List<TxLogInfo>> queryTxLogInfo(String businessKey) {
        return byXid(LOGS.get(businessKey), TxLogInfo::getXid);
    }

    /**
     * The uncompleted branches of the business key by xid, in the order they were added; a fresh map.
     */
    public static Map<String, List<BranchExecuteInfo>> queryUncompletedRelativeTxBranchExecuteInfos(String businessKey) {
        return byXid(BRANCHES.get(businessKey), BranchExecuteInfo::getXid);
    }

    private static <T> Map<String, List<T>> byXid(List<T> items, Function<T, String> xid) {
        Map<String, List<T>> result = new LinkedHashMap<>();
        if (items != null) {
            for (T item : items) {
                result.computeIfAbsent(xid.apply(item), k -> new ArrayList<>()).add(item);
            }
        }
        return result;
    }
}
