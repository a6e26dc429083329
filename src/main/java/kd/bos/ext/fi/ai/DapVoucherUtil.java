package kd.bos.ext.fi.ai;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;

/**
 * Helpers for voucher generation on the bills' own tables and the ai_daptracker records.
 */
public class DapVoucherUtil {

    private DapVoucherUtil() {
    }

    /**
     * Returns the ids whose row in the bill's table is flagged not to generate vouchers
     * (fnogenvch = '1'), by one query on the route with the ids as parameters. No ids, no query.
     *
     * @param tableName the bill's table, from the entity metadata (its alias)
     */
    public static List<Long> getNogenVch(DBRoute route, List<Object> ids, String tableName) {
        if (ids.isEmpty()) {
            return new ArrayList<>();
        }
        StringBuilder sql = new StringBuilder("select fid from ").append(tableName)
                .append(" where fnogenvch = '1' and fid in (");
        for (int i = 0; i < ids.size(); i++) {
            sql.append(i == 0 ? "?" : ",?");
        }
        sql.append(")");
        Set<Long> nogen = DB.query(route, sql.toString(), ids.toArray(), rs -> {
            Set<Long> found = new LinkedHashSet<>();
            while (rs.next()) {
                found.add(rs.getLong("fid"));
            }
            return found;
        });
        return new ArrayList<>(nogen);
    }

    /**
     * Adds the ai_daptracker filter on the source bill's entity (billtype = entityId).
     */
    public static void addBillTypeFilter(String entityId, List<QFilter> filters) {
        filters.add(new QFilter("billtype", "=", entityId));
    }
}
