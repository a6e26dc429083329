// Stand-in of the host platform's API (not the real platform): rollback of voucher-merge data, of which the stand-in keeps none.
package kd.fi.ai.util;

import java.util.Set;

public class MergeUtilExt {

    /**
     * The stand-in's voucher services never merge vouchers, so there is no merge data to undo.
     */
    public static void rollbackMergeData(Set<Long> ids, String entity) {
    }
}
