package kd.bos.ext.fi.botp.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Reads the exchange-rate control settings of an org.
 */
public final class SystemStatusCtrolHelper {

    private SystemStatusCtrolHelper() {
    }

    /**
     * The exchange rate table (exratetable) of the org (bos_org); null when the org id is null,
     * the org is missing or it has no table.
     */
    public static DynamicObject getExrateTable(Long orgId) {
        if (orgId == null) {
            return null;
        }
        DynamicObject org = BusinessDataServiceHelper.loadSingleFromCache("bos_org", "id,exratetable",
                new QFilter[] {new QFilter("id", "=", orgId)});
        if (org == null) {
            return null;
        }
        DynamicObject exrateTable = org.getDynamicObject("exratetable");
        return CasHelper.isEmpty(exrateTable) ? null : exrateTable;
    }

}
